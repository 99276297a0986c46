/*
 * A bottom action sheet that lists games in titled sections, each section being a 4-column grid
 * nested inside a vertical list. buildSections chooses the sections from GameInfo's static lists:
 * in party mode only the full list, otherwise recent, new and hot, leaving out any list that is
 * empty. The outer SectionAdapter binds each section and creates one inner ToolAdapter grid per
 * row view, and item taps go to the optional GameListViewListener. A footer link opens the
 * full-screen game list, and is hidden in party mode.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.game.activity.FullScreenGameListActivity;
import com.lanlarex.qy.live.view.adapter.ToolAdapter;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.ArrayList;
import java.util.List;

public class GameListView extends AbstractActionSheet {
    public interface GameListViewListener extends AbsActionSheetListener {
        void onGameClicked(GameInfo info);
    }

    private RecyclerView mRecycler;
    private GameListViewListener mListener;
    private TextView mMoreGamesButton;
    /**
     * Set before init runs; it chooses both the sections and the party-mode labels.
     */
    private boolean mShowPartyGameOnly;
    private int mItemPadding;
    private int mGameItemSpacing;
    /**
     * Used by the grid layout manager and by GridSpacingDecoration to compute each item's column.
     */
    private static final int GRID_SPAN = 4;

    public GameListView(Context context) {
        this(context, false);
    }

    public GameListView(Context context, boolean partyGameOnly) {
        super(context);

        mShowPartyGameOnly = partyGameOnly;
        init();
    }

    /**
     * One row of the outer list: a resolved title string plus the games shown in that row's grid.
     */
    private static class SectionData {
        String title;
        List<GameInfo> games;
    }

    /**
     * Null or empty lists are skipped, so no section ever shows just a heading.
     */
    private void addSection(List<SectionData> sections, int titleResId, List<GameInfo> games) {
        if (games == null || games.isEmpty()) {
            return;
        }

        SectionData section = new SectionData();
        section.title = getContext().getString(titleResId);
        section.games = games;
        sections.add(section);
    }

    /**
     * Sections keep the order in which they are added. If none are found, the full game list is
     * tried once as a "hot" section; in party mode that list was already tried, so the result can
     * stay empty.
     */
    private List<SectionData> buildSections() {
        List<SectionData> sections = new ArrayList<>();
        if (mShowPartyGameOnly) {
            Log.d("All Games", "xdf games " + GameInfo.getGameList().size());
            addSection(sections, R.string.hot_games, GameInfo.getGameList());
        } else {
            addSection(sections, R.string.recent_games, GameInfo.getRecentGameList());
            addSection(sections, R.string.new_games, GameInfo.getNewGameList());
            addSection(sections, R.string.hot_games, GameInfo.getHotGameList());
        }

        if (sections.isEmpty()) {
            List<GameInfo> allGames = GameInfo.getGameList();
            if (allGames != null && !allGames.isEmpty()) {
                addSection(sections, R.string.hot_games, allGames);
            }
        }
        return sections;
    }

    /**
     * Call this method to initialize components
     */
    private void init() {
        // The outer padding is split in half between neighbouring sections by
        // SectionSpacingDecoration; the spacing is used by the inner grids.
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        mGameItemSpacing = getResources().getDimensionPixelSize(R.dimen.game_section_item_spacing);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.action_tool2, this, true);

        mRecycler = findViewById(R.id.live_room_action_sheet_tool_recycler);

        SectionAdapter adapter = new SectionAdapter();
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(adapter);
        mRecycler.addItemDecoration(new SectionSpacingDecoration());

        // The sections are built once, here; the sheet does not refresh if GameInfo's lists change
        // later.
        adapter.setNewData(buildSections());

        TextView title = findViewById(R.id.live_room_action_sheet_tool_title);
        title.setText(R.string.game_name);
        View viewLine = findViewById(R.id.view_line);
        TextView liveHint = findViewById(R.id.live_hint);
        // The hint line and its divider appear only when GameInfo.gameTitle has text.
        if (!TextUtils.isEmpty(GameInfo.gameTitle)) {
            liveHint.setText(GameInfo.gameTitle);
            viewLine.setVisibility(View.VISIBLE);
            liveHint.setVisibility(View.VISIBLE);
        }
        // Captured so that the click lambda below can reach the sheet's context explicitly.
        final GameListView gameListView = this;
        final View playList = LayoutInflater.from(getContext()).inflate(R.layout.dialog_game_listview_item, null);
        // Added as the adapter's footer, so it sits below the last section and scrolls with the
        // list.
        adapter.addFooterView(playList);//添加底部局部
        mMoreGamesButton = playList.findViewById(R.id.btn_more_games);
        // Keeps the existing paint flags and adds an underline, so the button looks like a link.
        mMoreGamesButton.setPaintFlags(mMoreGamesButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mMoreGamesButton.setOnClickListener(v -> {
            Intent intent = new Intent(gameListView.getContext(), FullScreenGameListActivity.class);
            gameListView.getContext().startActivity(intent);
        });

        TextView notes = findViewById(R.id.live_room_action_sheet_tool_notes);
        notes.setVisibility(View.GONE);
        notes.setText(R.string.game_win_tip);

        // Runs last so that it overrides the title, divider and hint set above, and hides the
        // more-games link.
        if (mShowPartyGameOnly) {
            title.setText(R.string.hot_games);
            viewLine.setVisibility(View.GONE);
            liveHint.setVisibility(View.VISIBLE);
            liveHint.setText(R.string.prepare_party_game_hint);
            mMoreGamesButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // A listener of any other type is ignored and any earlier listener is kept, so taps on
        // items would then go nowhere.
        if (listener instanceof GameListViewListener) {
            mListener = (GameListViewListener) listener;
        }
    }

    private class SectionAdapter extends BaseQuickAdapter<SectionData, BaseViewHolder> {
        SectionAdapter() {
            super(R.layout.item_game_section);
        }

        @Override
        protected void convert(BaseViewHolder helper, SectionData item) {
            helper.setText(R.id.tv_section_title, item.title);
            RecyclerView gameRecycler = helper.getView(R.id.rv_section_games);
            setupGameList(gameRecycler);
            // ToolAdapter is the adapter that setupGameList installs; the null check covers a grid
            // that has no adapter.
            ToolAdapter gameAdapter = (ToolAdapter) gameRecycler.getAdapter();
            if (gameAdapter != null) {
                gameAdapter.setNewData(item.games);
            }
        }

        private void setupGameList(RecyclerView recyclerView) {
            // A non-null adapter marks a row whose grid was already set up, so the settings and
            // the click listener are not added twice.
            if (recyclerView.getAdapter() != null) {
                return;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(GameListView.this.getContext(), GRID_SPAN));
            // The inner grid does not scroll on its own; the outer list scrolls all sections
            // together.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ToolAdapter toolAdapter = new ToolAdapter(R.layout.view_game_item);
            recyclerView.setAdapter(toolAdapter);
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(mGameItemSpacing));
            }
            recyclerView.setClipToPadding(false);
            // The item is looked up by position in this grid's own adapter, so the game comes from
            // the section that was tapped.
            toolAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (mListener != null) {
                    GameInfo item = toolAdapter.getItem(position);
                    if (item != null) {
                        mListener.onGameClicked(item);
                    }
                }
            });
        }
    }

    private class SectionSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The first section gets no top gap. Example: mItemPadding 16 gives 0 above the first
            // section, then 8 below each section and 8 above each later one, so 16 between
            // sections.
            outRect.top = position == 0 ? 0 : mItemPadding / 2;
            outRect.bottom = mItemPadding / 2;
        }
    }

    /**
     * Puts gaps only between columns and between rows, never at the outer edges of the grid.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views that are being removed report NO_POSITION and get no offsets.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Example with spacing 10 (half is 5): position 5 is in column 1, so left 5, right 5,
            // top 10 (second row); position 3 is in column 3, so left 5, right 0, top 0. With
            // spacing 7, half rounds 3.5 up to 4.
            int column = position % GRID_SPAN;
            int halfSpacing = Math.round(spacing / 2f);
            outRect.left = column == 0 ? 0 : halfSpacing;
            outRect.right = column == GRID_SPAN - 1 ? 0 : halfSpacing;
            outRect.top = position >= GRID_SPAN ? spacing : 0;
            outRect.bottom = 0;
        }
    }
}
