package com.lanlarex.qy.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.msg.activity.ContactListActivity;
import com.lanlarex.qy.msg.activity.OfficialMsgActivity;
import com.lanlarex.qy.msg.adapter.MsgTopAdapter;
import com.lanlarex.qy.msg.reminder.ReminderManager;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseLiveFragment;
import im.ImUserCache;

/**
 * The message tab: the top row, the entries of official messages and contacts, and the recent chats with their last
 * message and unread count (pinned chats first). A tap opens the chat, a long press offers to remove it.
 */
public class MsgFragment extends BaseLiveFragment {
    private final List<RecentContact> recents = new ArrayList<>();
    private final RecentAdapter recentAdapter = new RecentAdapter();
    private MsgTopAdapter topAdapter;
    private TextView emptyView;

    private final Observer<List<RecentContact>> recentObserver = changed -> refreshAdapter();

    public static MsgFragment newInstance() {
        return new MsgFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_msg, container, false);
        RecyclerView top = root.findViewById(R.id.msg_top_list);
        top.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        topAdapter = new MsgTopAdapter(new ArrayList<>());
        top.setAdapter(topAdapter);
        topAdapter.loadTopUsers(null);
        RecyclerView list = root.findViewById(R.id.msg_recent_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(recentAdapter);
        emptyView = root.findViewById(R.id.msg_recent_empty);
        root.findViewById(R.id.msg_official_entry).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), OfficialMsgActivity.class)));
        root.findViewById(R.id.msg_contacts_entry).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ContactListActivity.class)));
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }

    /** Reads the recent chats again and updates the list and the tab badge. */
    public void refreshAdapter() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                recents.clear();
                int unread = 0;
                if (result != null) {
                    for (RecentContact r : result) {
                        if (r.getSessionType() != SessionTypeEnum.P2P) {
                            continue;
                        }
                        if (ImUserCache.getInstance().isUp(r.getContactId())) {
                            recents.add(0, r);
                        } else {
                            recents.add(r);
                        }
                        if (!"911".equals(r.getFromAccount())) {
                            unread += r.getUnreadCount();
                        }
                    }
                }
                SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unread);
                ReminderManager.getInstance().setDefaultUnread(unread);
                recentAdapter.notifyDataSetChanged();
                if (emptyView != null) {
                    emptyView.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private static String summary(RecentContact r) {
        if (r.getMsgType() == MsgTypeEnum.text) {
            return r.getContent();
        }
        if (r.getMsgType() == MsgTypeEnum.audio) {
            return NIMClient.getStrings().status_bar_audio_message;
        }
        if (r.getContent() != null) {
            return r.getContent();
        }
        return MessageContentHelper.getTipsContent(1);
    }

    private void showItemMenu(View anchor, RecentContact contact) {
        RecentConstactsItemLongClickPopuWindow popup = new RecentConstactsItemLongClickPopuWindow(
                anchor.getContext(), RecentConstactsItemLongClickPopuWindow.FROM_SESSION_CHAT_LIST, 0);
        popup.onPopuItemclickListener = position -> {
            if (position == RecentConstactsItemLongClickPopuWindow.CLEAR_CURRENT_ITEM) {
                NIMClient.getService(MsgService.class).deleteRecentContact2(contact.getContactId(), contact.getSessionType());
                refreshAdapter();
            }
        };
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private final class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.Holder> {
        final class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView content;
            final TextView time;
            final TextView unread;

            Holder(View v) {
                super(v);
                name = v.findViewById(R.id.recent_item_name);
                content = v.findViewById(R.id.recent_item_content);
                time = v.findViewById(R.id.recent_item_time);
                unread = v.findViewById(R.id.recent_item_unread);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder h, int position) {
            RecentContact r = recents.get(position);
            String name = UserInfoHelper.getUserDisplayName(r.getContactId());
            UserInfoHelper.fetchUserInfo(r.getContactId(), this::notifyDataSetChanged);
            h.name.setText(name);
            h.content.setText(summary(r));
            h.time.setText(r.getTime() > 0 ? TimeUtil.getTimeShowString2(r.getTime()) : "");
            h.unread.setVisibility(r.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            h.unread.setText(r.getUnreadCount() > 99 ? "99+" : String.valueOf(r.getUnreadCount()));
            h.itemView.setOnClickListener(v -> SessionHelper.startP2PChat(v.getContext(), r.getContactId(), null, name));
            h.itemView.setOnLongClickListener(v -> {
                showItemMenu(v, r);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return recents.size();
        }
    }
}
