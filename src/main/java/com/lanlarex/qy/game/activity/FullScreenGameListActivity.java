/*
 * Shows a grid of games from a game-center request and plays a chosen game in a WebView on the
 * same screen. loadGameCenter builds one display list of header strings and GameInfo items, stored
 * in allDisplayItems; only the hot games also go into hotGames, which is the only source for
 * search. A click or the auto-open path goes to showGame, which rotates the container for
 * landscape games and either loads game.url or first fetches a launch URL. Closing through back,
 * the close button or the page's appJS.closeGame loads a blank page, restores the layout and
 * reports the game state. The JavaScript methods run off the main thread, so each one that touches
 * views posts to the UI thread.
 */
package com.lanlarex.qy.game.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gamelist.GameListAdapter;

import app.route.AppRouter;

import session.UserSession;

import app.util.AppStartHelper;
import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.http.GameCenterResponse;
import com.lanlarex.qy.bean.http.GameListResponse;
import com.lanlarex.qy.bean.http.GameUrlResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.pay.activity.PayActivity;
import com.lanlarex.qy.pay.activity.PayDialogActivity;
import com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全屏游戏列表Activity
 * 展示游戏列表,点击游戏后在同一界面加载WebView展示游戏
 */
public class FullScreenGameListActivity extends AppCompatActivity implements GameListAdapter.OnGameClickListener {

    static final String TAG = "FullScreenGameListActivity";

    // 视图
    private RecyclerView gameRecyclerView;
    /**
     * Destroyed and set to null in onDestroy; openGameUrl and hideGameAsync check for null so late
     * network callbacks do nothing.
     */
    private WebView gameWebView;
    private View gameContainer;
    private ImageView backButton;
    private ImageView closeGameButton;
    private ImageView customerServiceButton;
    private ImageView searchButton;
    private android.widget.EditText searchInput;
    private android.widget.TextView titleView;
    private android.widget.TextView searchEmptyView;
    /**
     * Covers the game area while a page loads; listLoadingView is the separate indicator for the
     * list request.
     */
    private View loadingView;
    private View listLoadingView;

    // 顶部用户信息
    private ImageView userAvatar;
    private TextView userNickname;
    private TextView userCoins;
    private TextView userDiamonds;
    private ImageView addCoinsButton;
    private android.widget.TextView rankButton;

    // 数据
    private GameListAdapter adapter;
    /** 当前展示的列表(含分类标题/header,全部状态下) */
    private List displayList;
    /** 网络返回的全部展示数据(含header),作为退出搜索/搜索词为空时的数据来源 */
    private final List allDisplayItems = new ArrayList<>();
    /** 网络返回的热门游戏(GameInfo 原始数据),用于搜索过滤 */
    private final List hotGames = new ArrayList<>();
    /**
     * Comes from the game-center response; the customer-service button falls back to the
     * "Jump_url" config value while this is empty.
     */
    private String helpUrl;

    // 搜索状态
    private boolean isSearching;

    // 状态: 游戏是否显示中(WebView+导航栏可见)
    private boolean isGameShowing = false;
    // 状态: 游戏页面是否已开始加载
    private boolean isGameOpened = false;
    /** The loaded game's origin and the shown page's, read by getGameNeedInfo on the WebView's thread. */
    private volatile String gameOrigin;
    /**
     * Set in onPageStarted for every navigation, so it follows the page actually shown and not
     * only the URL first loaded.
     */
    private volatile String gamePageOrigin;

    // 展示数据中分类标题的位置索引(-1 表示该分类不存在)
    private int hotHeaderPosition = -1;
    /**
     * Both are reset to -1 before each rebuild so that a category missing from a new response does
     * not keep its old index.
     */
    private int newHeaderPosition = -1;

    // 标记Activity是否已销毁,用于忽略销毁后的异步回调
    boolean isDestroyed = false;

    // 游戏全屏模式: 保存屏幕尺寸和GameContainer原始布局参数
    private int screenWidth;
    private int screenHeight;
    /**
     * Stay -1 until applyOrientation first records the container size; hasSavedLayoutParams guards
     * every later use.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;
    private boolean hasSavedLayoutParams = false;

    // 是否需要自动进入第一个游戏
    private boolean autoOpenFirstGame = false;
    // 是否已经触发过自动进入第一个游戏(防止重复触发)
    private boolean firstGameOpened = false;

    /**
     * 设置游戏容器布局参数(宽高与旋转)
     * landscape=true: 按「宽=屏高, 高=屏宽」设置布局参数,再旋转90度。
     * landscape=false: 恢复为首次记下的原始布局参数。
     */
    private void setLandscape(boolean landscape) {
        // Example on a 1080x2340 portrait screen: the landscape box becomes 2340 wide and 1080
        // high and is rotated clockwise about its top-left corner. It then lies at x from -1080 to
        // 0, so shifting it right by screenWidth (1080) makes it cover the screen exactly.
        ViewGroup.LayoutParams params = gameContainer.getLayoutParams();
        if (landscape) {
            params.width = screenHeight;
            params.height = screenWidth;
            gameContainer.setLayoutParams(params);
            gameContainer.setPivotX(0f);
            gameContainer.setPivotY(0f);
            gameContainer.setTranslationX(screenWidth);
            gameContainer.setTranslationY(0f);
            gameContainer.setRotation(90f);
        } else {
            // Pivot, translation and rotation are reset along with the size; restoring only the
            // size would leave the box rotated and off screen.
            params.width = originalWidth;
            params.height = originalHeight;
            gameContainer.setLayoutParams(params);
            gameContainer.setPivotX(0f);
            gameContainer.setPivotY(0f);
            gameContainer.setTranslationX(0f);
            gameContainer.setTranslationY(0f);
            gameContainer.setRotation(0f);
        }
    }

    /**
     * 进入游戏前按 game.isLandscape 设置游戏容器方向(1 为横屏,其余为竖屏)
     *
     * @param game 要打开的游戏信息
     */
    private void applyOrientation(GameInfo game) {
        // The container is missing if this runs before initViews has looked it up.
        if (game == null || gameContainer == null) {
            return;
        }
        // 首次调用时保存原始布局参数(只保存一次,避免多次点击时被旋转后的参数覆盖)
        if (!hasSavedLayoutParams) {
            final ViewGroup.LayoutParams params = gameContainer.getLayoutParams();
            originalWidth = params.width;
            originalHeight = params.height;
            hasSavedLayoutParams = true;
        }
        // 设置方向 + 旋转(isLandscape=1 → 横屏容器旋转)
        setLandscape(game.isLandscape == 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_game_list);

        // 读取自动进入首游戏标记
        autoOpenFirstGame = getIntent().getBooleanExtra("extra_auto_open_first_game", false);

        // 根据系统边距动态设置 padding,适配全面屏横竖屏
        applyWindowInsets();

        // initViews has to run first because callbacks started by loadData use the adapter and the
        // loading views.
        initViews();
        loadData();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 方向变化时重新应用适配
        applyWindowInsets();
    }

    /**
     * 动态设置系统栏边距
     * 把 padding 加在正确的边上,适配全面屏
     */
    private void applyWindowInsets() {
        // The insets listener goes on the content frame, but the padding is set on that frame's
        // first child, which is the inflated layout.
        final android.view.View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            // Only the top status-bar inset, the bottom navigation-bar inset and the side gesture
            // insets are used; the top inset is read but not applied.
            int statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int gestureLeft = insets.getInsets(WindowInsetsCompat.Type.systemGestures()).left;
            int gestureRight = insets.getInsets(WindowInsetsCompat.Type.systemGestures()).right;

            boolean hasNavBars = navBarBottom > 0;

            ViewGroup contentGroup = (ViewGroup) content;
            if (contentGroup.getChildCount() > 0) {
                android.view.View child = contentGroup.getChildAt(0);
                if (child != null) {
                    // 保持原有 padding 并和系统边距取最大值
                    int origPadLeft = child.getPaddingLeft();
                    int origPadTop = child.getPaddingTop();
                    int origPadRight = child.getPaddingRight();
                    int origPadBottom = child.getPaddingBottom();

                    // The current padding is read again on each dispatch, so it already includes
                    // earlier insets. Taking the max keeps the value stable: with gesture inset 40
                    // and padding 0 the first pass gives 40, and the next pass gives max(40, 40) =
                    // 40, not 80.
                    int newPadLeft = Math.max(origPadLeft, gestureLeft);
                    // 顶部不加边距
                    int newPadTop = 0;
                    int newPadRight = Math.max(origPadRight, gestureRight);
                    // Without a bottom navigation bar, as with gesture navigation, the layout's
                    // own bottom padding is kept unchanged.
                    int navBottom = hasNavBars ? Math.max(origPadBottom, navBarBottom) : origPadBottom;

                    child.setPadding(newPadLeft, newPadTop, newPadRight, navBottom);
                }
            }

            return insets;
        });
        // Forces a new insets dispatch so the listener runs now and again after an orientation
        // change.
        ViewCompat.requestApplyInsets(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新用户信息（金币、钻石可能在充值后变化）
        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that network callbacks arriving during or after teardown
        // see the flag and skip the WebView.
        isDestroyed = true;
        super.onDestroy();
        if (gameWebView != null) {
            gameWebView.destroy();
            gameWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost state first: an open game, then search, and only after that
        // the activity.
        if (isGameShowing) {
            // 游戏页面 → 回到游戏列表
            closeGameView();
        } else if (isSearching) {
            // 搜索状态 → 退出搜索(恢复原列表)
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        gameRecyclerView = findViewById(R.id.game_recycler_view);
        gameWebView = findViewById(R.id.game_webview);
        gameContainer = findViewById(R.id.game_container);
        backButton = findViewById(R.id.btn_back);
        closeGameButton = findViewById(R.id.btn_close_game);
        customerServiceButton = findViewById(R.id.btn_customer_service);
        searchButton = findViewById(R.id.btn_search);
        searchInput = findViewById(R.id.game_search_input);
        titleView = findViewById(R.id.game_title);
        searchEmptyView = findViewById(R.id.game_search_empty);
        loadingView = findViewById(R.id.loading_view);
        listLoadingView = findViewById(R.id.list_loading_view);

        // 顶部用户信息
        userAvatar = findViewById(R.id.user_avatar);
        userNickname = findViewById(R.id.user_nickname);
        userCoins = findViewById(R.id.user_coins);
        userDiamonds = findViewById(R.id.user_diamonds);
        addCoinsButton = findViewById(R.id.btn_add_coins);
        rankButton = findViewById(R.id.btn_rank);

        // 返回
        backButton.setOnClickListener(v -> {
            if (isGameShowing) {
                closeGameView();
            } else if (isSearching) {
                exitSearch();
            } else {
                // Same order as onBackPressed, but it finishes directly in place of the default
                // back handling.
                finish();
            }
        });

        // 关闭游戏(回到游戏列表)
        closeGameButton.setOnClickListener(v -> closeGameView());

        // 客服
        customerServiceButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(helpUrl)) {
                // The activity is passed inside a WeakReference.
                AppRouter.routeAction(new WeakReference<>(this), "webview", helpUrl);
            } else {
                // 备用: 从配置获取
                String url = (String) UserSession.getInstance().getConfig().get("Jump_url", "");
                if (!TextUtils.isEmpty(url)) {
                    AppRouter.routeAction(new WeakReference<>(this), "webview", url);
                }
            }
        });

        // 搜索：点击放大镜切换到输入框风格
        searchButton.setOnClickListener(v -> toggleSearch());

        // 搜索框文本变化监听
        searchInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires when exitSearch clears the text, but by then isSearching is
                // false and filterGames returns at once.
                filterGames(s == null ? "" : s.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });

        // 跳转充值
        if (addCoinsButton != null) {
            addCoinsButton.setOnClickListener(v -> {
                startActivity(new Intent(this, PayActivity.class));
            });
        }

        // 跳转排行榜
        if (rankButton != null) {
            rankButton.setOnClickListener(v -> {
                AppRouter.routeAction(new WeakReference<>(this), "rank", "");
            });
        }

        // 游戏列表使用 12 列的 GridLayoutManager
        GridLayoutManager spanManager = new GridLayoutManager(this, 12);
        // 分类标题(类型 0)占满一行；游戏项每个占 3/12 格
        spanManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 is a category header and takes all 12 spans; every other item takes 3,
                // which gives four games per row.
                return adapter.getItemViewType(position) == 0 ? 12 : 3;
            }
        });
        gameRecyclerView.setLayoutManager(spanManager);
        // The span lookup reads adapter only during layout, and the adapter is set before that, so
        // the late assignment is fine.
        adapter = new GameListAdapter(this);
        gameRecyclerView.setAdapter(adapter);

        // 初始化WebView(仅负责游戏内容)
        setupWebView();

        // 获取屏幕尺寸
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen pixel sizes are read once here; setLandscape uses them as the rotated container's
        // dimensions.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 刷新用户信息（头像、昵称、金币、钻石）
     * 先用缓存立即显示，再调接口获取最新数据
     */
    private void refreshUserInfo() {
        // Cached nickname and avatar are shown at once; loadUserInfo then fetches coins and
        // diamonds over the network.
        final UserSession session = UserSession.getInstance();
        if (session != null) {
            if (userNickname != null && session.getNickname() != null) {
                userNickname.setText(session.getNickname());
            }
            if (userAvatar != null && session.getAvatar() != null) {
                Glide.with(this).load(session.getAvatar()).placeholder(R.drawable.default_circle_bg).error(R.drawable.default_circle_bg).circleCrop().into(userAvatar);
            }
        }
        loadUserInfo();
    }

    private void toggleSearch() {
        // The same button opens and closes search; its icon switches to a close icon while search
        // is active.
        if (isSearching) {
            exitSearch();
            return;
        }
        isSearching = true;
        titleView.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.ic_close_white);
        searchButton.setContentDescription(getString(R.string.cancel));
        // Focus comes first; showing the keyboard is posted so it runs after the input has become
        // visible.
        searchInput.requestFocus();
        // 弹出键盘
        searchInput.post(() -> {
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Applies any text still in the box, for example after the list has reloaded.
        filterGames(searchInput.getText().toString());
    }

    private void exitSearch() {
        // Cleared before setText("") so that the text watcher's filterGames call returns without
        // doing anything.
        isSearching = false;
        searchInput.setText("");
        searchInput.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.icon_search);
        searchButton.setContentDescription(getString(R.string.game_search_placeholder));

        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }

        searchEmptyView.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.VISIBLE);
        adapter.setNewGameStart(hotHeaderPosition);
        adapter.setHotGameStart(newHeaderPosition);
        // The full list is restored from allDisplayItems and not from displayList, which was
        // passed to the adapter before.
        adapter.setItems(allDisplayItems);
    }

    /** 过滤热门游戏:搜索为空恢复全列表,否则只保留热门游戏中名称匹配(忽略大小写和首尾空格)的项 */
    private void filterGames(String query) {
        if (!isSearching) {
            return;
        }
        // Example: "  LuDo " becomes "ludo", which matches a hot game named "Ludo King" as a
        // substring. Locale.ROOT keeps the lowercasing the same whatever the device language.
        String keyword = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        // Whitespace-only input counts as empty and shows the full categorized list again.
        if (keyword.isEmpty()) {
            searchEmptyView.setVisibility(View.GONE);
            gameRecyclerView.setVisibility(View.VISIBLE);
            adapter.setNewGameStart(hotHeaderPosition);
            adapter.setHotGameStart(newHeaderPosition);
            adapter.setItems(allDisplayItems);
            return;
        }
        List filtered = new ArrayList<>();
        // Only hot games are searched; recent and new games never appear in results unless they
        // are also in the hot list.
        for (Object obj : hotGames) {
            GameInfo game = (GameInfo) obj;
            String name = game == null ? "" : game.name;
            // A game with no name falls back to its string resource title; a game with neither is
            // never matched.
            if (TextUtils.isEmpty(name) && game != null && game.titleResId != 0) {
                name = getString(game.titleResId);
            }
            if (!TextUtils.isEmpty(name) && name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                filtered.add(game);
            }
        }
        // Results always start with one header string at position 0, which the adapter is told
        // about through setNewGameStart(0).
        List searchItems = new ArrayList<>();
        searchItems.add(getString(R.string.all_games));
        searchItems.addAll(filtered);
        adapter.setNewGameStart(0);
        adapter.setHotGameStart(-1);
        adapter.setItems(searchItems);
        // The adapter still gets the header-only list; the grid is just hidden behind the
        // empty-state text.
        if (filtered.isEmpty()) {
            gameRecyclerView.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.VISIBLE);
        } else {
            gameRecyclerView.setVisibility(View.VISIBLE);
            searchEmptyView.setVisibility(View.GONE);
        }
    }

    /** 加载用户信息(金币、钻石等) */
    private void loadUserInfo() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        // The uid is sent as a string together with the shared base parameters.
        params.put("uid", String.valueOf(UserSession.getInstance().getUid()));

        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/userinfo"), new RequestParams(params), new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with non-null data changes the screen; other results and failures
                // leave the cached values as they are.
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse userInfoRes = (ToUserRoomInfoResponse) response;
                    if (userInfoRes.getData() != null) {
                        updateUserCurrency(userInfoRes.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "获取用户信息失败: " + error.getMessage());
            }
        });
    }

    /** 更新用户货币显示 */
    private void updateUserCurrency(ToUserRoomInfoResponse.ToUserRoom userRoom) {
        // The update is posted to the UI thread because the HTTP callback is not assumed to run on
        // it.
        runOnUiThread(() -> {
            if (userCoins != null) {
                int coins = userRoom.getCoin();
                userCoins.setText(String.valueOf(coins));
            }
            if (userDiamonds != null) {
                String diamonds = userRoom.getDiamond();
                // A null or empty diamond string is shown as "0".
                if (diamonds != null && !diamonds.isEmpty()) {
                    userDiamonds.setText(diamonds);
                } else {
                    userDiamonds.setText("0");
                }
            }
        });
    }

    private void loadData() {
        // The list indicator is hidden either by applyGameCenterData on success or by the fallback
        // paths in loadGameCenter.
        setListLoading(true);
        loadGameCenter();
    }

    /** 获取游戏中心V2数据 */
    private void loadGameCenter() {
        HashMap<String, String> params = CommonUtils.getBaseParams();

        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/gameCenterV2"), new RequestParams(params), new FlexibleJsonResponseHandler(GameCenterResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On success with data, applyGameCenterData hides the indicator itself, so the
                // early return avoids hiding it twice.
                if (response.getResult() == 1) {
                    GameCenterResponse data = (GameCenterResponse) response;
                    if (data.getData() != null) {
                        applyGameCenterData(data.getData());
                        return;
                    }
                }
                // Reached when the result is not 1 or the data is null; the list stays as it was.
                setListLoading(false);
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "获取游戏中心数据失败: " + error.getMessage());
                setListLoading(false);
            }
        });
    }

    /** 应用游戏中心数据(分类标题+游戏),热门游戏同时作为搜索数据源 */
    private void applyGameCenterData(GameCenterResponse.GameCenterData gameData) {
        // Passes the whole response to GameInfo as shared state before the list items are built.
        this.helpUrl = gameData.getHelpUrl();
        GameInfo.setGameCenter(gameData);

        // A new list object is built each time, so the list given to the adapter on an earlier
        // load is not changed while it is rebuilt.
        displayList = new ArrayList<>();
        hotHeaderPosition = -1;
        newHeaderPosition = -1;
        hotGames.clear();

        // 最近玩过单独一栏，排在最顶部
        List<GameListResponse.Game> recentGames = gameData.getRecentGameList();
        // Order is recent, then new, then hot. Example: 2 recent and 3 new games put the recent
        // header at 0, the new header at 3 and the hot header at 7.
        if (recentGames != null && !recentGames.isEmpty()) {
            displayList.add(getString(R.string.recent_games));
            displayList.addAll(toGameInfos(recentGames));
        }

        // 新游
        List<GameListResponse.Game> newGames = gameData.getNewList();
        if (newGames != null && !newGames.isEmpty()) {
            // Taken before adding the header, so it is that header's own index.
            newHeaderPosition = displayList.size();
            displayList.add(getString(R.string.new_games));
            displayList.addAll(toGameInfos(newGames));
        }

        // gameList 作为"热门游戏"，收入搜索数据源
        List<GameListResponse.Game> gameList = gameData.getGameList();
        if (gameList != null && !gameList.isEmpty()) {
            // The same GameInfo objects go into both hotGames and the display list.
            List<GameInfo> hotGameInfoList = toGameInfos(gameList);
            hotGames.addAll(hotGameInfoList);
            hotHeaderPosition = displayList.size();
            displayList.add(getString(R.string.hot_games));
            displayList.addAll(hotGameInfoList);
        }

        // 保存全量展示数据(含分类标题),供退出搜索时恢复
        allDisplayItems.clear();
        allDisplayItems.addAll(displayList);

        // 如果需要自动进入第一个游戏，提前挑好第一个游戏
        final GameInfo firstGame = autoOpenFirstGame ? pickFirstGame(gameData) : null;

        // Only the adapter and view changes are posted; the lists above are filled on the
        // callback's thread.
        runOnUiThread(() -> {
            adapter.setNewGameStart(hotHeaderPosition);
            adapter.setHotGameStart(newHeaderPosition);
            adapter.setItems(displayList);
            setListLoading(false);
            // 若用户已在搜索中,按当前搜索词重新过滤
            if (isSearching) {
                filterGames(searchInput.getText().toString());
            }

            // 自动进入第一个游戏
            autoOpenGame(firstGame);
        });
    }

    /**
     * 从游戏中心数据中挑选第一个游戏
     * 优先级：
     * 1. 最近玩过（recentGameList）第一个
     * 2. 新游列表（newList）第一个
     * 3. 热门游戏列表（gameList）第一个
     */
    private GameInfo pickFirstGame(GameCenterResponse.GameCenterData data) {
        // Follows the same category order as the display list, so it picks the first game shown on
        // screen.
        GameListResponse.Game first = firstGameOf(data.getRecentGameList());
        if (first == null) {
            first = firstGameOf(data.getNewList());
        }
        if (first == null) {
            first = firstGameOf(data.getGameList());
        }
        if (first == null) {
            return null;
        }
        // Builds a new GameInfo, separate from the instance in the adapter list.
        return GameInfo.fromGameListResponse(first);
    }

    private GameListResponse.Game firstGameOf(List<GameListResponse.Game> list) {
        // A null or empty category is skipped.
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 自动进入第一个游戏（只触发一次,仅在 autoOpenFirstGame=true 时）
     * 必须在主线程调用
     *
     * @param game 第一个游戏信息，为 null 时跳过
     */
    private void autoOpenGame(GameInfo game) {
        // Runs at most once per activity instance, and only when the launching intent asked for
        // it.
        if (!autoOpenFirstGame || firstGameOpened) {
            return;
        }
        // Set before the null check, so a response with no games still uses up the single attempt.
        firstGameOpened = true;

        if (game == null) {
            return;
        }

        showGame(game);
    }

    /** 复制并转换游戏列表为GameInfo list */
    private List toGameInfos(List<GameListResponse.Game> games) {
        // Returns a raw List so the result can be mixed with header strings in the display lists.
        List result = new ArrayList<>();
        for (GameListResponse.Game g : games) {
            result.add(GameInfo.fromGameListResponse(g));
        }
        return result;
    }

    @Override
    public void onGameClick(GameInfo game) {
        // Called by the adapter for a tapped game item.
        showGame(game);
    }

    /**
     * 显示游戏
     * 根据游戏配置旋转容器显示横屏/竖屏游戏
     */
    private void showGame(GameInfo game) {
        // Orientation is set before the container is shown, so it never appears with the old
        // rotation.
        if (game == null) return;

        // 按游戏横竖屏配置调整容器
        applyOrientation(game);

        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);

        gameContainer.setVisibility(View.VISIBLE);
        gameRecyclerView.setVisibility(View.GONE);
        closeGameButton.setVisibility(View.VISIBLE);

        // Set at once, before any URL has loaded, so back and close act on the game view even
        // while the launch URL is being fetched.
        isGameShowing = true;

        // When isGetUrl is 1, game.url is not used; the launch URL comes from a separate request
        // keyed by game id.
        if (game.isGetUrl == 1) {
            requestGameUrl(game);
        } else {
            openGameUrl(game.url);
        }
    }

    /** 获取游戏启动地址 */
    private void requestGameUrl(GameInfo game) {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        // The response is handled by GameUrlCallback, which opens the returned URL or closes the
        // game view.
        params.put("gameId", String.valueOf(game.id));

        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/party/getGameUrl"), new RequestParams(params), new GameUrlCallback(this, GameUrlResponse.class));
    }

    /** 若游戏页面在显示则关闭它,可在任意线程调用 */
    public void closeGameIfVisible() {
        // closeGameView touches views, so off the main thread the check and the close are posted
        // together.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isGameVisible()) {
                closeGameView();
            }
            return;
        }
        runOnUiThread(() -> {
            if (isGameVisible()) {
                closeGameView();
            }
        });
    }

    /**
     * 当前是否有游戏页面在显示(WebView+导航栏可见)
     * 用于外部判断当前是游戏详情页还是游戏列表页
     */
    public boolean isGameVisible() {
        // Checks the flag and the actual visibility of the container.
        return isGameShowing && gameContainer != null && gameContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 加载游戏页
     * 地址为空时关闭游戏界面
     */
    final void openGameUrl(String url) {
        // An empty URL, for example a fetch result without data, sends the screen back to the
        // list.
        if (TextUtils.isEmpty(url)) {
            // 游戏启动地址为空，无法加载，直接关闭游戏界面
            hideGameAsync();
            return;
        }

        // Checked after the empty test because hideGameAsync does its own destroyed check on the
        // UI thread.
        if (isDestroyed || gameWebView == null) {
            return;
        }

        // Recorded before loadUrl so getGameNeedInfo can compare it with the origin recorded in
        // onPageStarted.
        gameOrigin = P2PDialogMessageActivity.originOf(url);
        gameWebView.loadUrl(url);

        // Marks that a page really started loading, so closeGameView only reports a game exit and
        // refreshes balances when a game had begun.
        isGameOpened = true;
        AppStartHelper.notifyGameState(this, true, null);
    }

    /**
     * 异步关闭游戏页面（设为空白URL + 隐藏容器）
     * 通过 runOnUiThread 确保在主线程执行
     */
    final void hideGameAsync() {
        // Safe to call from any thread; the destroyed check is repeated on the UI thread because
        // the activity may be gone by then.
        runOnUiThread(() -> {
            if (isDestroyed || gameWebView == null) return;
            if (loadingView != null) loadingView.setVisibility(View.GONE);
            closeGameView();
        });
    }

    /** 加载空白页停止游戏，隐藏 WebView+导航栏，回到游戏列表 */
    private void closeGameView() {
        // Also used by the back button, the close button and the page's closeGame; it must run on
        // the main thread.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        restoreLayout();
        gameContainer.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.VISIBLE);
        closeGameButton.setVisibility(View.GONE);
        // A blank page stops the game's scripts and sound while the WebView is kept for the next
        // game.
        gameWebView.loadUrl("about:blank");
        // Read before the flags are reset so the exit notice below matches whether a game had
        // loaded.
        boolean wasOpened = isGameOpened;
        isGameShowing = false;
        isGameOpened = false;

        // 游戏曾加载过：通知游戏已退出，并刷新用户信息（余额可能已变化）
        if (wasOpened) {
            AppStartHelper.notifyGameState(this, false, null);
            refreshUserInfo();
        }
    }

    /**
     * 还原游戏容器布局参数和旋转(在关闭游戏时调用)
     */
    private void restoreLayout() {
        // Does nothing until applyOrientation has saved a size, so the -1 start values are never
        // applied.
        if (hasSavedLayoutParams && gameContainer != null) {
            setLandscape(false);
        }
    }

    /** 切换列表区域的加载指示器,可在任意线程调用 */
    private void setListLoading(boolean loading) {
        if (listLoadingView == null) {
            return;
        }
        // On the main thread the change is applied at once; otherwise it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            return;
        }
        runOnUiThread(() -> listLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE));
    }

    private void setupWebView() {
        // JavaScript and DOM storage are enabled for the HTML games; wide viewport with overview
        // mode fits the page to the container width.
        WebSettings settings = gameWebView.getSettings();
        // JavaScript 启用
        settings.setJavaScriptEnabled(true);
        // 启用 DOM 存储（localStorage / sessionStorage）
        settings.setDomStorageEnabled(true);
        // 启用 Database 存储
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT：使用 HTTP 缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用视口与缩放适配
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        gameWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The game's gameLoaded call also hides the indicator; this covers pages that
                // never call it.
                super.onPageFinished(view, url);
                // JS 回调 gameLoaded 也会隐藏 loadingView，这里兜底
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every navigation, including about:blank on close, and keeps
                // gamePageOrigin matched to the page now shown.
                gamePageOrigin = P2PDialogMessageActivity.originOf(url);
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 游戏加载失败，隐藏加载指示器
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        // JS Bridge: 游戏事件回调
        gameWebView.addJavascriptInterface(this, "appJS");
        gameWebView.setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    // ====== JavaScript 回调（由 H5 游戏通过 appJS.xxx() 调用）======

    @JavascriptInterface
    public void gameLoaded() {
        // Called on a WebView thread, not the main thread, so the view change is posted.
        Log.i(TAG, "game callback onLoaded");
        // 游戏加载完成，隐藏加载指示器
        runOnUiThread(() -> {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void closeGame() {
        // Lets the game go back to the list the same way the close button does.
        Log.i(TAG, "game callback onClose");
        // 游戏内调 appJS.closeGame → 切回游戏列表页,WebView 清空 + 容器隐藏 + 旋转还原
        runOnUiThread(() -> closeGameView());
    }

    /**
     * 获取初始化游戏信息
     * 游戏在初始化时调用,返回用户数据
     */
    @JavascriptInterface
    public String getGameNeedInfo() {
        // Returns a JSON string to the page; any exception while building it gives "{}".
        Log.i(TAG, "game callback getGameNeedInfo");
        try {
            UserSession userSession = UserSession.getInstance();
            org.json.JSONObject json = new org.json.JSONObject();
            // 用户唯一id
            json.put("userId", userSession.getUid());
            // The token goes only to a page on the origin of the game the app loaded.
            String expectedOrigin = gameOrigin;
            // Example: if the game loads from one origin and then moves to another, the two
            // origins differ and the reply omits the token. The same happens when no game URL has
            // been recorded.
            if (expectedOrigin != null && expectedOrigin.equals(gamePageOrigin)) {
                json.put("token", userSession.getToken());
            }
            json.put("platform", "android");
            // 主播id
            json.put("anchorId", "");
            // 直播间id
            json.put("roomId", "");
            // 用户选中的语言
            json.put("language", userSession.getLanguage());

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    @JavascriptInterface
    public void hideCloseIcon() {
        Log.i(TAG, "game callback hideCloseIcon");
        runOnUiThread(() -> {
            // 关闭按钮由 Activity 控制,此处不做处理
        });
    }

    @JavascriptInterface
    public void notEnough() {
        // Opens the payment dialog when the game reports the user lacks funds.
        startActivity(new Intent(this, PayDialogActivity.class));
    }

    /**
     * 获取游戏 URL 的响应回调
     * 成功后调用 openGameUrl 加载游戏, 失败时调用 hideGameAsync 关闭游戏区域
     */
    private static class GameUrlCallback extends FlexibleJsonResponseHandler {
        /**
         * Kept as a direct reference; only onSuccess checks activity.isDestroyed before using it.
         */
        final FullScreenGameListActivity activity;

        GameUrlCallback(FullScreenGameListActivity activity, Class responseClass) {
            super(responseClass);
            this.activity = activity;
        }

        @Override
        public void onSuccess(HttpBaseResponse response) {
            // Skips a result that arrives after the activity has been destroyed.
            if (activity.isDestroyed) return;
            if (response.getResult() == 1) {
                GameUrlResponse urlRes = (GameUrlResponse) response;
                // A response without data gives a null URL, which openGameUrl treats as empty and
                // closes the game view.
                final String url = urlRes.getData() != null ? urlRes.getData().getUrl() : null;
                activity.runOnUiThread(() -> activity.openGameUrl(url));
            } else {
                // Any result other than 1 closes the game view and returns to the list.
                activity.hideGameAsync();
            }

        }

        @Override
        public void onFailure(Throwable error) {
            Log.e(TAG, "获取动态游戏URL失败: " + (error != null ? error.getMessage() : "unknown"));
            // A network failure also returns to the list; hideGameAsync does the destroyed check
            // on the UI thread.
            activity.hideGameAsync();
        }
    }
}
