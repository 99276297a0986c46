/*
 * Binds a mixed feed of posts and their comments into a RecyclerView, keyed by item type: types 1
 * to 5 are posts with one image, a video, two images, a grid or no image, 7 is a comment, and 0
 * and 6 are static layouts. convert fills each row and installs tap handlers that call the private
 * helpers for likes, follows, translation, image preview and paywall dialogs. Those helpers send
 * HTTP requests and, on reply, change the bound Dynamic or comment and notify the adapter, so the
 * next convert redraws from the updated model. Block, report and delete are reached through
 * OptionsClickListener and OptionsItemClickListener.
 */
package com.lanlarex.qy.dynamic.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import actions.ItemActions;

import analytics.Analytics;

import call.AudioCallMode;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.lanlarex.qy.base.view.LikeView;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicComment;
import com.lanlarex.qy.bean.dynamic.DynamicImg;
import com.lanlarex.qy.bean.dynamic.TranslateModel;
import com.lanlarex.qy.bean.http.TopiclistResponse;
import com.lanlarex.qy.bean.http.TranslateResponse;
import com.lanlarex.qy.common.constant.AppConstants;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.dynamic.activity.DynamicDetailActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.msg.session.SessionHelper;

import app.avchat.ui.ReportDialog;

import ui.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.Logger;

import app.find.DialogFactory;

import app.route.AppRouter;

import session.UserSession;

import app.util.CommonUtils;
import app.util.FileSuffix;
import app.util.ImageLoader;
import app.util.OnlineIndicator;
import app.util.TopicNavigator;
import app.util.UnsetFloats;
import app.util.WeatherIcons;

public class DynamicListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Screen the list is shown on; it picks which detail route a row tap opens and how the topic
     * chip and badges appear in convert.
     */
    public enum DynamicSourceType {
        Detail,
        SweetList,
        FeedList,
        UserFeed,
        Topic,
        DetailTopic

    }

    /**
     * Used for dialogs, chat launches and colors; OptionsClickListener also reads it to build the
     * options dialog.
     */
    Context context;
    /**
     * When true, posts by other users keep the follow button invisible, and the call button takes
     * the wider, fully rounded form.
     */
    private boolean hideFollowButton;
    ItemActions.ItemActionListener listener;

    /**
     * Computed lazily on the first single-image bind and cached for the adapter's lifetime; zero
     * means not yet computed.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    /**
     * Created from the constructor's context and used to inflate the image sub-layouts into each
     * row's image frame.
     */
    private LayoutInflater inflater;

    DynamicSourceType sourceType;

    public void setListener(ItemActions.ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * data becomes the base adapter's backing list; rows of types 1 to 5 must hold Dynamic and
     * type 7 DynamicComment, since convert casts them.
     */
    public DynamicListAdapter(Context context, List data, DynamicSourceType sourceType, boolean hideFollowButton) {
        super(data);
        this.sourceType = sourceType;
        this.context = context;

        this.hideFollowButton = hideFollowButton;

        // 空动态
        addItemType(0, R.layout.dynamic_list_item_empty);

        // 单图、视频、两图、多图、无图
        addItemType(1, R.layout.dynamic_list_item);
        // Types 1 to 5 share one post layout; the type only decides how the image frame is filled
        // in convert.
        addItemType(2, R.layout.dynamic_list_item);
        addItemType(3, R.layout.dynamic_list_item);
        addItemType(4, R.layout.dynamic_list_item);
        addItemType(5, R.layout.dynamic_list_item);

        // 评论标题、评论
        addItemType(6, R.layout.dynamic_list_item_comment_title);
        addItemType(7, R.layout.dynamic_list_item_comment);

        inflater = LayoutInflater.from(context);
        // Gift and comment taps of post rows go to the item-child click listener.
        addChildClickViewIds(R.id.dynamic_list_item_gift_parent, R.id.dynamic_list_item_msg_parent);

        // Row taps: a post opens its detail screen or, when it carries a live room id, the live
        // room; a comment opens a private chat with its author.
        this.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Object o = adapter.getItem(position);
                if (o instanceof Dynamic) {
                    Dynamic dynamic = (Dynamic) o;
                    int roomId = dynamic.getRoomId();
                    // A room id of zero or below means the post is not tied to a live room.
                    if (roomId <= 0) {

                        switch (sourceType){
                            case Detail:
                                AppRouter.openDynamicDetailRequest(0, dynamic, position);
                                break;
                            case SweetList:
                                AppRouter.openDynamicDetailRequest(0,dynamic,position);
                                break;
                            // Only FeedList uses openDynamicDetailResult; every other source,
                            // including the default branch, goes to openDynamicDetailRequest.
                            case FeedList:
                                AppRouter.openDynamicDetailResult(0,dynamic,position);
                                break;
                            default:
                                AppRouter.openDynamicDetailRequest(0, dynamic, position);
                                break;
                        }

                    } else {
                        // Without a current activity there is nothing to start the live room from,
                        // so the tap does nothing.
                        Activity currentActivity = ActivityTracker.getCurrentActivity();
                        if (currentActivity != null) {
                            Intent intent = new Intent(currentActivity, LiveRoomActivity.class);
                            intent.putExtra("is-room-owner", false);
                            intent.putExtra("room-name", "Live");
                            // The room id travels as a string extra, together with a non-owner
                            // flag and a fixed room name.
                            intent.putExtra("room-id", String.valueOf(roomId));
                            currentActivity.startActivity(intent);
                        }

                    }
                } else if (o instanceof DynamicComment) {
                    DynamicComment comment = (DynamicComment) o;

                    // Taps on comments with no uid, or written by the signed-in user, are ignored.
                    if (!TextUtils.isEmpty(comment.getUid()) && !UserSession.getInstance().isSelf(comment.getUid())) {
                        SessionHelper.startP2PChat(context, comment.getUid(), null, comment.getUname());

                    }
                }
            }
        });

    }


    /**
     * Called for every bind, including rebinds triggered by notifyItemChanged in the request
     * callbacks. Holders are recycled, which is why visibilities and listeners are reset here
     * rather than assumed.
     */
    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        // Types 0 and 6 match neither branch, so their static layouts stay unbound.
        if (holder.getItemViewType() == 1 ||
                holder.getItemViewType() == 2 ||
                holder.getItemViewType() == 3 ||
                holder.getItemViewType() == 4 ||
                holder.getItemViewType() == 5) {
            final Dynamic dynamic = (Dynamic) entity;

            SimpleDraweeView photo_iv = (SimpleDraweeView) holder.getView(R.id.dynamic_list_item_photo);
            ImageView honourImage = (ImageView) holder.getView(R.id.my_vip_photo_frame);
            SVGAImageView honourImageSVGA = (SVGAImageView) holder.getView(R.id.svg_fram);
            TextView name_tv = (TextView) holder.getView(R.id.dynamic_list_item_name);
            TextView level_tv = (TextView) holder.getView(R.id.dynamic_list_item_level);
            TextView time_tv = (TextView) holder.getView(R.id.dynamic_list_item_time);
            TextView tvTopic = (TextView) holder.getView(R.id.tvTopic);
            TextView tvVip = (TextView) holder.getView(R.id.tvVip);
            TextView vOnline = (TextView) holder.getView(R.id.vOnline);
            OnlineIndicator.setOnlineStatus(vOnline, dynamic.getOnline());
            // VIP 首字斜体
            if (!TextUtils.isEmpty(dynamic.getVip_type())) {
                tvVip.setVisibility(View.VISIBLE);
                tvVip.setText(dynamic.getVip_type());
                // The italic span covers the first character only; the emptiness check above
                // guarantees that character exists.
                SpannableString spannableString = new SpannableString(tvVip.getText().toString());
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvVip.setText(spannableString);
            } else {
                tvVip.setVisibility(View.GONE);
            }
            // Topic chip by source: list and detail sources show a tappable chip when the post has
            // a topic, while Topic, the topic's own page, shows the title without a tap handler.
            switch (sourceType) {

                // UserFeed has no break: after hiding the VIP and online badges it falls through
                // to the shared topic-chip handling below.
                case UserFeed:
                    tvVip.setVisibility(View.GONE);
                    vOnline.setVisibility(View.GONE);
                case Detail:
                case SweetList:
                case FeedList:
                case DetailTopic:
                    if (dynamic.getTopic() != null) {
                        //话题列表
                        tvTopic.setVisibility(View.VISIBLE);
                        tvTopic.setText(dynamic.getTopic().getTitle());
                        tvTopic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The topic is read again at tap time and copied field by field
                                // into a new TopicBean, which is passed with its id to the topic
                                // screen.
                                TopiclistResponse.TopicBean topicBean = new TopiclistResponse.TopicBean();
                                if (dynamic.getTopic() != null) {
                                    topicBean.setId(dynamic.getTopic().getId());
                                    topicBean.setTitle(dynamic.getTopic().getTitle());
                                    topicBean.setContent(dynamic.getTopic().getContent());
                                    topicBean.setImg(dynamic.getTopic().getImg());
                                    topicBean.setDesc(dynamic.getTopic().getDesc());
                                    TopicNavigator.Launcher.openTopic(tvTopic.getContext(), dynamic.getTopic().getId(), topicBean);
                                }
                            }
                        });
                    } else {
                        tvTopic.setVisibility(View.GONE);
                    }
                    break;
                case Topic:
                    //话题详情
                    tvTopic.setVisibility(View.VISIBLE);
                    if (dynamic.getTopic() != null) {
                        tvTopic.setText(dynamic.getTopic().getTitle());
                    }
                    break;
                default:
                    break;
            }


            ImageLoader.loadAvatar(photo_iv, dynamic.getAppface());


            // Honour frame: a head URL ending in the SVGA suffix goes to the animation player, any
            // other URL goes to Glide as a still image, and a missing honour or empty head hides
            // both views.
            if (dynamic.getHonour() != null && !TextUtils.isEmpty(dynamic.getHonour().getHead())) {
                if (dynamic.getHonour().getHead().endsWith((FileSuffix.svgaSuffix))) {
                    honourImage.setVisibility(View.GONE);
                    WeatherIcons.loadSvgaAnimation(getContext(), honourImageSVGA, dynamic.getHonour().getHead());
                } else {
                    honourImage.setVisibility(View.VISIBLE);
                    honourImageSVGA.setVisibility(View.GONE);
                    Glide.with(getContext()).load(dynamic.getHonour().getHead()).into(honourImage);
                }
            } else {
                honourImage.setVisibility(View.GONE);
                honourImageSVGA.setVisibility(View.GONE);
            }


            name_tv.setText(dynamic.getUname());
            CommonUtils.setUserLevel(level_tv, dynamic.getSex(), dynamic.getLevel());
            time_tv.setText(dynamic.getTime());
            time_tv.setVisibility(View.GONE);

            // 进入用户详情
            View.OnClickListener toUserInfoListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The uid is parsed with Integer.valueOf, so it must be numeric; an empty uid
                    // skips navigation.
                    if (!TextUtils.isEmpty(dynamic.getUid())) {
                        AppRouter.openUserInfo(context, Integer.valueOf(dynamic.getUid()), dynamic.getAppface());
                    }
                }
            };
            photo_iv.setOnClickListener(toUserInfoListener);
            name_tv.setOnClickListener(toUserInfoListener);
            level_tv.setOnClickListener(toUserInfoListener);
            time_tv.setOnClickListener(toUserInfoListener);

            final String content = dynamic.getContent();
            TextView content_tv = (TextView) holder.getView(R.id.dynamic_list_item_content);
            TextView translateView = (TextView) holder.getView(R.id.dynamic_list_item_translate);
            View followView = holder.getView(R.id.dynamic_list_item_follow);
            final View videoView = holder.getView(R.id.fragment_feed_item_video);
            TextView tvPrivate = (TextView) holder.getView(R.id.dynamic_list_item_private);

            // The user's own posts show a visibility label in place of the follow and call
            // buttons, and never offer translation.
            if (UserSession.getInstance().isSelf(dynamic.getUid())) {
                followView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                // Visibility codes: 2 hides the label, 0 shows the close-friends text and 1 shows
                // the only-me text.
                if (dynamic.getVisible() == 2) {
                    tvPrivate.setVisibility(View.GONE);
                } else if (dynamic.getVisible() == 0) {
                    tvPrivate.setText(CommonUtils.getString(R.string.close_friends_only));
                    tvPrivate.setVisibility(View.VISIBLE);
                } else if (dynamic.getVisible() == 1) {
                    tvPrivate.setText(CommonUtils.getString(R.string.myself_only));
                    tvPrivate.setVisibility(View.VISIBLE);
                }
                // 动态正文
                if (!TextUtils.isEmpty(content)) {
                    content_tv.setText(content);
                    content_tv.setVisibility(View.VISIBLE);
                } else {
                    content_tv.setVisibility(View.GONE);
                }
                translateView.setVisibility(View.GONE);
            } else {
                tvPrivate.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                // The follow button is hidden when the adapter was built to hide it or the author
                // is already followed (noticeflg 1). INVISIBLE keeps its slot, and the call button
                // widens to 50dp with all corners rounded.
                if (hideFollowButton || dynamic.getNoticeflg() == 1) {
                    followView.setVisibility(View.INVISIBLE);
                    videoView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_corners_50_all));
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    params.width = DisplayUtils.dipToPixels(getContext(), 50f);
                    videoView.setLayoutParams(params);
                } else {
                    followView.setVisibility(View.VISIBLE);
                    // Alpha and translation are reset because a recycled row may still carry the
                    // end state of playSwipeAnimation.
                    followView.setAlpha(1f);
                    followView.setTranslationX(0f);
                    videoView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_corners_50_right));
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    params.width = DisplayUtils.dipToPixels(getContext(), 40f);
                    videoView.setLayoutParams(params);
                }
                // The call button icon follows AudioCallMode, matching the call type the tap below
                // starts.
                holder.setImageResource(R.id.fragment_feed_item_video, AudioCallMode.isAudioMode() ? R.drawable.ic_chat_phone : R.drawable.ic_record);

                followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSwipeAnimation(followView, videoView, dynamic);
                    }
                });

                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dynamic != null) {
                            // The tap logs an analytics event keyed by the signed-in uid and the
                            // feed-video tracking value, then starts an audio or video chat with
                            // the author, depending on AudioCallMode at tap time.
                            if (AudioCallMode.isAudioMode()) {
                                Analytics.trackEvent("analy_chart_audio", UserSession.getInstance().getUid() + "_track_" + AppConstants.UserInfoTrackingType.FEEDVIDEOBTN.getValue());
                                SessionHelper.startP2PChatWithAVType(getContext(), dynamic.getUid() + "", null, dynamic.getUname(), AgoraAVChatType.AUDIO);
                            } else{
                                Analytics.trackEvent("analy_chart_video", UserSession.getInstance().getUid() + "_track_" + AppConstants.UserInfoTrackingType.FEEDVIDEOBTN.getValue());
                                SessionHelper.startP2PChatWithAVType(getContext(), dynamic.getUid() + "", null, dynamic.getUname(), AgoraAVChatType.VIDEO);
                            }
                        }
                    }
                });

                // 动态正文
                if (!TextUtils.isEmpty(content)) {
                    content_tv.setVisibility(View.VISIBLE);
                    translateView.setVisibility(View.VISIBLE);
                    // Other users' posts with text get the translate toggle; passing false only
                    // restores the saved original-or-translated state and sends no request.
                    toggleTranslation(holder.getAdapterPosition(), content_tv, translateView, dynamic, false);
                } else {
                    content_tv.setVisibility(View.GONE);
                    translateView.setVisibility(View.GONE);
                }
            }

            // 动态图片
            FrameLayout imgParent = (FrameLayout) holder.getView(R.id.dynamic_list_item_img_parent);
            TextView num_tv = (TextView) holder.getView(R.id.paynum);
            try {
                // The paid-viewer count shows only when gold parses to a positive integer; a
                // non-numeric gold throws NumberFormatException, and the catch below hides the
                // count.
                if (!TextUtils.isEmpty(dynamic.getGold()) && Integer.parseInt(dynamic.getGold()) > 0) {
                    num_tv.setVisibility(View.VISIBLE);
                    num_tv.setText(dynamic.getPaynum() + getContext().getResources().getString(R.string.dynamic_public_pay_people));
                } else {
                    num_tv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                num_tv.setVisibility(View.GONE);
            }
            switch (holder.getItemViewType()) {
                case 1: // 单图
                    // Type 1 binds the first element of imgs, so that list must hold at least one
                    // item.
                    bindSingleImage(imgParent, false, dynamic.getImgs().get(0), dynamic, holder.getAdapterPosition());
                    break;
                case 2: // 视频
                    // Type 2 passes the post's video entry, whose post field supplies the cover
                    // image.
                    bindSingleImage(imgParent, true, dynamic.getVideo(), dynamic, holder.getAdapterPosition());
                    break;
                case 3: // 两图
                    bindTwoImages(imgParent, dynamic.getImgs(), dynamic, holder.getAdapterPosition());
                    break;
                case 4: // 多图
                    bindNineImages(imgParent, dynamic.getImgs(), dynamic, holder.getAdapterPosition());
                    break;
                case 5: // 无图
                    imgParent.setVisibility(View.GONE);
                    break;
            }
            // 赞数
            holder.setText(R.id.dynamic_list_item_love_num, dynamic.getZannum() == 0 ? "" : "" + dynamic.getZannum());
            // 礼物数
            holder.setText(R.id.dynamic_list_item_gift_num, dynamic.getGiftnum() == 0 ? "" : "" + dynamic.getGiftnum());
            // 评论数
            holder.setText(R.id.dynamic_list_item_msg_num, dynamic.getCommentnum() == 0 ? "" : "" + dynamic.getCommentnum());

            // 打赏
            // Gift and comment taps are delivered through the adapter's item-child click listener,
            // not handled here.

            // 赞
            final ImageView love_img = (ImageView) holder.getView(R.id.dynamic_list_item_love);
            // The LikeView overlay plays the burst, while love_img holds the liked or unliked icon
            // chosen from zanflg below.
            final LikeView loveAnimView = (LikeView) holder.getView(R.id.dynamic_list_item_love_anim);
            // 动态赞标识
            if (dynamic.getZanflg() == 1) {
                love_img.setImageResource(R.drawable.dynamic_item_love_click);
            } else {
                love_img.setImageResource(R.drawable.dynamic_item_love);
            }

            // Like tap flow: fast double taps and the user's own posts are rejected, and an
            // already liked post is unliked on the server. Otherwise the author is notified over
            // IM, the heart switches at once, and the server call confirms the like or reverts the
            // icon.
            love_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 防止快速点击
                    if (DoubleUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (UserSession.getInstance().isSelf(dynamic.getUid())) {
                        CommonUtils.showToast(R.string.does_not_support_likes);
                        return;
                    }
                    if (dynamic.getZanflg() == 1) {
                        unlikeDynamic(dynamic, holder.getAdapterPosition());
                    } else {
                        dynamic.setIszan(true);
                        IMMessage message = MessageContentHelper.createCustomDynamicCommentMessage(dynamic.getUid(),
                                SessionTypeEnum.P2P, CommonUtils.getString(R.string.liked_your_moment), dynamic);

                        // The like notice is sent with push disabled.
                        CustomMessageConfig config = new CustomMessageConfig();
                        config.enablePush = false;
                        message.setConfig(config);

                        //发送点赞通知
                        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                Logger.getInstance().d("onSuccess:");
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger.getInstance().d("onFailed:" + code);

                                // Failure code 7101 gets its own toast; any other code, like an
                                // exception, shows the generic network toast.
                                if (code == 7101) {
                                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                                } else {
                                    CommonUtils.showToast("您的网络不稳定哟");
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger.getInstance().logError(exception);
                                CommonUtils.showToast("您的网络不稳定哟");
                            }
                        });

                        // The heart icon switches before the server answers; likeDynamic reverts
                        // it on failure or on a result other than 1.
                        loveAnimView.setCheckedWithoutAnimator(false);
                        love_img.setImageResource(R.drawable.dynamic_item_love_click);
                        playLikeAnimation(love_img);     // 动画
                        // holder.getAdapterPosition() is read at tap time, so the later
                        // notifyItemChanged targets the row's current index.
                        likeDynamic(dynamic, love_img, holder.getAdapterPosition());       // 通知服务器
                        loveAnimView.toggle();
                    }
                }
            });

            // Options
            holder.getView(R.id.dynamic_list_item_options).setOnClickListener(new OptionsClickListener(this, dynamic, holder));
        } else if (holder.getItemViewType() == 7) {
            // Comment row: avatar, name, level and time, then either a gift line or plain text
            // with a translate toggle.
            DynamicComment comment = (DynamicComment) entity;
            ImageView photo_iv = (ImageView) holder.getView(R.id.dynamic_list_item_photo);
            ImageLoader.loadAvatar(photo_iv, comment.getAppface());
            holder.setText(R.id.dynamic_list_item_comment_name, comment.getUname());
            TextView levelView = (TextView) holder.getView(R.id.dynamic_list_item_comment_level);
            CommonUtils.setUserLevel(levelView, comment.getSex(), comment.getLevel());
            holder.setText(R.id.dynamic_list_item_comment_time, comment.getCtime());

            TextView contentView = (TextView) holder.getView(R.id.dynamic_list_item_comment_content);
            SimpleDraweeView giftIconView = (SimpleDraweeView) holder.getView(R.id.dynamic_list_item_comment_gift_icon);
            TextView translateView = (TextView) holder.getView(R.id.dynamic_list_item_comment_translate);

            // With a null type, none of the content, gift or translate views are bound.
            if (comment.getType() != null) {
                // Types ending in gift render as a pink line naming the gift and its count, with
                // the icon fetched by gift id; such rows get no translation.
                if (comment.getType().endsWith("gift")) {
                    giftIconView.setVisibility(View.VISIBLE);
                    translateView.setVisibility(View.GONE);
                    contentView.setTextColor(context.getResources().getColor(R.color.color_ff3473));
                    String name = CommonUtils.getString(R.string.give_you) + "“" + comment.getGiftname() + "” X" + comment.getGiftnum();
                    contentView.setText(name);
                    // giftid is parsed with Integer.valueOf, so a non-numeric id throws here.
                    ImageLoader.loadImageWithPlaceholder(giftIconView, ApiUrls.giftIconUrl(Integer.valueOf(comment.getGiftid())), R.color.transparent);
                } else {
                    giftIconView.setVisibility(View.GONE);
                    contentView.setTextColor(context.getResources().getColor(R.color.black));
                    // The toggle is bound first; the own-comment check below then decides whether
                    // the translate entry is visible.
                    toggleTranslation(holder.getAdapterPosition(), contentView, translateView, comment, false);
                    // 评论翻译入口
                    if (!UserSession.getInstance().isSelf(comment.getUid())) {
                        translateView.setVisibility(View.VISIBLE);
                    } else {
                        translateView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 绑定视频/动态
     *
     * @param pFrameLayout
     */
    private void bindSingleImage(FrameLayout pFrameLayout, final boolean isVideo, final DynamicImg dynamicImg, final Dynamic dynamic, final int position) {
        // The single-image layout is inflated into the frame once. RecyclerView only reuses a
        // holder for the same item type, so a recycled frame already holds this layout.
        if (pFrameLayout.getChildCount() == 0) {
            pFrameLayout.addView(inflater.inflate(R.layout.dynamic_list_item_image_single, null, false));
        }

        ImageView content_img = (ImageView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_single_img);
        ImageView play_img = (ImageView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_single_play);
        // A null image or video entry hides the picture and the play icon but leaves the frame
        // visible.
        if (dynamicImg == null) {
            content_img.setVisibility(View.GONE);
            play_img.setVisibility(View.GONE);
            return;
        }
        // Sizing: minWidth is half of unsetValue4 minus 40dp, maxWidth is unsetValue4 minus 30dp,
        // and maxHeight keeps a 168:224 ratio to minWidth. The shorter side gets minWidth and the
        // longer side scales with the aspect ratio up to its cap. If unsetValue4 is 1080 and the
        // dip conversions give 120 and 90, minWidth is 480, maxWidth 990 and maxHeight 640. A
        // 1600x900 image then becomes 853x480, a 900x1600 one 480x640 after capping, and a square
        // 480x480.
        final int minWidth = ((int) (UnsetFloats.unsetValue4 - ScreenUtil.dip2px(40))) / 2;
        // The caps are computed on the first bind only and reused for later rows.
        if (maxWidth == 0) {
            maxWidth = (int) (UnsetFloats.unsetValue4 - ScreenUtil.dip2px(30));
            maxHeight = minWidth * 224 / 168;
        }
        final int srcWidth = dynamicImg.getWidth();
        final int srcHeight = dynamicImg.getHeight();
        int realwidth = minWidth;
        int realheight = minWidth;
        if (srcWidth > srcHeight) {
            // A zero source height makes the float ratio infinite, and the int cast turns that
            // into Integer.MAX_VALUE, so the width is capped at maxWidth. Width and height both
            // zero take the square path.
            realwidth = (int) (minWidth * (srcWidth / (float) srcHeight));
            realwidth = realwidth >= maxWidth ? maxWidth : realwidth;
        } else if (srcWidth < srcHeight) {
            realheight = (int) (minWidth * (srcHeight / (float) srcWidth));
            realheight = realheight >= maxHeight ? maxHeight : realheight;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content_img.getLayoutParams();
        params.width = realwidth;
        params.height = realheight;
        content_img.setLayoutParams(params);

        // Video rows show the play icon over the cover taken from the post field. Image rows load
        // url, with a default placeholder when the post is locked (is_show not 1).
        if (isVideo) {
            String url = dynamicImg.getPost();
            play_img.setVisibility(View.VISIBLE);
            //加载网络封面
            ImageLoader.loadImage(content_img, url);
        } else {
            String url = dynamicImg.getUrl();
            play_img.setVisibility(View.GONE);
            //是否显示付费
            if (dynamic.getIs_show() != 1) {
                CommonUtils.loadImageWithDefault(getContext(), url, R.drawable.default_img_bg, content_img);
            } else {
                ImageLoader.loadImage(content_img, url);
            }
        }

        // Locked image posts open the paywall dialog from DialogFactory, filling in a default
        // message when the post has none. Videos and unlocked images open the viewer with this
        // single item.
        content_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dynamic.getIs_show() != 1 && !isVideo) {
                    if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                        dynamic.setShow_msg("开通显示付费");
                    }
                    BaseDialogFragment dialogFragment = DialogFactory.Companion.create(dynamic.getShow_msg(), dynamic, position);
                    // If the current activity is not a FragmentActivity, the dialog is created but
                    // not shown.
                    if (ActivityTracker.getCurrentActivity() instanceof FragmentActivity) {
                        dialogFragment.show(((FragmentActivity) ActivityTracker.getCurrentActivity()).getSupportFragmentManager(), "");
                    }
                } else {
                    List<DynamicImg> imgs = new ArrayList<>();
                    imgs.add(dynamicImg);
                    previewImages(imgs, 0, isVideo);
                }
            }
        });
    }

    /**
     * 绑定两张图动态
     *
     * @param pFrameLayout
     */
    private void bindTwoImages(FrameLayout pFrameLayout, final List<DynamicImg> imgs, final Dynamic dynamic, final int position) {
        if (pFrameLayout.getChildCount() == 0) {
            pFrameLayout.addView(inflater.inflate(R.layout.dynamic_list_item_image_two, null, false));
        }
        ImageView img_1 = (ImageView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_two_img1);
        ImageView img_2 = (ImageView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_two_img2);
        // Anything other than exactly two images hides the whole frame.
        if (imgs == null || imgs.size() != 2) {
            pFrameLayout.setVisibility(View.GONE);
            return;
        }
        //是否显示付费
        if (dynamic.getIs_show() != 1) {
            // Locked posts load through the default-placeholder loader; the same url is used
            // either way.
            CommonUtils.loadImageWithDefault(getContext(), imgs.get(0).getUrl(), R.drawable.default_img_bg, img_1);
            CommonUtils.loadImageWithDefault(getContext(), imgs.get(1).getUrl(), R.drawable.default_img_bg, img_2);
        } else {
            ImageLoader.loadImage(img_1, imgs.get(0).getUrl());
            ImageLoader.loadImage(img_2, imgs.get(1).getUrl());
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock state is checked at tap time rather than at bind time.
                if (dynamic.getIs_show() != 1) {
                    if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                        dynamic.setShow_msg("查看");
                    }
                    BaseDialogFragment dialogFragment = DialogFactory.Companion.create(dynamic.getShow_msg(), dynamic, position);
                    if (ActivityTracker.getCurrentActivity() instanceof FragmentActivity) {
                        dialogFragment.show(((FragmentActivity) ActivityTracker.getCurrentActivity()).getSupportFragmentManager(), "");
                    }

                } else {
                    // The tapped view's id picks the starting index: 0 for the first image, 1 for
                    // the second.
                    if (view.getId() == R.id.dynamic_list_item_image_two_img1) {
                        previewImages(imgs, 0, false);
                    } else {
                        previewImages(imgs, 1, false);
                    }
                }

            }
        };

        img_1.setOnClickListener(listener);
        img_2.setOnClickListener(listener);
    }

    /**
     * 绑定多张图动态
     */
    private void bindNineImages(FrameLayout pFrameLayout, final List<DynamicImg> imgs, final Dynamic dynamic, final int position) {
        if (pFrameLayout.getChildCount() == 0) {
            pFrameLayout.addView(inflater.inflate(R.layout.dynamic_list_item_image_more, null, false));
        }
        // All nine cells are looked up on each bind; cells past the image count are hidden in the
        // loop below.
        SimpleDraweeView[] sdv_imgs = new SimpleDraweeView[]{
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img1),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img2),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img3),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img4),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img5),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img6),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img7),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img8),
                (SimpleDraweeView) pFrameLayout.findViewById(R.id.dynamic_list_item_image_img9),
        };
        // Fewer than three images hides the frame; this layout serves three or more.
        if (imgs == null || imgs.size() <= 2) {
            pFrameLayout.setVisibility(View.GONE);
            return;
        }
        int imgNum = imgs.size();
        // Rows needed for a three-column grid, rounding up: 4 images give (4-1)/3+1 = 2 rows, and
        // 9 give 3.
        int line_num = (imgNum - 1) / 3 + 1;

        // Images beyond the ninth are not shown, since the loop stops at nine cells.
        for (int i = 0; i < 9; i++) {
            if (i < imgNum) {
                sdv_imgs[i].setVisibility(View.VISIBLE);
                final int index = i;
                // A null post counts as unlocked for both loading and tapping.
                if (dynamic != null && dynamic.getIs_show() != 1) {
                    CommonUtils.loadImageWithDefault(getContext(), imgs.get(i).getUrl(), R.drawable.default_img_bg, sdv_imgs[i]);
                } else {
                    ImageLoader.loadImage(sdv_imgs[i], imgs.get(i).getUrl());
                }
                // index is a per-iteration copy of i, so each cell's lambda opens the viewer at
                // its own image.
                sdv_imgs[i].setOnClickListener(view -> {
                    if (dynamic == null || dynamic.getIs_show() == 1) {
                        previewImages(imgs, index, false);
                    } else {
                        if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                            dynamic.setShow_msg("查看");
                        }
                        BaseDialogFragment dialogFragment = DialogFactory.Companion.create(dynamic.getShow_msg(), dynamic, position);
                        if (ActivityTracker.getCurrentActivity() instanceof FragmentActivity) {
                            dialogFragment.show(((FragmentActivity) ActivityTracker.getCurrentActivity()).getSupportFragmentManager(), "");
                        }
                    }
                });
            } else {
                // Empty cells inside the used rows turn INVISIBLE so the grid stays aligned, while
                // cells in unused rows are GONE. With 4 images, the cells at indexes 4 and 5 stay
                // invisible and 6 to 8 collapse.
                if (i < 3 * line_num) {
                    sdv_imgs[i].setVisibility(View.INVISIBLE);
                } else {
                    sdv_imgs[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the media viewer: a video plays the first entry's url, and images are shown as a set
     * starting at position. A null or empty list does nothing.
     */
    private void previewImages(final List<DynamicImg> imgs, int position, boolean isVideo) {
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        if (isVideo) {
            PictureLauncher.playVideo(context, imgs.get(0).getUrl());
            return;
        }
        List<LocalMedia> localMedia = new ArrayList<>();
        for (DynamicImg img : imgs) {
            LocalMedia localImg = new LocalMedia();
            localImg.setWidth(img.getWidth());
            localImg.setHeight(img.getHeight());
            // path carries url2 and compressPath carries url, the two sizes noted inline.
            localImg.setPath(img.getUrl2());//大图
            localImg.setCompressPath(img.getUrl());//小图
            localMedia.add(localImg);
        }
        PictureLauncher.previewExternal(ActivityTracker.getCurrentActivity(), position, localMedia);
    }


    /**
     * 关注用户
     *
     * @param dynamic
     */
    private void followUser(Dynamic dynamic) {
        // Sent when playSwipeAnimation finishes. On success every post in the list by the same
        // author is marked followed and the whole list is rebound, which hides their follow
        // buttons in convert.
        HashMap<String, String> map = CommonUtils.newParams();
        map.put("follow_uid", dynamic.getUid());
        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/fans/follow"), new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtils.showToast(CommonUtils.getString(R.string.follow_success));
                    //更新列表里的状态
                    dynamic.setNoticeflg(1);
                    for (MultiItemEntity item : getData()) {
                        if (item instanceof Dynamic) {
                            Dynamic dynamicItem = (Dynamic) item;
                            if (dynamicItem.getUid().equals(dynamic.getUid())) {
                                dynamicItem.setNoticeflg(1);
                            }
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 不看该用户的动态
     *
     * @param dynamic
     */
    final void blockUser(Dynamic dynamic) {
        // Asks for confirmation, then posts the author's uid as tuid. On success a detail screen
        // returns the post as result type 2 and closes, while a list drops every post by that
        // author.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(CommonUtils.getString(R.string.dont_watch_it_moment));
        dialog.setNegativeButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(CommonUtils.getString(R.string.ok3), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> map = CommonUtils.newParams();
                map.put("tuid", dynamic.getUid());
                HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/users/black"), new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        CommonUtils.showToast(response.getMsg());
                        if (response.getResult() == 1) {
                            //从列表里移除
                            int removePosition = -1;
                            Activity activity = ActivityTracker.getCurrentActivity();
                            // Result type 2 lets the opener tell a block apart from the type 1
                            // delete sent by DeleteDynamicCallback.
                            if (activity.getClass().equals(DynamicDetailActivity.class)) {
                                Intent intent = new Intent();
                                intent.putExtra("type", 2);
                                intent.putExtra("dynamic", dynamic);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                List<MultiItemEntity> data = getData();
                                // Walking from the end keeps the indexes of items not yet visited
                                // valid while removing; comment entries are left in place.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    MultiItemEntity remItem = data.get(i);
                                    if (remItem instanceof Dynamic) {
                                        Dynamic dynamicRem = (Dynamic) remItem;
                                        if (dynamic.getUid().equals(dynamicRem.getUid())) {
                                            data.remove(i);
                                            removePosition = i;
                                        }
                                    }
                                }
                                // removePosition only records that something was removed; the
                                // whole list is rebound because the removed rows need not be
                                // contiguous.
                                if (removePosition >= 0) {
                                    notifyDataSetChanged();
                                }
                            }
                            dialog.dismiss();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 举报
     *
     * @param uid the author's uid
     */
    final void reportDynamic(String uid) {
        new ReportDialog(context, uid).show();
    }

    /**
     * 删除动态/说说
     *
     * @param position
     */
    final void showDeleteDialog(int position, Dynamic dynamic) {
        // The position given here is the one DeleteDynamicCallback removes from the list after the
        // server confirms.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(CommonUtils.getString(R.string.sure_delete_this_moment));
        dialog.setNegativeButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(CommonUtils.getString(R.string.ok3), new DeleteDynamicListener(this, dynamic, dialog, position));
        dialog.show();
    }

    /**
     * 发送点赞心形动画
     *
     * @param target
     */
    private void playLikeAnimation(View target) {
        // Scales the heart from nothing to full size on both axes over 700 ms.
        ObjectAnimator heart = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
        heart.setDuration(700);
        heart.setInterpolator(new AccelerateDecelerateInterpolator());
        heart.start();

    }

    /**
     * 点赞
     *
     * @param dynamic
     */
    private void likeDynamic(final Dynamic dynamic, final ImageView loveView, final int position) {
        // Confirms a like with the server. On success the flag and count are updated and the row
        // is rebound, while a failure or a result other than 1 reverts the heart icon the caller
        // set in advance.
        HashMap<String, String> map = CommonUtils.newParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/social/zan"), new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(R.string.fail_to_net);
                loveView.setImageResource(R.drawable.dynamic_item_love);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    dynamic.setZanflg(1);
                    dynamic.setZannum(dynamic.getZannum() + 1);
                    notifyItemChanged(position);
                } else {
                    CommonUtils.showToast(response.getMsg());
                    loveView.setImageResource(R.drawable.dynamic_item_love);
                }
            }
        });
    }

    /**
     * 取消点赞
     *
     * @param dynamic
     */
    private void unlikeDynamic(final Dynamic dynamic, final int position) {
        // The unlike makes no change in advance; the model changes only after a result of 1.
        HashMap<String, String> map = CommonUtils.newParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/social/unzan"), new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    dynamic.setZanflg(0);
                    // The count is clamped at zero, so a post showing 0 likes stays at 0 rather
                    // than going to -1.
                    int num = dynamic.getZannum() - 1;
                    dynamic.setZannum(num >= 0 ? num : 0);
                    notifyItemChanged(position);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    //请求翻译
    private void requestTranslation(final int position, final String input, final TranslateModel model) {
        // The translating flag blocks a second request for the same model while one is in flight;
        // each callback path clears it.
        if (model.isTranslating()) {
            return;
        }
        model.setTranslating(true);
        Map<String, String> map = CommonUtils.newParams();
        map.put("input", input);
        // target_uid is the signed-in user's id, not the author's.
        map.put("target_uid", "" + UserSession.getInstance().getUserId());
        String url = ApiUrls.buildUrl("/v1-1/im/msg_trans");
        HttpRestClient.postDefault(url, new RequestParams(map), new FlexibleJsonResponseHandler(TranslateResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                // Rebinding the row replaces the loading label set by toggleTranslation with the
                // state kept in the model.
                model.setTranslating(false);
                notifyItemChanged(position);
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));

            }

            @Override
            public void onSuccess(HttpBaseResponse pResponse) {
                TranslateResponse response = (TranslateResponse) pResponse;
                // Only a result of 1 with a non-null output is stored; the rebind then shows the
                // translated text through toggleTranslation.
                if (response.getResult() == 1 && response.getData() != null && response.getData().getOutput() != null) {
                    model.setTranslate_content(response.getData().getOutput());
                    model.setShowTransContent(true);
                    model.setTranslating(false);
                    notifyItemChanged(position);
                } else {
                    CommonUtils.showToast(pResponse.getMsg());
                    model.setTranslating(false);
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * 动态正文与翻译内容切换
     */
    private void toggleTranslation(final int position, final TextView contentView, final TextView translateView, final TranslateModel model, boolean request) {
        // Two modes. With request false it only paints the model's saved state (the translated
        // text if shown and present, otherwise the original) and installs the tap handler. With
        // request true, from that tap, it flips the state, using a cached translation when one
        // exists and otherwise starting requestTranslation under a loading label.
        String content = "";
        // model must be a Dynamic or a DynamicComment; any other TranslateModel fails the cast.
        if (model instanceof Dynamic) {
            content = ((Dynamic) model).getContent();
        } else {
            content = ((DynamicComment) model).getContent();
        }
        final String finalContent = content;
        boolean isShowTrans = model.isShowTransContent();
        String translateContent = model.getTranslate_content();
        if (!request) {
            if (isShowTrans && !TextUtils.isEmpty(translateContent)) {
                contentView.setText(translateContent);
                translateView.setText(CommonUtils.getString(R.string.view_original));
            } else {
                contentView.setText(finalContent);
                translateView.setText(CommonUtils.getString(R.string.translation_full_text));
            }
            translateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleTranslation(position, contentView, translateView, model, true);
                }
            });
        } else {
            if (!isShowTrans) {
                // A cached translation is reused without a new request.
                if (!TextUtils.isEmpty(translateContent)) {
                    contentView.setText(translateContent);
                    model.setShowTransContent(true);
                    translateView.setText(CommonUtils.getString(R.string.view_original));
                } else {
                    // The result arrives later through requestTranslation, which sets
                    // showTransContent and rebinds the row.
                    translateView.setText(CommonUtils.getString(R.string.loading));
                    requestTranslation(position, finalContent, model);
                }
            } else {
                // Switching back to the original keeps the cached translation for the next toggle.
                translateView.setText(CommonUtils.getString(R.string.translation_full_text));
                model.setShowTransContent(false);
                contentView.setText(finalContent);
            }
        }
    }

    @Override
    public void addData(MultiItemEntity data) {
        // A comment appended after a non-comment item is preceded by a blank DynamicComment entry,
        // while later comments are appended directly. For [post], adding c1 gives [post, blank,
        // c1], and adding c2 then gives [post, blank, c1, c2].
        if (data instanceof DynamicComment) {
            int count = getData().size();

            if (count > 0 && getData().get(count - 1) instanceof DynamicComment) {
                super.addData(data);
            } else {
                MultiItemEntity title = new DynamicComment();
                List<MultiItemEntity> list = new ArrayList<>();
                list.add(title);
                list.add(data);
                // Both entries go through the collection overload in one call.
                addData(list);
            }
        } else {
            super.addData(data);
        }
    }

    /**
     * 划过关注动画
     *
     * @param followView
     */
    void playSwipeAnimation(final View followView, final View videoView, Dynamic dynamic) {
        // Runs only while the follow button is visible, so a button already hidden by a follow or
        // by hideFollowButton ignores taps.
        if (followView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blocks repeat taps during the 300 ms animation; the next bind's setOnClickListener makes
        // the view clickable again.
        followView.setClickable(false);
        // The follow button slides right by three quarters of the call button's width while fading
        // to half opacity.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(followView,
                PropertyValuesHolder.ofFloat("translationX", 0, videoView.getWidth() * 0.75f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                followView.setAlpha(1f);
                followView.setTranslationX(0f);
                followView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The follow request goes out only when the animation ends, and the button stays
                // invisible; a successful reply rebinds the list.
                followUser(dynamic);
                followView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        Log.d("TEst", "first:" + followView.getWidth());

        // The call button's left edge is captured before animating and then moved left by up to
        // 10dp through layout(), widening the button over the space the follow button vacates.
        final int left = videoView.getLeft();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, DisplayUtils.dipToPixels(getContext(), 10));
        // Switching to the fully rounded background at the start matches the look convert gives to
        // already followed authors.
        videoView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_corners_50_all));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                videoView.layout(left - value, videoView.getTop(), videoView.getRight(), videoView.getBottom());
            }
        });

        // Both animators share the set's 300 ms linear timing and start together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300).setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(animator, valueAnimator);
        animatorSet.start();
    }
}
