/*
 * Shows a user's profile page for the user id from the "touid" intent extra, with a photo pager,
 * header details, two tabs (profile data and moments) and call, chat and follow actions. Each
 * onResume fetches the profile from /v1-1/user/space and the user's party room from
 * /live/party/user_party. Profile data flows through bindUserInfo into the views, the photo pager
 * and, on the first success, the tab fragments. Room data decides whether to join the room's RTC
 * channel as audience and show the streamed video in a draggable small card. onPause leaves that
 * channel, and tapping the card checks whether the room needs a password before opening
 * LiveRoomActivity.
 */
package com.lanlarex.qy.me.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.OnlineIndicator;
import app.util.TopicNavigator;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.auth.PersonfaceAuthActivity;
import com.lanlarex.qy.auth.PersonfaceAuthResultActivity;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.PagePoint;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.HeaderViewPager;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.ScrollableHelper;
import com.lanlarex.qy.bean.IsPwdRoomResponse;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.util.PartyIdFormatter;
import com.lanlarex.qy.live.view.PasswordDialog;
import com.lanlarex.qy.me.fragment.UserDynamicFragment;
import com.lanlarex.qy.me.fragment.UserInfoDataFragment;
import com.lanlarex.qy.msg.activity.MsgChatSettingActivity;
import com.lanlarex.qy.msg.session.SessionHelper;

import com.gyf.immersionbar.ImmersionBar;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.RtcVideoConsumer;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.UserPartyResponse;
import io.agora.vlive.ui.components.VoiceIndicateGifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import image.ImageConfig;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;

import analytics.Analytics;

import app.core.Logger;

import call.AudioCallMode;

/**
 * Handles clicks for every view wired in initViews through onClick, and page changes for the photo
 * pager only; the tab pager uses its own listener set in loadFragments.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    static final String TAG = "UserInfoActivity";

    /**
     * Static, so it is shared by every instance; it is overwritten on each tap of the message
     * button with the viewed user's honour head URL, or with an empty string when there is none.
     */
    public static String headUrl = "";
    /**
     * Taken from the "touid" extra in handIntent, defaulting to 0; it is sent with every request
     * and compared against RTC uids.
     */
    int userId;

    /**
     * Both flags are read once in onCreate from the session preferences and default to false.
     */
    private boolean fastChatAudioAuth;
    private boolean fastChatAudio;

    /**
     * Set only by loadLiveInfo; it stays null before that response arrives or when the user has no
     * room, and showLive, hideLive and the password checks read it.
     */
    private RoomInfo roomInfo = null;
    private boolean isRoomOwner = false;
    /**
     * Becomes true once showLive joins the channel and false once hideLive leaves it, so hideLive
     * only tears down a channel this screen joined.
     */
    private boolean isInChannel = false;
    /**
     * Set in onResume and cleared in onPause, so a user_party response that lands after the screen
     * is paused does not join the channel.
     */
    private boolean isScreenResumed = false;
    /**
     * Floating card that holds either the live-away layout or the remote video surface.
     */
    FrameLayout smallCardView;

    private View titleMenuView;
    private TextView titleText;
    private ImageView backIcon;
    private ImageView moreIcon;
    private ImageView editIcon;
    private ImageView gameTagIcon;
    private ImageView manageIcon;
    private ImageView goldAgentIcon;
    private HeaderViewPager headerViewPager;

    private ViewPager photoPager;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Raw list of ToUserRoomInfoResponse.Photos entries, cast back when the adapter binds a page.
     */
    private List photos = new ArrayList<>();
    /**
     * Face URL from the "webappface" extra; when set, it seeds the first photo and is passed with
     * the first page's URL to loadWithWebFace. It is cleared after a successful edit result.
     */
    private String webAppFace;
    private PagePoint pagePoint;

    private ImageView authPlayIcon;
    private TextView appfaceAuthText;
    private TextView realLogoText; // 认证标签

    private TextView vipText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView levelText;
    private ImageView flagImage;
    private TextView distanceText;
    private TextView distancePointText;

    private TextView onlineText;
    private View onlineView;

    private View publicBtn;

    private View bottomMenu;
    private View videoBtn;
    private TextView videoBtnText;
    private VoiceIndicateGifView voiceIcon;
    private ImageView videoIcon;
    private View followBtn;
    private View imBtn;

    /**
     * Stays 0 when the user has no room; otherwise it holds the role from user_party, and isLive
     * treats 1 or 2 as live.
     */
    private int liveState = 0;

    private UserInfoDataFragment profileFragment;
    private UserDynamicFragment feedFragment;
    private ToUserRoomInfoResponse.ToUserRoom userRoom;
    /**
     * Order must match the fragments list: index 0 is the profile data tab and index 1 the moments
     * tab.
     */
    private String[] tabTitles = {
            CommonUtils.getString(R.string.user_data),
            CommonUtils.getString(R.string.user_moment)
    };

    /**
     * initViews must run before initData, because initData toggles visibility on the views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_layout);
        initViews();
        initData();
        fastChatAudioAuth = (boolean) UserSession.getInstance().getPreferences().get("fast_chat_audio_Auth", false);
        fastChatAudio = (boolean) UserSession.getInstance().getPreferences().get("fast_chat_audio", false);
    }

    /**
     * Own profile shows the publish and edit entries and hides the call/chat menu. For other users
     * the follow button is left as is here, because bindUserInfo sets it from the follow state.
     */
    private void initData() {
        if (UserSession.getInstance().isSelf(userId)) {
            bottomMenu.setVisibility(View.GONE);
            publicBtn.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            publicBtn.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
        }
    }

    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private long touchDownTime = 0;
    /**
     * Drags the card by keeping the offset between its position and the finger. Example: card at
     * x=50, finger down at rawX=120 gives an offset of -70, and moving to rawX=200 puts the card
     * at x=130. It returns true, so the card receives the whole gesture.
     */
    View.OnTouchListener smallCardTouchListener = (v, event) -> {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = smallCardView.getX() - event.getRawX();
                touchOffsetY = smallCardView.getY() - event.getRawY();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                smallCardView.setX(event.getRawX() + touchOffsetX);
                smallCardView.setY(event.getRawY() + touchOffsetY);
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that ends under 100 ms after its down event counts as a tap, however
                // far it moved.
                if (System.currentTimeMillis() - touchDownTime < 100) {
                    enterLive();
                }
                break;
        }
        return true;
    };

    private void enterLive() {
        checkPWDRoom();
    }

    /**
     * Requires roomInfo to be set, which only loadLiveInfo does. A non-1 result leaves the user
     * on this screen with no message; a network failure shows the network error toast.
     */
    private void checkPWDRoom() {
        Map<String, String> params = CommonUtils.baseParams();
        params.put("roomId", roomInfo.roomId);
        RequestParams requestParams = new RequestParams(params);

        HttpRestClient.postDefault(ApiUrls.url("/live/party/isPwdRoom"), requestParams, new TypedJsonResponseHandler<IsPwdRoomResponse>(IsPwdRoomResponse.class) {
            @Override
            public void onSuccess(IsPwdRoomResponse response) {
                // Only result 1 goes further. A password room asks for the password first; any
                // other room opens directly.
                if (response.getResult() == 1) {
                    if (response.getData() != null && response.getData().isPwd() == 1) {
                        PasswordDialog dialog = new PasswordDialog(UserInfoActivity.this);
                        dialog.setTitle(getString(R.string.room_password));
                        dialog.show();
                        // On submit, the dialog closes and the password is verified by
                        // checkRoomPassword, which opens the room only if the server accepts it.
                        dialog.setOnPasswordSubmitListener(new PasswordDialog.OnPasswordSubmitListener() {
                            @Override
                            public void onSucess(String password) {
                                dialog.dismiss();
                                checkRoomPassword(password);
                            }
                        });
                    } else {
                        // Opens the room as a non-owner, using the name, id and type from the room
                        // loaded by loadLiveInfo.
                        Intent intent = new Intent(UserInfoActivity.this, LiveRoomActivity.class);
                        intent.putExtra("is-room-owner", false);
                        intent.putExtra("room-name", roomInfo.roomName);
                        intent.putExtra("room-id", roomInfo.roomId);
                        intent.putExtra("room-type", roomInfo.type);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Posts the room id and the typed password. Result 1 opens the room with the same extras as
     * checkPWDRoom; other results show the server message when it is non-empty, and a network
     * failure shows the network error toast.
     */
    private void checkRoomPassword(String password) {
        Map<String, String> params = CommonUtils.baseParams();
        params.put("roomId", roomInfo.roomId);
        params.put("pwd", password);
        RequestParams requestParams = new RequestParams(params);

        HttpRestClient.postDefault(ApiUrls.url("/live/party/checkPwd"), requestParams, new TypedJsonResponseHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    Intent intent = new Intent(UserInfoActivity.this, LiveRoomActivity.class);
                    intent.putExtra("is-room-owner", false);
                    intent.putExtra("room-name", roomInfo.roomName);
                    intent.putExtra("room-id", roomInfo.roomId);
                    intent.putExtra("room-type", roomInfo.type);
                    startActivity(intent);
                } else {
                    if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                        CommonUtils.showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * Set by bindUserInfo and read by onPageSelected, which shows the play icon again only on the
     * first photo.
     */
    private boolean hasHomepageVideo;

    /**
     * Fills the header, the photo pager and the tabs from userRoom, and does nothing while
     * userRoom is null. It runs after every successful profile load, so once per onResume.
     */
    private void bindUserInfo() {
        if (userRoom == null) {
            return;
        }
        // An onlyVideo value of 1 labels the button as a voice chat with a phone icon. The same
        // flag goes into AudioCallMode, which onClick reads to choose an audio or a video call.
        videoBtnText.setText(getString(userRoom.getOnlyVideo() == 1 ? R.string.voice_chat : R.string.video_chat));
        videoIcon.setImageResource(userRoom.getOnlyVideo() == 1 ? R.drawable.ic_chat_phone : R.drawable.homepage_video_icon);
        Log.i("HttpRestClient", "saveOtherUserAuth===" + userRoom.getOnlyVideo());
        AudioCallMode.setAudioOnly(userRoom.getOnlyVideo() == 1);

        // Only the value 1 gets the verified style and the real-person tag. Every other value,
        // including 2, gets the grey unverified style, although onClick treats 1 and 2 alike.
        if (userRoom.getRealpersonverify() == 1) {
            realLogoText.setVisibility(View.VISIBLE);
            appfaceAuthText.setBackgroundResource(R.drawable.shape_rect_corners_50_main_left);
            appfaceAuthText.setTextColor(getResources().getColor(R.color.white));
            appfaceAuthText.setText(CommonUtils.getString(R.string.appface_auth));
        } else {
            realLogoText.setVisibility(View.GONE);
            appfaceAuthText.setBackgroundResource(R.drawable.shape_rect_corners_50_c5c5c5_left);
            appfaceAuthText.setTextColor(getResources().getColor(R.color.color_5b5b5b));
            appfaceAuthText.setText(CommonUtils.getString(R.string.appface_auth_none));
        }

        // The game tag is shown only when present; this method never hides it, so once shown it
        // stays visible across refreshes.
        if (userRoom.getHonour() != null && !TextUtils.isEmpty(userRoom.getHonour().getGameTag())) {
            gameTagIcon.setVisibility(View.VISIBLE);
            Glide.with(this).load(userRoom.getHonour().getGameTag()).into(gameTagIcon);
        }

        // The photo list is rebuilt on every refresh, which also drops the web face entry seeded
        // in initViews. With no photos, a single entry built from appface keeps the pager at one
        // page or more.
        photos.clear();
        List<ToUserRoomInfoResponse.Photos> photoList = userRoom.getPhoto();

        if (photoList != null && photoList.size() > 0) {
            photos.addAll(photoList);
        } else {
            String appface = userRoom.getAppface();
            ToUserRoomInfoResponse.Photos photo = new ToUserRoomInfoResponse.Photos();
            photo.setImg_url(appface);
            photos.add(photo);
        }

        // Selection resets to the first dot. The adapter reports POSITION_NONE, so
        // notifyDataSetChanged rebuilds every page.
        pagePoint.setPointCount(photos.size());
        pagePoint.setPointSelected(0);
        photoAdapter.notifyDataSetChanged();

        titleText.setText(userRoom.getNickname());
        nicknameText.setText(userRoom.getNickname());
        if (userRoom.getIsManage() == 1) {
            manageIcon.setVisibility(View.VISIBLE);
        } else {
            manageIcon.setVisibility(View.GONE);
        }
        if (userRoom.getIsGoldAgent() == 1) {
            goldAgentIcon.setVisibility(View.VISIBLE);
        } else {
            goldAgentIcon.setVisibility(View.GONE);
        }

        // Italicizes only the first character; the range 0..1 is valid because the empty case is
        // filtered out above.
        if (!TextUtils.isEmpty(userRoom.getVip_type())) {
            vipText.setVisibility(View.VISIBLE);
            vipText.setText(userRoom.getVip_type());
            SpannableString spannableString = new SpannableString(vipText.getText().toString());
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            spannableString.setSpan(styleSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipText.setText(spannableString);
        } else {
            vipText.setVisibility(View.GONE);
        }

        CommonUtils.setSexAndAge(ageText, userRoom.getSex(), userRoom.getAge());
        CommonUtils.setLevelBadge(levelText, userRoom.getSex(), userRoom.getWealthLevel(), userRoom.getCharmLevel());

        if (TextUtils.isEmpty(userRoom.getFlag())) {
            flagImage.setVisibility(View.GONE);
        } else {
            ImageLoader.displayImage(flagImage, userRoom.getFlag());
        }

        String distance = userRoom.getDistance();
        if (!TextUtils.isEmpty(distance)) {
            distanceText.setText(distance);
        } else {
            distanceText.setVisibility(View.GONE);
            distancePointText.setVisibility(View.GONE);
        }

        // An onlineflg of 0 shows the last-seen time text in gray; any other value is rendered by
        // OnlineIndicator.
        if (userRoom.getOnlineflg() == 0) {
            onlineText.setText(userRoom.getTime());
            onlineText.setTextColor(getResources().getColor(R.color.gray_99));
        } else {
            OnlineIndicator.setOnlineStatus(onlineText, userRoom.getOnlineflg());
        }

        if (!TextUtils.isEmpty(userRoom.getHomepage_video())) {
            hasHomepageVideo = true;
            authPlayIcon.setVisibility(View.VISIBLE);
            authPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PictureLauncher.playVideo(UserInfoActivity.this, userRoom.getHomepage_video());
                }
            });
        } else {
            hasHomepageVideo = false;
            authPlayIcon.setVisibility(View.GONE);
        }
        // Only other users see the follow button. It is visible while isFollow is 0; INVISIBLE
        // keeps its layout space once the user is followed.
        if (!UserSession.getInstance().isSelf(userId)) {
            if (userRoom.getIsFollow() == 0) {
                followBtn.setVisibility(View.VISIBLE);
            } else {
                followBtn.setVisibility(View.INVISIBLE);
            }
        }
        feedNum = userRoom.getFeedNum();
        // A null feedFragment marks the tabs as not built yet. The first successful load creates
        // them, and later loads only push the new userRoom into the profile fragment.
        if (feedFragment == null) {
            loadFragments(userRoom.getIsfeed());
        } else {
            if (profileFragment != null) {
                profileFragment.setUserRoom(userRoom);
            }
        }
    }

    /**
     * Builds both tab fragments, attaches the adapter and picks the first tab. It also makes
     * HeaderViewPager scroll the current tab's content and switches the title bar style as the
     * header collapses. It is called from bindUserInfo, or from a failed profile load with isFeed
     * 0.
     */
    private void loadFragments(int isFeed) {
        fragments = new ArrayList<>();
        profileFragment = UserInfoDataFragment.newInstance(userId + "", userRoom);
        feedFragment = UserDynamicFragment.newInstance(userId + "", isFeed);
        fragments.add(profileFragment);
        fragments.add(feedFragment);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_userinfo_bottom_viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // Other users whose isFeed is not 1 open on the data tab (0); one's own profile, or a user
        // whose isFeed is 1, opens on moments (1). Example: another user with isFeed 0 gives 0,
        // and self gives 1.
        int defaultIndex = !UserSession.getInstance().isSelf(userId) && isFeed != 1 ? 0 : 1;
        // Each fragment must implement ScrollableContainer, or this cast throws
        // ClassCastException.
        headerViewPager.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(defaultIndex));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                headerViewPager.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
            }
        });
        headerViewPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The ratio of scroll to maximum scroll picks the style: at 1 or above the header
                // is fully collapsed and the bar turns opaque with the nickname. Example: currentY
                // 300 and maxY 600 give 0.5, a transparent bar. With maxY 0, 0/0 gives NaN and
                // takes the transparent branch, while a positive currentY gives Infinity and the
                // opaque one.
                float scale = currentY * 1.0f / maxY;
                if (scale >= 1f) {
                    titleMenuView.setBackgroundColor(getResources().getColor(R.color.main_title_bg));
                    backIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
                    titleText.setVisibility(View.VISIBLE);
                    moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.chat_more));
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.my_chat_more));
                } else {
                    titleMenuView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
                    backIcon.setImageDrawable(getResources().getDrawable(R.drawable.lile_viewpage_back));
                    titleText.setVisibility(View.GONE);
                    moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.lile_viewpage_icon));
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_edit));
                }
            }
        });
        // The page is set before the indicator is built, so setupIndicator can be given the same
        // index to show as selected.
        viewPager.setCurrentItem(defaultIndex);
        setupIndicator(viewPager, defaultIndex);
    }

    /**
     * Creates one scaling title per tabTitles entry with a rounded line indicator. Tapping a title
     * selects its page, and ViewPagerHelper keeps the strip in step with swipes. The final
     * onPageSelected call marks the first tab, because the binding happens after the pager's page
     * is already set.
     */
    private void setupIndicator(ViewPager viewPager, int defaultIndex) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.activity_userinfo_bottom_title);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3.5f));
                indicator.setLineWidth(ScreenUtil.dip2px(9));
                indicator.setRoundRadius(ScreenUtil.dip2px(3.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleBoldNormalTransitionPagerTitleView titleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                // The ratio is 18dp to 22dp, about 0.82, so unselected titles shrink to roughly
                // the size of 18 against the selected size of 22.
                titleView.setMinScale(ScreenUtil.dip2px(18) / ((float) ScreenUtil.dip2px(22)));
                titleView.setText(tabTitles[index]);
                titleView.setTextSize(22);
                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        magicIndicator.onPageSelected(defaultIndex);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }

    private int feedNum;
    /**
     * Filled by loadFragments and read by TabPagerAdapter and the scroll container switch; each
     * element is cast to Fragment or ScrollableContainer.
     */
    public List fragments;
    /**
     * Serves the fragments list. destroyItem has an empty body, so the superclass never detaches a
     * fragment that leaves the page window.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from tabTitles by position, so it must have at least as many entries as
            // fragments.
            return tabTitles[position];
        }
    }

    /**
     * Lets the moments fragment recheck its empty state; it does nothing before the tabs are
     * built.
     */
    public void refreshFeed() {
        if (feedFragment != null) {
            feedFragment.checkEmpty();
        }
    }

    /**
     * On result 1 with data, it stores userRoom and binds it; any other result changes nothing. On
     * network failure it builds the tabs with isFeed 0 if they do not exist yet, so the page still
     * has tabs, and then shows the network error toast.
     */
    public void loadUserSpace() {
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("touid", userId + "");
        RequestParams requestParams = new RequestParams(params);

        HttpRestClient.postDefault(ApiUrls.url("/v1-1/user/space"), requestParams, new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse userRoomResp = (ToUserRoomInfoResponse) response;
                    if (userRoomResp.getData() != null) {
                        userRoom = userRoomResp.getData();
                        bindUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (profileFragment == null) {
                    loadFragments(0);
                }
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * Looks up the views and routes button clicks to onClick. It ends by showing the live-away
     * card, which loadLiveInfo hides again at the start of each onResume.
     */
    public void initViews() {

        titleMenuView = findViewById(R.id.activity_userinfo_title_menu);
        titleText = (TextView) findViewById(R.id.activity_userinfo_title_text);
        backIcon = (ImageView) findViewById(R.id.activity_userinfo_back_icon);
        moreIcon = (ImageView) findViewById(R.id.activity_userinfo_more_icon);
        editIcon = (ImageView) findViewById(R.id.activity_userinfo_edit_icon);
        gameTagIcon = (ImageView) findViewById(R.id.activity_userinfo_game_tag);
        manageIcon = (ImageView) findViewById(R.id.ivManage);
        goldAgentIcon = (ImageView) findViewById(R.id.ivGoldAgent);

        backIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);

        photoPager = (ViewPager) findViewById(R.id.activity_userinfo_viewpager);
        // When a web face URL is already known here, it becomes the only photo until the profile
        // arrives.
        if (!TextUtils.isEmpty(webAppFace)) {
            ToUserRoomInfoResponse.Photos photo = new ToUserRoomInfoResponse.Photos();
            photo.setImg_url(webAppFace);
            photos.add(photo);
        }
        photoAdapter = new PhotoPagerAdapter();
        photoPager.setAdapter(photoAdapter);
        photoPager.addOnPageChangeListener(this);
        // Keeps up to two photo pages on each side of the current one alive.
        photoPager.setOffscreenPageLimit(2);
        photoPager.setCurrentItem(0);

        pagePoint = (PagePoint) findViewById(R.id.activity_userinfo_picture_point);

        authPlayIcon = (ImageView) findViewById(R.id.activity_userinfo_auth_play_img);
        appfaceAuthText = (TextView) findViewById(R.id.activity_userinfo_appface_auth);
        realLogoText = (TextView) findViewById(R.id.iv_real_logo);
        appfaceAuthText.setOnClickListener(this);

        nicknameText = (TextView) findViewById(R.id.activity_userinfo_nickname);
        ageText = (TextView) findViewById(R.id.activity_userinfo_age);
        levelText = (TextView) findViewById(R.id.activity_userinfo_level);

        onlineText = (TextView) findViewById(R.id.activity_userinfo_time);
        flagImage = (ImageView) findViewById(R.id.activity_userinfo_flags);

        distanceText = (TextView) findViewById(R.id.activity_userinfo_time_distance);
        distancePointText = (TextView) findViewById(R.id.activity_userinfo_time_point2);

        publicBtn = findViewById(R.id.activity_userinfo_public_btn);

        bottomMenu = findViewById(R.id.activity_userinfo_bottom_menu);
        videoBtn = findViewById(R.id.activity_userinfo_video_btn);
        videoBtnText = (TextView) findViewById(R.id.video_btn_txt);
        voiceIcon = (VoiceIndicateGifView) findViewById(R.id.voice_icon);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        followBtn = findViewById(R.id.activity_userinfo_follow_btn);
        imBtn = findViewById(R.id.activity_userinfo_im_btn);

        publicBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        imBtn.setOnClickListener(this);
        headerViewPager = (HeaderViewPager) findViewById(R.id.activity_userinfo_parent);
        vipText = (TextView) findViewById(R.id.tvVip);
        onlineView = findViewById(R.id.vOnline);
        onlineView.setVisibility(View.GONE);
        smallCardView = (FrameLayout) findViewById(R.id.smallCardView);
        smallCardView.setVisibility(View.GONE);
        // Opens the gift gallery for this user, passing the appface when the profile has loaded
        // and an empty string before that.
        findViewById(R.id.activity_userinfo_gift_gallery_entry).setOnClickListener(v -> {
            GiftGalleryActivity.launcher.open(
                    this,
                    String.valueOf(userId),
                    userRoom == null ? "" : userRoom.getAppface(),
                    false
            );
        });

        showLiveAway();
    }

    /**
     * Replaces the card's content with the live-away layout. Because inflate attaches to the card,
     * it returns the card itself, so the drag-and-tap listener ends up on smallCardView. It is
     * also called when the streaming user leaves the channel.
     */
    final void showLiveAway() {
        smallCardView.setVisibility(View.VISIBLE);
        smallCardView.removeAllViews();
        smallCardView.setBackgroundResource(R.drawable.live_bg);
        View v = LayoutInflater.from(this).inflate(R.layout.view_live_away_small, smallCardView, true);
        v.setOnTouchListener(smallCardTouchListener);
    }

    /**
     * Reads the user id (default 0), the web face URL and the tracking source (default -1) from
     * the launching intent.
     */
    @Override
    public void handIntent(Intent intent) {
        super.handIntent(intent);
        userId = intent.getIntExtra("touid", 0);
        webAppFace = intent.getStringExtra("webappface");
        trackingSource = intent.getIntExtra("uinfo_tracking", -1);
    }

    /**
     * Only RESULT_OK results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 2 comes back from EditUserActivity. Clearing the photos and the web face empties
        // the pager until onResume reloads the profile, since Android delivers onActivityResult
        // before onResume.
        if (requestCode == 2) {
            photos.clear();
            webAppFace = null;
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == 100) {
            // Type 0 replaces the moment at position, type 1 removes it, and a missing dynamic is
            // ignored.
            int type = data.getIntExtra("type", 0);
            int position = data.getIntExtra("position", 0);
            Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
            if (dynamic == null) {
                return;
            }
            if (type == 0) {
                if (feedFragment != null) {
                    feedFragment.updateDynamicAt(position, dynamic);
                }
            } else if (type == 1) {
                if (feedFragment != null) {
                    feedFragment.removeDynamicAt(position, dynamic);
                }
            }
        } else if (requestCode == 101) {
            Dynamic dyConfig = (Dynamic)data.getSerializableExtra("dynamic");
            if (feedFragment != null) {
                feedFragment.onDynamicPosted(dyConfig);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_userinfo_back_icon:
                finish();
                break;
            case R.id.activity_userinfo_more_icon:
                Intent intent = new Intent(this, MsgChatSettingActivity.class);
                intent.putExtra("account", userId + "");
                if (userRoom != null) {
                    intent.putExtra("nickname", userRoom.getNickname());
                }
                startActivity(intent);
                break;
            case R.id.activity_userinfo_edit_icon:
                Intent updateInfo = new Intent(this, EditUserActivity.class);
                updateInfo.putExtra("from", "userinfo");
                startActivityForResult(updateInfo, 2);
                break;
            case R.id.activity_userinfo_public_btn:
                TopicNavigator.instance.launch(this);
                break;
            case R.id.activity_userinfo_video_btn:
                if (userRoom != null) {
                    // Uses the call mode that bindUserInfo stored from onlyVideo, and logs an
                    // analytics event with the account and trackingSource. Nothing happens until
                    // the profile has loaded.
                    if (AudioCallMode.isAudioOnly()) {
                        Analytics.track("analy_chart_audio", UserSession.getInstance().getAccount()+"_track_"+trackingSource);
                        SessionHelper.startP2PChatWithAVType(this, userId + "", null, userRoom.getNickname(), AgoraAVChatType.AUDIO);
                    } else {
                        Analytics.track("analy_chart_video", UserSession.getInstance().getAccount()+"_track_"+trackingSource);
                        SessionHelper.startP2PChatWithAVType(this, userId + "", null, userRoom.getNickname(), AgoraAVChatType.VIDEO);
                    }
                }
                break;
            case R.id.activity_userinfo_follow_btn:
                // Following needs a positive user id; 0 means the extra was missing.
                if (userId > 0) {
                    followUser();
                }
                break;
            case R.id.activity_userinfo_im_btn:
                if (userRoom != null) {
                    // The static headUrl is set before the chat starts.
                    if (userRoom.getHonour() != null && !TextUtils.isEmpty(userRoom.getHonour().getHead())) {
                        headUrl = userRoom.getHonour().getHead();
                    } else {
                        headUrl = "";
                    }
                    Analytics.track("analy_chart_msg", UserSession.getInstance().getAccount()+"_track_"+trackingSource);
                    SessionHelper.startP2PChat(this, userId + "", null, userRoom.getNickname());
                }
                break;
            case R.id.activity_userinfo_appface_auth:
                if (userId > 0 && userRoom != null) {
                    // Verified or pending users (1 or 2) open the result screen for any viewer.
                    // Otherwise only the profile owner gets the authentication flow, and other
                    // viewers get no response.
                    if (userRoom.getRealpersonverify() == 1 || userRoom.getRealpersonverify() == 2) {
                        Intent checkAuth = new Intent(this, PersonfaceAuthResultActivity.class);
                        checkAuth.putExtra("tuid", userId + "");
                        startActivity(checkAuth);
                    } else if (UserSession.getInstance().getUserId() == userId) {
                        Intent auth = new Intent(this, PersonfaceAuthActivity.class);
                        auth.putExtra("realpersoncomplete", userRoom.getRealpersoncomplete());
                        auth.putExtra("realpersonverify", userRoom.getRealpersonverify());
                        startActivity(auth);
                    }
                }
                break;
        }
    }

    /**
     * From the "uinfo_tracking" extra, -1 when absent; it is appended to each analytics event.
     */
    int trackingSource = -1;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Photo pager only: the play icon and the real-person tag belong to the first photo. Returning
     * to page 0 restores the tag when verify is 1 and the icon when a homepage video exists.
     */
    @Override
    public void onPageSelected(int position) {
        pagePoint.setPointSelected(position);
        if (position > 0) {
            authPlayIcon.setVisibility(View.GONE);
            realLogoText.setVisibility(View.GONE);
        } else {
            realLogoText.setVisibility(userRoom != null && userRoom.getRealpersonverify() == 1 ? View.VISIBLE : View.GONE);
            if (hasHomepageVideo) {
                authPlayIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared before hideLive, so a late user_party response cannot rejoin while
        // paused.
        isScreenResumed = false;
        hideLive();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenResumed = true;
        // Both requests run on every resume, so edits, follows and room changes made elsewhere
        // show up on return.
        loadUserSpace();
        loadLiveInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On result 1 it marks the user as followed locally and hides the button. The server message
     * is shown whatever the result, and a network failure shows the network error toast.
     */
    public void followUser() {
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("follow_uid", userId + "");
        RequestParams requestParams = new RequestParams(params);

        HttpRestClient.postDefault(ApiUrls.url("/live/fans/follow"), requestParams, new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (userRoom != null) {
                        userRoom.setIsFollow(1);
                    }
                    followBtn.setVisibility(View.INVISIBLE);

                }
                CommonUtils.showToast(response.getMsg());
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    private boolean isLive() {
        return liveState == 2 || liveState == 1;
    }

    /**
     * Hides the card first, so it reappears only when the user is live. On code 1 with data, it
     * stores the room (null means state 0), and joins the channel only if the screen is still
     * resumed, the user is live and no audio/video call is in progress.
     */
    private void loadLiveInfo() {
        smallCardView.setVisibility(View.GONE);
        Map<String, String> params = CommonUtils.baseParams();
        params.put("userId", String.valueOf(userId));
        RequestParams requestParams = new RequestParams(params);

        HttpRestClient.postDefault(ApiUrls.url("/live/party/user_party"), requestParams, new TypedJsonResponseHandler<UserPartyResponse>(UserPartyResponse.class) {
            @Override
            public void onSuccess(UserPartyResponse response) {
                if (response.code == 1) {
                    if (response.data != null) {
                        roomInfo = response.data.room;
                        if (roomInfo == null) {
                            liveState = 0;
                        } else {
                            liveState = response.data.role;
                            // Owner means the room's ownerId is the viewed user and the room type
                            // is 1.
                            isRoomOwner = roomInfo.ownerId == userId && roomInfo.type == 1;
                        }
                        if (isScreenResumed && isLive() && !AgoraAVChatManager.getInstance().isInCall()) {
                            showLive();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i("HttpRestClient", "onFailure/live/party/user_party");
                error.printStackTrace();
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Reuses SimpleDraweeViews of removed pages through weak references. Because getItemPosition
     * returns POSITION_NONE, every page is destroyed and rebuilt on notifyDataSetChanged.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List recycledViews = new ArrayList<>();

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Only the reference is checked for null. If the garbage collector has cleared its
            // target, get() returns null and createItemView builds a fresh view.
            if (recycledViews.size() > 0 && recycledViews.get(0) != null) {
                view = createItemView((SimpleDraweeView) ((WeakReference) recycledViews.get(0)).get(), position);
                recycledViews.remove(0);
            } else {
                view = createItemView(null, position);
            }

            container.addView(view);

            return view;
        }

        private View createItemView(SimpleDraweeView draweeView, int position) {
            PhotoHolder holder;
            if (null == draweeView) {
                // New views report drawing exceptions to Logger instead of throwing, have no fade,
                // show the placeholder and crop to fill. The holder stored in the tag lets a
                // recycled view be bound again.
                draweeView = new SimpleDraweeView(UserInfoActivity.this) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        try {
                            super.onDraw(canvas);
                        } catch (Exception e) {
                            Logger.getInstance().report(e);
                        }
                    }
                };
                GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
                hierarchy.setFadeDuration(0);
                hierarchy.setPlaceholderImage(ImageConfig.placeholder);
                draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder = new PhotoHolder();
                holder.image = draweeView;

                draweeView.setTag(holder);
            } else {
                holder = (PhotoHolder) draweeView.getTag();

            }
            // Only positions within the list are bound, so the modulo yields the position itself.
            if (photos != null && position < photos.size()) {
                bindItemImage(position, holder.image, ((ToUserRoomInfoResponse.Photos) photos.get(position % photos.size())).getImg_url());
            }

            return draweeView;
        }

        /**
         * The first page loads the web face together with its URL when one is known; every other
         * page loads only its URL.
         */
        private void bindItemImage(int position, SimpleDraweeView imageView, String url) {
            if (position == 0) {
                if (!TextUtils.isEmpty(webAppFace)) {
                    CommonUtils.loadWithWebFace(imageView, webAppFace, url);
                } else {
                    CommonUtils.loadImage(imageView, url);
                }
            } else {
                CommonUtils.loadImage(imageView, url);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // SimpleDraweeView extends ImageView, so pages created here pass the check, are
            // removed from the container and are kept for reuse.
            if (object != null && object instanceof ImageView) {
                SimpleDraweeView imageView = (SimpleDraweeView) object;
                container.removeView(imageView);
                recycledViews.add(new WeakReference<View>(imageView));
            }
        }
    }

    private class PhotoHolder {
        SimpleDraweeView image;
    }

    /**
     * Only events for the viewed user matter, and UI work is posted with runOnUiThread. When that
     * user joins, a remote video surface replaces the away layout in the card, on a cleared
     * background and with the drag-and-tap listener; when the user goes offline, the away layout
     * returns.
     */
    private IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.d(TAG, "xdf user joined " + uid + ", " + userId);
            if (uid == userId) {
                runOnUiThread(() -> {
                    SurfaceView surfaceView = setupRemoteVideo(userId);
                    if (surfaceView != null) {
                        Log.d(TAG, "xdf show surface view...");
                        smallCardView.setVisibility(View.VISIBLE);
                        smallCardView.setBackgroundResource(0);
                        smallCardView.removeAllViews();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        smallCardView.addView(surfaceView, params);
                        surfaceView.setOnTouchListener(smallCardTouchListener);
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            Log.d(TAG, "xdf user left " + uid + ", " + userId);
            if (uid == userId) {
                runOnUiThread(() -> {
                    showLiveAway();
                });
            }
        }
    };


    protected AgoraContext agoraContext() {
        return AgoraContext.getInstance();
    }

    /**
     * A canvas with a null view for the uid detaches that user's remote rendering.
     */
    protected void removeRemoteVideo(int uid) {
        agoraContext()
                .setupRemoteVideo(new VideoCanvas(null,
                        VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    /**
     * Creates a renderer view and binds it to the uid's remote stream. The return code is only
     * logged, so the surface is returned whatever it is.
     */
    protected SurfaceView setupRemoteVideo(int uid) {
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        int ret = agoraContext()
                .setupRemoteVideo(new VideoCanvas(surface,
                        VideoCanvas.RENDER_MODE_HIDDEN, uid));
        Log.d(TAG, "xdf remote video " + ret + " surface " + surface);
        return surface;
    }

    /**
     * Acts only when the user is live, the room is known and this screen joined the channel. It
     * unbinds the video, removes the handler, leaves the channel and empties the card.
     */
    private void hideLive() {
        if (isLive() && roomInfo != null) {
            if (isInChannel) {
                Log.d(TAG, "leave room " + userId);
                removeRemoteVideo(userId);
                agoraContext().removeHandler(rtcEventHandler);
                agoraContext().rtcEngine().leaveChannel();
                smallCardView.removeAllViews();
                isInChannel = false;
            }
        }
    }

    /**
     * Joins as audience with the formatted party id as channel name, a null token and the
     * signed-in user's id as uid. Any current channel is left first. Remote audio is muted, so the
     * card plays video only. isInChannel is set whatever joinChannel returns.
     */
    private void showLive() {
        if (isLive() && roomInfo != null) {
            RtcEngine rtcEngine = agoraContext().rtcEngine();
            // 2 = audience role
            rtcEngine.setClientRole(2);
            rtcEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));
            String PartyId = PartyIdFormatter.formatPartyId(roomInfo.roomId);
            rtcEngine.leaveChannel();
            int ret = rtcEngine.joinChannel(null, PartyId, null, UserSession.getInstance().getUserId());
            Log.d(TAG, "xdf joinChannel " + ret);
            AgoraContext.getInstance().addHandler(rtcEventHandler);
            rtcEngine.muteAllRemoteAudioStreams(true);
            isInChannel = true;
        }
    }
}
