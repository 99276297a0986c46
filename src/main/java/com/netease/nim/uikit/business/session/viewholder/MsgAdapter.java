/*
 * Holds the chat's messages and shows each one through a row object picked from its
 * ClubMsgTypeEnum value. getItemViewType passes the enum ordinal, and onCreateViewHolder turns it
 * back into the enum to build the matching row. onBindViewHolder then binds the message, deciding
 * whether the time header is shown. Clicks, long clicks and avatar lookups are passed to the
 * listener and provider set from outside.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderAVChatCustom;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderBQMMValneZo;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderDefCustom;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderDynamicComment;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderDynamicGift;
import com.lanlarex.qy.msg.session.viewholder.MsgViewHolderGift;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/** The chat's message list: picks the row kind from the message type and binds the rows. */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {
    /**
     * 300000 ms, the five-minute gap after which a message shows its time again.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    public interface EventListener {
        void onItemClick(IMMessage message);

        boolean onViewHolderLongClick(View view, IMMessage message);

        void onAVChatItemClick(AgoraAVChatType type);
    }

    public interface AvatarProvider {
        /** The avatar URL of {@code account}, or of the user when null. */
        String getAvatar(String account);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        /**
         * Created together with its view in onCreateViewHolder and reused for every message bound
         * to this holder.
         */
        final MsgViewHolderBase row;

        Holder(View itemView, MsgViewHolderBase row) {
            super(itemView);
            this.row = row;
        }
    }

    private final List<IMMessage> messages = new ArrayList<>();
    private EventListener eventListener;
    private AvatarProvider avatarProvider;

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public void setAvatarProvider(AvatarProvider provider) {
        this.avatarProvider = provider;
    }

    String getAvatar(String account) {
        // Without a provider every avatar lookup gives null, and rows then load no image.
        return avatarProvider == null ? null : avatarProvider.getAvatar(account);
    }

    public List<IMMessage> getData() {
        return messages;
    }

    /** Adds messages at the end (older ones first when {@code front}), skipping ones already shown. */
    public void addMessages(List<IMMessage> list, boolean front) {
        List<IMMessage> fresh = new ArrayList<>();
        for (IMMessage m : list) {
            boolean known = false;
            for (IMMessage old : messages) {
                // A message counts as already shown when isTheSame matches and the direction is
                // the same; each incoming message is checked against the stored list only.
                if (old.isTheSame(m) && old.getDirect() == m.getDirect()) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                fresh.add(m);
            }
        }
        if (front) {
            // Inserting the batch at index 0 keeps its internal order ahead of the existing
            // messages.
            messages.addAll(0, fresh);
        } else {
            messages.addAll(fresh);
        }
        notifyDataSetChanged();
    }

    public void remove(IMMessage message) {
        messages.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal works as the view type only because onCreateViewHolder reverses it with
        // values()[viewType].
        return ClubMsgTypeEnum.getClubMsgTypeEnum(messages.get(position)).ordinal();
    }

    private static MsgViewHolderBase rowFor(ClubMsgTypeEnum type) {
        switch (type) {
            case text:
                return new MsgViewHolderText();
            case custom_gift:
                return new MsgViewHolderGift();
            case custom_dynamic_gift:
                return new MsgViewHolderDynamicGift();
            case custom_dynamic_comment:
                return new MsgViewHolderDynamicComment();
            case custom_bqmm_big_face:
                return new MsgViewHolderBQMMValneZo();
            case avchat_audio:
            case avchat_video:
                return new MsgViewHolderAVChatCustom();
            // Any type without its own case, such as one added to the enum later, falls back to
            // the default custom row.
            default:
                return new MsgViewHolderDefCustom();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MsgViewHolderBase row = rowFor(ClubMsgTypeEnum.values()[viewType]);
        return new Holder(row.create(parent, this), row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IMMessage m = messages.get(position);
        // The first row always shows its time; a later row shows it only when it is more than
        // TIME_GAP newer than the row above. For example, gaps of 300001 ms show the time, and
        // gaps of 300000 ms do not.
        boolean showTime = position == 0 || m.getTime() - messages.get(position - 1).getTime() > TIME_GAP;
        holder.row.bind(m, showTime);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
