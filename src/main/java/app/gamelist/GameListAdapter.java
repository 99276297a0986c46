/*
 * Shows a RecyclerView list that mixes String section titles with GameInfo entries. Each entry's
 * layout and card color depend on its type and on where it sits relative to two boundary indexes.
 * setItems copies the list and refreshes, getItemViewType maps each position to a type,
 * onCreateViewHolder inflates a layout per type, and onBindViewHolder fills in titles, icons,
 * names and colors. The boundary setters only store an index and trigger no refresh, so they take
 * effect on the next bind, for example after a following setItems. Taps reach the context only if
 * it implements OnGameClickListener.
 */
package app.gamelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    public static interface OnGameClickListener {
        public void onGameClick(GameInfo gameInfo);
    }

    private Context context;

    private OnGameClickListener listener;
    /**
     * Holds String headers and GameInfo entries side by side. onBindViewHolder casts each entry by
     * holder type, so a header must be a String and every other entry a GameInfo.
     */
    private List items = new ArrayList<>();
    /**
     * Both boundaries use -1 for unset; a position at or after a set boundary belongs to that
     * group.
     */
    private int newGameStart = -1;
    private int hotGameStart = -1;

    public GameListAdapter(Context context) {
        this.context = context;

        // When the context does not implement the interface, taps do nothing.
        if (context instanceof OnGameClickListener) {
            listener = (OnGameClickListener) context;
        }
    }

    public void setNewGameStart(int position) {
        this.newGameStart = position;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list need
     * another call; passing null clears the adapter.
     */
    public void setItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setHotGameStart(int position) {
        this.hotGameStart = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so newGameStart wins over hotGameStart. With hotGameStart
        // 5 and newGameStart 10, a String anywhere gives 0, position 12 gives 3, position 7 gives
        // 2 and position 3 gives 1.
        if (items.get(position) instanceof String) {
            return 0;
        }
        if (newGameStart != -1 && position >= newGameStart) {
            return 3;
        }
        if (hotGameStart != -1 && position >= hotGameStart) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionHeaderHolder) {
            String title = (String) items.get(position);
            ((SectionHeaderHolder) holder).titleView.setText(title);
        } else if (holder instanceof GameViewHolder) {
            GameInfo gameInfo = (GameInfo) items.get(position);
            GameViewHolder gameViewHolder = (GameViewHolder) holder;
            if (gameInfo != null) {
                gameViewHolder.setPosition(position);

                CardView view = (CardView) gameViewHolder.itemView.findViewById(R.id.game_card_view);
                // With hotGameStart 5 and newGameStart 10, position 3 gets recent_game_background,
                // while positions 7 and 12 get new_game_background. When newGameStart is -1, every
                // card gets new_game_background.
                if (newGameStart != -1 && position < newGameStart) {
                    if (hotGameStart != -1 && position >= hotGameStart) {
                        view.setCardBackgroundColor(context.getResources().getColor(R.color.new_game_background));
                    } else {
                        view.setCardBackgroundColor(context.getResources().getColor(R.color.recent_game_background));
                    }
                } else {
                    view.setCardBackgroundColor(context.getResources().getColor(R.color.new_game_background));
                }
                // A non-empty icon URL wins over iconResId; in the same way, a non-empty name wins
                // over titleResId below.
                if (!StringUtil.isEmpty(gameInfo.icon)) {
                    gameViewHolder.iconView.loadAvatar(gameInfo.icon);
                } else {
                    gameViewHolder.iconView.setImageResource(gameInfo.iconResId);
                }
                if (!StringUtil.isEmpty(gameInfo.name)) {
                    gameViewHolder.nameView.setText(gameInfo.name);
                } else {
                    gameViewHolder.nameView.setText(gameInfo.titleResId);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 share one layout; type 1 and any other value fall through to the
        // fullscreen layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_game_section_header, parent,
                false);
            return new SectionHeaderHolder(view);
        } else if (viewType == 2 || viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_new_game, parent,
                false);
            return new GameViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fullscreen_game, parent,
                false);
            return new GameViewHolder(view);
        }
    }

    public static class SectionHeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);

            // The header layout's root view must itself be a TextView, or this cast fails.
            titleView = (TextView) itemView;
        }
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {

        HeadImageView iconView;
        AppCompatTextView nameView;
        int position;

        public GameViewHolder(View itemView) {
            super(itemView);

            iconView = (HeadImageView) itemView.findViewById(R.id.game_icon);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.game_name);

            itemView.setOnClickListener(v -> {
                // The adapter position is read when the tap happens. The range check drops
                // NO_POSITION (-1) and any index past the end of the list, and header entries are
                // ignored.
                if (listener != null && getAdapterPosition() >= 0 && getAdapterPosition() < items.size()) {
                    Object data = items.get(getAdapterPosition());
                    if (data instanceof GameInfo) {
                        listener.onGameClick((GameInfo) data);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
