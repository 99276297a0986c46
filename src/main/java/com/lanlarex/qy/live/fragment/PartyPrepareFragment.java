/*
 * Party room setup screen where the host names the room and optionally picks a game before
 * launching LiveRoomActivity as a type 1 room. Games come from GameInfo.getPartyGameList and are
 * shown in a four-column grid; a grid tap or a pick from the bottom-sheet game list goes through
 * updateSelectedGame, which records the chosen id, redraws the game icon and refreshes the grid
 * highlight. The state is kept in selectedGameId and gameSelected, which the no-game toggle and
 * the go-live button both read. When games are disabled or the list is empty, the game controls
 * are hidden and no game id is sent.
 */
package com.lanlarex.qy.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.util.AppStartHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.view.GameListView;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.List;
import java.util.Stack;

import session.UserSession;

public class PartyPrepareFragment extends BaseFragment {
    private static final String TAG = "PartyPrepareFragment";

    private RecyclerView gameList;
    private List partyGames;
    private RelativeLayout nameEditLayout;
    private AppCompatTextView nameHint;
    private EditText nameEdit;

    private View noGameBtn;
    private android.view.View noGameView;
    private ImageView noGameToggle;
    private HeadImageView gameIcon;
    private View gameView;
    private GameAdapter adapter;
    /**
     * Id of the chosen game; 0 when none is chosen. The grid adapter highlights the item whose id
     * equals it.
     */
    private int selectedGameId = 0;
    /**
     * True when a game will be attached to the room; the no-game toggle shows checkbox_off while
     * this is true, because the toggle stands for "no game".
     */
    private boolean gameSelected = true;
    private boolean hasPartyGames = false;

    private BottomSheetDialog sheetDialog;

    private Stack sheetStack = new Stack<>();

    @Override
    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_prepare, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View topBtnLayout = view.findViewById(R.id.prepare_top_btn_layout);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topBtnLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        topBtnLayout.setLayoutParams(layoutParams);

        this.nameEditLayout = (RelativeLayout) view.findViewById(R.id.prepare_name_edit_layout);
        this.nameHint = (AppCompatTextView) view.findViewById(R.id.room_name_edit_hint);
        this.nameEdit = (EditText) view.findViewById(R.id.room_name_edit);
        String userName = UserSession.getInstance().getUserName();
        nameEdit.setText(userName);

        this.noGameView = view.findViewById(R.id.live_prepare_no_game);
        this.noGameBtn = view.findViewById(R.id.live_prepare_no_game_btn);
        this.noGameBtn.setOnClickListener(v -> {
            showGameList();
        });

        this.gameView = view.findViewById(R.id.live_prepare_game);
        this.gameIcon = (HeadImageView) view.findViewById(R.id.live_prepare_game_btn);
        this.gameIcon.setOnClickListener(v -> {
            showGameList();
        });
        partyGames = GameInfo.getPartyGameList();
        if (partyGames != null) {
            Log.d(TAG, "xdf party game list " + partyGames.size());
        }
        // Games count as available only when the app enables them and the list is non-null and
        // non-empty.
        hasPartyGames = AppStartHelper.isGameEnabled() && partyGames != null && !partyGames.isEmpty();

        gameList = (RecyclerView) view.findViewById(R.id.rv_section_games);
        // The adapter must exist before the calls below, because updateSelectedGame calls
        // adapter.notifyDataSetChanged.
        setupGameList(gameList, partyGames);

        this.noGameToggle = (ImageView) view.findViewById(R.id.iv_no_game);
        noGameToggle.setClickable(true);
        noGameToggle.setOnClickListener(v -> {
            boolean selected = !gameSelected;
            setGameSelected(selected);
        });

        // The toggle, icon and button views used by setGameSelected and updateSelectedGame are all
        // found above, so this must run after them.
        if (!hasPartyGames) {
            setGameSelected(false);
            noGameView.setVisibility(View.GONE);
            gameView.setVisibility(View.GONE);

        } else {
            // With games available, the first game is preselected; setGameSelected(true) then
            // selects the first game again.
            updateSelectedGame((GameInfo) partyGames.get(0));
            setGameSelected(true);
        }

        View goLiveBtn = view.findViewById(R.id.live_prepare_go_live_btn);
        goLiveBtn.setOnClickListener(v -> {
            String roomName = null;
            if (nameEdit.getText() != null) {
                roomName = nameEdit.getText().toString();
            }
            if (StringUtil.isEmpty(roomName)) {
                roomName = UserSession.getInstance().getUserName();
            }

            Intent i = new Intent(getActivity(), LiveRoomActivity.class);
            i.putExtra("live-tab", 1);
            i.putExtra("is-room-owner", true);
            i.putExtra("create-room", true);
            i.putExtra("room-name", roomName);
            i.putExtra("room-type", 1);

            // The game id is sent only while a game is selected; otherwise the room opens without
            // the room-game-id extra.
            if (gameSelected) {
                i.putExtra("room-game-id", selectedGameId);
            }
            startActivity(i);
            getActivity().finish();
        });

        applyDarkTheme();
    }

    private void applyDarkTheme() {
        nameHint.setTextColor(getResources().getColor(R.color.gray_lightest));
        nameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
    }

    private void setupGameList(RecyclerView rv, List games) {
        int sectionItemSpacing = getResources().getDimensionPixelSize(R.dimen.game_section_item_spacing);
        // Returns early if the grid already has an adapter, so a repeated call does not replace it
        // or add the spacing decoration again.
        if (rv.getAdapter() != null) {
            return;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        rv.setLayoutManager(manager);
        rv.setNestedScrollingEnabled(false);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new GameAdapter(R.layout.view_game_item_party);
        rv.setAdapter(adapter);
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new GameListView.GridSpacingDecoration(sectionItemSpacing));
        }
        rv.setClipToPadding(false);
        adapter.setNewData(games);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Log.d(TAG, "xdf highlight game " + position);
            // Uses the fragment's adapter field rather than the lambda's adapter parameter, which
            // has the same name.
            updateSelectedGame(this.adapter.getItem(position));
        });
    }

    /**
     * A null game clears the id and shows the default game icon; a non-null game stores its id
     * and, if no game was selected, switches the view into game-selected mode. For example,
     * picking a game with id 7 while "no game" is checked sets gameSelected true, the id to 7, and
     * swaps the no-game button for the game icon.
     */
    private void updateSelectedGame(GameInfo gameInfo) {
        if (gameInfo == null) {
            selectedGameId = 0;
        } else {
            selectedGameId = gameInfo.id;

            // Repeats the view changes of setGameSelected(true) without calling it, because that
            // method would reset the choice to the first game.
            if (gameSelected == false) {
                gameSelected = true;
                noGameToggle.setImageResource(R.drawable.checkbox_off);
                gameIcon.setVisibility(View.VISIBLE);
                noGameBtn.setVisibility(View.GONE);
            }
        }
        if (gameInfo != null) {
            if (!StringUtil.isEmpty(gameInfo.icon)) {
                // A non-empty icon URL is loaded; otherwise the game's drawable resource is shown.
                gameIcon.loadAvatar(gameInfo.icon);
            } else {
                gameIcon.setImageResource(gameInfo.iconResId);
            }
        } else {
            gameIcon.setImageResource(R.drawable.live_bottom_btn_game);
        }
        // Redraws every grid item so the highlight ring moves to the game with the new
        // selectedGameId.
        adapter.notifyDataSetChanged();
    }

    private void setGameSelected(boolean gameSelected) {
        // Stored before updateSelectedGame runs, so that in the true case its switch-to-selected
        // branch is skipped.
        this.gameSelected = gameSelected;
        if (gameSelected) {
            //select game
            noGameToggle.setImageResource(R.drawable.checkbox_off);
            gameIcon.setVisibility(View.VISIBLE);
            noGameBtn.setVisibility(View.GONE);
            // Selecting "game" always resets the choice to the first game in the list, not to the
            // game chosen before.
            if (!partyGames.isEmpty()) {
                updateSelectedGame((GameInfo) partyGames.get(0));
            }
        } else {
            //unselect game
            noGameToggle.setImageResource(R.drawable.checkbox_on);
            gameIcon.setVisibility(View.GONE);
            noGameBtn.setVisibility(View.VISIBLE);
            // Deselecting passes null, which resets selectedGameId to 0 and restores the default
            // icon.
            updateSelectedGame(null);
        }
    }

    private void showGameList() {
        GameListView gameListView = new GameListView(getActivity(), true);
        gameListView.setActionSheetListener((GameListView.GameListViewListener) gameInfo -> {
            Log.d(TAG, "xdf game selected: " + gameInfo);
            // The sheet is closed before the choice is applied.
            dismissSheet();

            updateSelectedGame(gameInfo);
        });
        showSheet(gameListView);
    }

    protected void dismissSheet() {
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
    }

    protected void showSheet(AbstractActionSheet sheet) {
        // Any open sheet is closed first, so sheetDialog holds at most one showing dialog.
        dismissSheet();

        sheetDialog = new BottomSheetDialog(getActivity(), R.style.live_room_dialog);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setContentView(sheet);
        sheetDialog.setOnDismissListener(dialog -> {
            // Acts only when the dismissed sheet is the top of sheetStack; otherwise dismissing
            // has no further effect.
            if (sheetStack.isEmpty() || sheet != sheetStack.peek()) {
                return;
            }

            sheetStack.pop();

            if (!sheetStack.isEmpty()) {
                ViewGroup parent = (ViewGroup) ((AbstractActionSheet) (sheetStack.peek())).getParent();
                // The sheet below the top is still attached to its earlier dialog's content, and a
                // view can have only one parent, so it is removed from there before being shown in
                // a new dialog.
                parent.removeAllViews();
                showSheet((AbstractActionSheet) (sheetStack.peek()));
            }
        });

        sheetDialog.show();
    }

    public class GameAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

        public GameAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, GameInfo item) {
            GameInfo itemData = (GameInfo) item;
            if (null == itemData) {
                return;
            }

            HeadImageView icon = helper.getView(R.id.live_room_action_sheet_tool_item_icon);
            // A blank name falls back to the string for titleResId, or to an empty string when
            // titleResId is 0.
            String name = StringUtil.isEmpty(itemData.name) ? resolveTitle(helper.itemView.getContext(), itemData) : itemData.name;
            helper.setText(R.id.live_room_action_sheet_tool_item_name, name);
            // The ring is shown only on the item whose id matches selectedGameId.
            helper.getView(R.id.game_circle).setVisibility(itemData.id == selectedGameId ? View.VISIBLE : View.GONE);

            if (!StringUtil.isEmpty(itemData.icon)) {
                icon.loadAvatar(itemData.icon);
            } else if (itemData.iconResId != 0) {
                icon.setImageResource(itemData.iconResId);
            } else {
                // Cleared explicitly because grid item views are recycled and would otherwise keep
                // the previous item's icon.
                icon.setImageDrawable(null);
            }
        }

        private String resolveTitle(Context context, GameInfo itemData) {
            if (itemData.titleResId != 0) {
                return context.getString(itemData.titleResId);
            }
            return "";
        }
    }

}
