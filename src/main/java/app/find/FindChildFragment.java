/*
 * Shows a pull-to-refresh, paged list of recommended users for the "sid" passed through
 * newInstance. A refresh sets page to 1, drops the banner row and requests the banner, and the
 * list is requested only after the banner answers, so page 1 can start with a banner row.
 * Load-more raises page and requests the list directly. The items list is the adapter's own data,
 * so each change is followed by notifyDataSetChanged. Taps either check a live room's password
 * through IsPwdRoomCallback and PasswordSubmitListener, which call back into joinRoomWithPassword,
 * or open a profile, start a call, or send a greeting that may lead to a typed message.
 */
package app.find;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.scrollview.SmoothLinearLayoutManager;
import com.lanlarex.qy.bean.IsPwdRoomResponse;
import com.lanlarex.qy.bean.MassBean;
import com.lanlarex.qy.bean.RecommendUser;
import com.lanlarex.qy.bean.http.BannerResponse;
import com.lanlarex.qy.bean.http.MatchCountryResponse;
import com.lanlarex.qy.common.constant.AppConstants;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.find.activity.SearchUserActivity;
import com.lanlarex.qy.find.adapter.FindChildAdapter;
import com.lanlarex.qy.find.view.FindPopupListener;
import com.lanlarex.qy.find.view.HiMessageDialog;
import com.lanlarex.qy.find.view.TipDialog;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.me.activity.UserInfoActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.view.HeadMatchView;

import io.agora.vlive.protocol.model.model.RoomInfo;

import refresh.RefreshHelper;

import session.UserSession;

import base.BaseFragment;

import analytics.Analytics;

import call.AudioCallMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindChildFragment extends BaseFragment implements View.OnClickListener, com.chad.library.adapter.base.listener.OnItemChildClickListener {
    /**
     * Filter read from the "sid" argument in onViewCreated and sent with every list request; it
     * stays null when the fragment has no arguments.
     */
    private String sid;
    /**
     * One-based page of the list; load-more raises it before the request, and failed or rejected
     * later pages lower it again so the next load-more asks for the same page.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter in initViews, so it is changed in place and
     * never replaced.
     */
    private List items = new ArrayList<>();
    private FindChildAdapter adapter;
    private RecyclerView recyclerView = null;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set in onViewCreated before initViews, which needs it for the layout manager; clicks
     * dereference it later.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by either outcome of the list request, so onVisible auto-refreshes only until the first
     * answer, even a failed one.
     */
    private boolean hasLoaded;
    /**
     * Banner row built only when the banner request returns result 1; it is set to null at the
     * start of each refresh, so a failed banner leaves page 1 without it.
     */
    private RecommendUser headerItem;

    @Override
    public View getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onVisible() {
        // Both flags must hold: refreshLayout exists only after the view is created, and the first
        // fetch waits until the fragment is shown.
        if (isViewCreated && isShowing) {
            if (!hasLoaded) //首次加载
            {
                RefreshHelper.autoRefresh(refreshLayout);
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Scrolls first so the refresh indicator at the top is in view while page 1 reloads.
            RefreshHelper.refreshNow(refreshLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search button is registered with this listener, in initViews.
        switch (view.getId()) {
            case R.id.home_top_search:
                Intent intent = new Intent(activityRef.get(), SearchUserActivity.class);
                activityRef.get().startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_child, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isShowing is updated before onHide or onShow run, so code they reach sees the new state.
        if (hidden == true) {
            isShowing = false;
            onHide();
        } else {
            isShowing = true;
            onShow();
        }
    }

    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {//设置recyclerItem 子View 点击事件
        // The position can be stale if a refresh replaced the list after the row was drawn.
        if (adapter.getData() == null || adapter.getData().size() <= position) {
            return;
        }
        // The cast expects every entry, the banner row included, to be a RecommendUser.
        final RecommendUser item = (RecommendUser) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.fragment_find_item_appface:
                if (item.isLive()) {
                    checkRoomPassword(item.getRoom());
                } else {
                    // A uid that is not a number, or null, falls back to 0; for example "abc"
                    // reaches openUserInfo as 0.
                    int uid = 0;
                    try {
                        uid = Integer.valueOf(item.getUid());
                    } catch (Exception e) {
                    }
                    AppConstants.UserInfoTrackingType from = AppConstants.UserInfoTrackingType.RECOMMEND;
                    // The event value joins the signed-in user's uid, "_track_" and the tracking
                    // type value.
                    Analytics.logEvent("analy_find_check_uinfo", (UserSession.getInstance().getUid()) + "_track_" + from.getValue());
                    AppRouter.openUserInfo(activityRef.get(), uid, item.getAppface(), from);
                }
                break;
            case R.id.iv_onekey_send: //发送一键招呼
                sendHiMessage(item.getUid(), item.getNickname(), position, adapter);
                break;
            case R.id.coupon_layout:
            {
                // UserInfoActivity.headUrl is static, so it is reset to "" when the user has no
                // honour head, otherwise an earlier user's head would carry over.
                if (item.getHonour() != null && !TextUtils.isEmpty(item.getHonour().getHead())) {
                    UserInfoActivity.headUrl = item.getHonour().getHead();
                } else {
                    UserInfoActivity.headUrl = "";
                }
                Analytics.logEvent("analy_chart_video", UserSession.getInstance().getUid() + "_track_" + AppConstants.UserInfoTrackingType.VIDEOBTN.getValue());
                // The flag goes to AudioCallMode, and the chat type follows the same field: 0
                // starts VIDEO, any other value starts AUDIO.
                AudioCallMode.setOnlyVideo(item.getOnlyVideo() == 1);
                if (item.getOnlyVideo() == 0) {
                    SessionHelper.startP2PChatWithAVType(getActivity(), "" + item.getUid(), null, item.getNickname(), AgoraAVChatType.VIDEO);
                } else {
                    SessionHelper.startP2PChatWithAVType(getActivity(), "" + item.getUid(), null, item.getNickname(), AgoraAVChatType.AUDIO);
                }
            }
            break;
            case R.id.chat_along: {
                // Unlike the face tap, this case does not check isLive before asking about the
                // room.
                RoomInfo room = item.getRoom();
                checkRoomPassword(room);
            }
            break;
        }
    }

    /**
     * Asks the server whether the room needs a password; IsPwdRoomCallback then either prompts for
     * one or opens the room. The room must not be null, as its roomId is read at once.
     */
    private void checkRoomPassword(RoomInfo room) {
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("roomId", room.roomId);

        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/live/party/isPwdRoom");

        HttpRestClient.postDefault(url, requestParams, new IsPwdRoomCallback(this,IsPwdRoomResponse.class, room));
    }

    /**
     * Package-private so PasswordSubmitListener can call it after the dialog is submitted. Result
     * 1 opens the live room as a non-owner; any other result shows the server message when there
     * is one.
     */
    void joinRoomWithPassword(final RoomInfo room, String password) {
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("roomId", room.roomId);
        params.put("pwd", password);

        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/live/party/checkPwd");

        HttpRestClient.postDefault(url, requestParams, new TypedJsonResponseHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse t) {
                // A missing response is handled like a wrong password, but with no message.
                if(t == null || t.getResult() != 1){
                    // wrong password
                    if(t != null && !TextUtils.isEmpty(t.getMsg())){
                        CommonUtils.showMessage(t.getMsg());
                    }
                    return;
                }
                // correct password
                Intent intent = new Intent(getActivity(), LiveRoomActivity.class);
                intent.putExtra("is-room-owner", false); // I am not the owner.
                intent.putExtra("room-name", room.roomName);
                intent.putExtra("room-id", room.roomId);
                intent.putExtra("room-type", room.type);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken before initViews, which builds the layout manager from it.
        activityRef = new WeakReference<>(getActivity());

        initViews(view);

        // Set only after initViews, so onVisible never runs while refreshLayout is still null.
        isViewCreated = true;

        Bundle bundle = getArguments();
        // Without arguments sid is never read and the first load is not started here.
        if (bundle != null) {
            sid = bundle.getString("sid");
            if (isShowing) {
                onVisible();
            }
        }
    }

    /**
     * Fetches the banner tabs and then, on every path, calls loadRecommendList with page already
     * set to 1 by the refresh listener.
     */
    private void loadBanner() {
        HashMap<String, String> params = CommonUtils.createParams();

        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/dialog/banner");

        HttpRestClient.postDefault(url, requestParams, new FlexibleJsonResponseHandler(BannerResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                BannerResponse response = (BannerResponse) httpBaseResponse;
                if (response.getResult() == 1) {
                    headerItem = new RecommendUser();
                    headerItem.setTabs(response.getData());
                    // Item type 1 marks this row as the banner for the adapter, apart from the
                    // user rows.
                    headerItem.setItemType(1);
                    // The list is requested after the banner answers. A banner error or
                    // failure still requests the list, only without the banner row.
                    loadRecommendList();
                } else {
                    CommonUtils.showMessage(httpBaseResponse.getMsg());
                    loadRecommendList();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showMessageRes(R.string.fail_to_net);
                loadRecommendList();
            }
        });
    }

    /**
     * Requests one page of users for sid; the callbacks close the refresh or load-more indicator
     * by page and, for page 1, rebuild items.
     */
    private void loadRecommendList() {
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("page", page + "");
        params.put("sid", sid);

        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/v1-1/match/country");

        HttpRestClient.postDefault(url, requestParams, new FlexibleJsonResponseHandler(MatchCountryResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                // Marked loaded even on failure, so onVisible will not retry on its own.
                hasLoaded = true;
                CommonUtils.showMessageRes(R.string.fail_to_net);
                // Page 1 came from a refresh, later pages from load-more; for example a failed
                // page 3 closes load-more and sets page back to 2, so the next load-more asks for
                // 3 again.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    page -= 1;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                hasLoaded = true;
                // The indicator is closed before the result is checked, so a rejected result also
                // stops the spinner.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                MatchCountryResponse response = (MatchCountryResponse) baseResponse;
                if (baseResponse.getResult() == 1) {
                    // Page 1 replaces the whole list and puts the banner row, when present, first.
                    if (page == 1) {
                        items.clear();
                        if (headerItem != null)
                            items.add(headerItem);
                    }
                    if (response.getData() != null) {
                        if (page > 1) {
                            // Fewer than 10 users marks the end, then resets it so the footer can
                            // be pulled again; for example 7 users on page 2 gives both calls.
                            if (response.getData().size() < 10) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                refreshLayout.resetNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        items.addAll(response.getData());
                    } else {
                        // No data at all on a successful answer is treated as the end of the list.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        refreshLayout.resetNoMoreData();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showMessage(baseResponse.getMsg());
                    // Only later pages are rolled back; page 1 stays 1 for the next refresh.
                    if (page > 1) {
                        page -= 1;
                    }
                }
            }
        });
    }

    private void initViews(View view) {
        HeadMatchView headMatchView = new HeadMatchView(getContext());
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout ljRefreshLayout) {
                // Resetting page and header here makes the banner callback fetch page 1 and build
                // a fresh banner row.
                page = 1;
                headerItem = null;
                loadBanner();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout ljRefreshLayout) {
                // Raised before the request; the list callbacks lower it again if that page fails.
                page += 1;
                loadRecommendList();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(activityRef.get()));
        adapter = new FindChildAdapter(items);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same stale-position guard as onItemChildClick, for taps on the row itself.
                if (adapter.getData().size() <= position) {
                    return;
                }
                final RecommendUser item = (RecommendUser) adapter.getData().get(position);
                if (item.isLive()) {
                    RoomInfo roomInfo = item.getRoom();
                    checkRoomPassword(roomInfo);
                } else {
                    int uid = 0;
                    try {
                        uid = Integer.valueOf(item.getUid());
                    } catch (Exception e) {
                    }
                    AppConstants.UserInfoTrackingType from = AppConstants.UserInfoTrackingType.RECOMMEND;
                    Analytics.logEvent("analy_find_check_uinfo", (UserSession.getInstance().getUid()) + "_track_" + from.getValue());
                    AppRouter.openUserInfo(activityRef.get(), uid, item.getAppface(), from);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.home_top_search).setOnClickListener(this);
    }

    /**
     * Sends a typed message chosen in HiMessageDialog; result 1 marks the row as talked, any other
     * result shows the server message.
     */
    private void sendChatMessage(String tuid, final int position, String msg) {
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("tuid", tuid);
        params.put("msg", msg);

        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/message/chat");

        HttpRestClient.postDefault(url, requestParams, new FlexibleJsonResponseHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showMessageRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    markTalked(position);
                } else {
                    Toast.makeText(getActivity(), baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The "sid" argument is read back in onViewCreated.
     */
    public static FindChildFragment newInstance(String sid) {
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        FindChildFragment fragment = new FindChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends a one-tap greeting. Result 1 marks the row and confirms, -6 opens HiMessageDialog to
     * type a message that goes through sendChatMessage, -7 shows the server message in a
     * TipDialog, and anything else shows it as a toast.
     */
    private void sendHiMessage(final String tuid, final String nickname, final int position, final BaseQuickAdapter adapter) {
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("tuid", tuid);
        RequestParams requestParams = new RequestParams(params);
        String url = ApiUrls.getUrl("/message/sendHiTmp");

        HttpRestClient.postDefault(url, requestParams, new FlexibleJsonResponseHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showMessageRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    markTalked(position);
                    // The name reads with a string of its own; find_chat_send is the buttons' label.
                    Toast.makeText(getActivity(), nickname + getText(R.string.find_chat_sent), Toast.LENGTH_SHORT).show();
                } else if (baseResponse.getResult() == -6) {
                    final HiMessageDialog dialog = new HiMessageDialog();
                    // The dialog is shown first and then given the row position and target uid,
                    // which its send callback hands back to sendChatMessage.
                    dialog.show(getChildFragmentManager(), "find");
                    dialog.setPosition(position);
                    dialog.setTargetUid(tuid);
                    dialog.setOnSendListener(new FindPopupListener() {
                        @Override
                        public void onSend(int i, String msg, String tuid) {
                            sendChatMessage(tuid, i, msg);
                        }
                    });
                } else if (baseResponse.getResult() == -7) {
                    TipDialog.Companion.newInstance(baseResponse.getMsg()).show(getChildFragmentManager(), "find");
                } else {
                    Toast.makeText(getActivity(), baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets isTalked to "1" on the item at the clicked position and redraws; a null adapter makes
     * it do nothing.
     */
    private void markTalked(int position) {
        RecommendUser item;
        if (adapter != null) {
            item = (RecommendUser) adapter.getItem(position);
            item.setIsTalked("1");
            adapter.notifyDataSetChanged();
        }
    }
}
