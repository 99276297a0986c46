/*
 * Shows a bottom sheet of tool buttons in a single-row grid, where the constructor picks which
 * tools appear from the audience value and the host, seat and admin flags. Each ToolItem carries a
 * stable id, one of the *_INDEX constants, which the view holder stores on bind, so clicks are
 * handled by that id and not by list position. Toggle state for voice, video, ear monitoring and
 * open lives in this view. The public setters update it from outside and rebind every row, while
 * icon clicks flip it locally before handleItemClicked reports the new value to the listener.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.vicq.R;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.ArrayList;
import java.util.List;

public class LiveToolView extends AbstractActionSheet {
    public interface LiveToolViewListener extends AbsActionSheetListener {
        void onMusicClicked();
        void onEditClicked();
        void onBeautyClicked();
        void onSpeakerClicked(boolean isMuted);
        void onRotateClicked();
        void onVideoClicked(boolean isMuted);
        boolean onEarMonitoringClicked(boolean inEarMonitoring);
        void onOpenClicked(boolean isOpen);
    }

    /**
     * Pairs a tool id with its icon and label resources; the id, not the item's place in mItems,
     * decides how a click is handled.
     */
    static class ToolItem {
        int itemId;
        int iconRes;
        int titleRes;

        public ToolItem(int id, int iconResId, int titleId) {
            this.itemId = id;
            this.iconRes = iconResId;
            this.titleRes = titleId;
        }
    }

    /**
     * These are item ids, not list positions: for audience 1 with isHost true the list is SPEAKER,
     * MUSIC, EDIT, OPEN, so position 0 holds id 1 and position 3 holds id 8.
     */
    private static final int BEAUTY_INDEX = 0;
    private static final int SPEAKER_INDEX = 1;
    private static final int ROTATE_INDEX = 2;
    private static final int VIDEO_INDEX = 3;
    private static final int EAR_MONITOR = 4;
    private static final int SETTING_INDEX = 5;
    private static final int MUSIC_INDEX = 6;
    private static final int EDIT_INDEX = 7;
    private static final int OPEN_INDEX = 8;

    private LiveToolViewListener mListener;
    private RecyclerView mRecycler;
    private List<ToolItem> mItems = new ArrayList<>();
    private int mItemPadding;
    /**
     * mMutedByOwner blocks local voice toggling and makes the speaker row unclickable while it is
     * true.
     */
    private boolean mMuteVideo, mMutedByOwner;
    private boolean mMuteVoice;
    private boolean mEarMonitoring;
    private boolean mIsOpen;

    public LiveToolView(Context context, int audience,boolean isHost, boolean isSeated,boolean isAdmin) {
        super(context);

        // When audience is 2, a host gets beauty, speaker, rotate and music, and a host or admin
        // also gets edit. When audience is 1, speaker needs host or seated, music needs host, and
        // edit plus open need host or admin. Any other audience value leaves the list empty. The
        // order of the adds is the display order.
        if (audience == 2) {
            if (isHost){
                mItems.add(new ToolItem(BEAUTY_INDEX, R.drawable.icon_beauty, R.string.party_tool_beauty));
                mItems.add(new ToolItem(SPEAKER_INDEX, R.drawable.action_sheet_tool_speaker, R.string.party_tool_speaker));
                mItems.add(new ToolItem(ROTATE_INDEX, R.drawable.icon_rotate, R.string.party_tool_rotate));
                mItems.add(new ToolItem(MUSIC_INDEX, R.drawable.icon_action_sheet_music, R.string.party_tool_music));
            }
            if (isHost ||  isAdmin){
                mItems.add(new ToolItem(EDIT_INDEX, R.drawable.live_bottom_btn_chat, R.string.party_tool_edit));
            }
        } else if (audience == 1) {
            if (isHost || isSeated) {
                mItems.add(new ToolItem(SPEAKER_INDEX, R.drawable.action_sheet_tool_speaker, R.string.party_tool_speaker));
            }
            if (isHost) {
                mItems.add(new ToolItem(MUSIC_INDEX, R.drawable.icon_action_sheet_music, R.string.party_tool_music));
            }

            if (isHost ||  isAdmin){
                mItems.add(new ToolItem(EDIT_INDEX, R.drawable.live_bottom_btn_chat, R.string.party_tool_edit));
                mItems.add(new ToolItem(OPEN_INDEX, R.drawable.action_sheet_tool_open, R.string.party_tool_open));
            }
        }

        // Used by ToolItemSpacingDecoration as the top and bottom offset of every item.
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

        LayoutInflater.from(getContext()).inflate(R.layout.action_tool, this, true);

        mRecycler = findViewById(R.id.live_room_action_sheet_tool_recycler);
        // One span per item puts every tool in one row. GridLayoutManager needs a span count of at
        // least one, so an empty list still uses one span.
        mRecycler.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, mItems.size())));
        mRecycler.setAdapter(new ToolItemAdapter());
        mRecycler.addItemDecoration(new ToolItemSpacingDecoration());
    }

    /**
     * position is the item id stored by ToolItemViewHolder.bind. For video, speaker and open the
     * holder has already flipped the flag, so the listener receives the new state: with mMuteVoice
     * false, a tap sets it true and calls onSpeakerClicked(true). Without a listener nothing is
     * reported, but those flags have still been flipped.
     */
    private void handleItemClicked(View itemView, int position) {
        if (mListener == null) {
            return;
        }

        switch (position) {
            case MUSIC_INDEX:
                mListener.onMusicClicked();
                break;
            case BEAUTY_INDEX:
                mListener.onBeautyClicked();
                break;
            case ROTATE_INDEX:
                mListener.onRotateClicked();
                break;
            case VIDEO_INDEX:
                mListener.onVideoClicked(mMuteVideo);
                break;
            case SPEAKER_INDEX:
                mListener.onSpeakerClicked(mMuteVoice);
                break;
            case EAR_MONITOR:
                // Ear monitoring asks first: the listener gets the requested state, and the flag
                // and row highlight change only if it returns true.
                if (mListener.onEarMonitoringClicked(!mEarMonitoring)) {
                    mEarMonitoring = !mEarMonitoring;
                    itemView.setActivated(mEarMonitoring);
                }
                break;
            case EDIT_INDEX:
                mListener.onEditClicked();
                break;
            case OPEN_INDEX:
                mListener.onOpenClicked(mIsOpen);
                break;
        }
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // A listener of any other type is ignored and the previous listener stays.
        if (listener instanceof LiveToolViewListener) {
            mListener = (LiveToolViewListener) listener;
        }
    }

    public void setAudioMuted(boolean mute, boolean isMutedByOwner) {
        mMuteVoice = mute;
        mMutedByOwner = isMutedByOwner;

        // Rebinds every row so the speaker row's activated and clickable states follow the new
        // values; the other setters below rely on the same rebind.
        mRecycler.getAdapter().notifyDataSetChanged();
    }

    public void setEnableInEarMonitoring(boolean enabled) {
        mEarMonitoring = enabled;

        mRecycler.getAdapter().notifyDataSetChanged();
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;

        mRecycler.getAdapter().notifyDataSetChanged();
    }

    public void setVideoMuted(boolean mute) {
        mMuteVideo = mute;

        mRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Raw adapter type, so onBindViewHolder casts each holder to ToolItemViewHolder.
     */
    private class ToolItemAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ToolItemViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.action_tool_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ToolItemViewHolder holder = (ToolItemViewHolder) viewHolder;

            // An out-of-range position only logs, and the holder keeps whatever it showed before.
            if (i >= mItems.size()) {
                Log.w("xdf", "invalid position");
                return;
            }

            ToolItem item = mItems.get(i);
            // Storing the id here is what lets the click listener dispatch correctly after the
            // holder is recycled for another tool.
            holder.bind(item.itemId);
            holder.nameView.setText(item.titleRes);
            holder.iconView.setImageResource(item.iconRes);

            /** process mute items */
            if (item.itemId == VIDEO_INDEX) {
                // Activated means unmuted, so a muted video shows the row as inactive.
                viewHolder.itemView.setActivated(!mMuteVideo);

            } else if (item.itemId == SPEAKER_INDEX) {
                viewHolder.itemView.setActivated(!mMuteVoice);
                // The icon carries its own click listener, which checks mMutedByOwner itself
                // before toggling the voice flag.
                viewHolder.itemView.setClickable(!mMutedByOwner);

            } else if (item.itemId == EAR_MONITOR) {
                viewHolder.itemView.setActivated(mEarMonitoring);

            } else if (item.itemId == OPEN_INDEX) {
                viewHolder.itemView.setActivated(mIsOpen);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private class ToolItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        AppCompatImageView iconView;

        int position;

        ToolItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.live_room_action_sheet_tool_item_name);
            iconView = itemView.findViewById(R.id.live_room_action_sheet_tool_item_icon);
            // The listener is created once per holder but reads position at click time, so it
            // follows whichever tool was bound last.
            iconView.setOnClickListener(v -> {
                if (position == VIDEO_INDEX) {
                    mMuteVideo = !mMuteVideo;
                    itemView.setActivated(!mMuteVideo);
                } else if (position == SPEAKER_INDEX) {
                    // When muted by the owner the voice flag stays as it is, yet handleItemClicked
                    // below still reports the unchanged value.
                    if (!mMutedByOwner) {
                        mMuteVoice = !mMuteVoice;
                        itemView.setActivated(!mMuteVoice);
                        itemView.setClickable(!mMutedByOwner);
                    }
                    Log.d("xdf","xdf become itemView muted by owner" +mMutedByOwner);
                }else if (position == OPEN_INDEX) {
                    mIsOpen = !mIsOpen;
                    itemView.setActivated(mIsOpen);
                }
                handleItemClicked(v, position);
            });
        }

        void bind(int index) {
            position = index;
        }
    }

    private class ToolItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
             // Only vertical spacing is added; horizontal space comes from the grid's equal spans.
             outRect.top = mItemPadding;
             outRect.bottom = mItemPadding;
        }
    }
}
