/*
 * Lists the locally stored sticker packages, with a Sort button in the title bar that opens the
 * sorting screen. loadPackageInfos reads EmojiDatabase in a task posted to
 * BackgroundThread.handler and turns each EmojiPackage into a DTStorePackageShortInfo; the sorting
 * screen uses it as well. onResume reloads through a SettingsListCallback, so the list also
 * refreshes after returning from sorting or a detail page. A removal runs
 * StoreManager.removePackage in a posted task and then reloads.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdetec.bqmmsdk.adapter.PackageSettingAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.valnezo.core.thread.BackgroundThread;
import com.valnezo.sdk.callback.ResultCallback;
import com.valnezo.store.StoreManager;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;
import com.valnezo.store.widget.DTStoreTitleBar;

import java.util.ArrayList;

/** "My stickers": the downloaded packages; each can be removed; a button opens sorting. */
public class DTStorePackageSettingActivity extends Activity implements PackageSettingAdapter.RemoveListener {
    PackageSettingAdapter adapter;
    ListView listView;
    ArrayList<DTStorePackageShortInfo> packageInfos;

    /** The downloaded packages in the user's order, read on the worker thread. */
    static void loadPackageInfos(ResultCallback<ArrayList<DTStorePackageShortInfo>> callback) {
        // The callback is called from inside the posted task, on the thread
        // BackgroundThread.handler runs on, for success and failure alike.
        BackgroundThread.handler.post(() -> {
            try {
                ArrayList<DTStorePackageShortInfo> list = new ArrayList<>();
                for (EmojiPackage p : EmojiDatabase.getInstance().queryPackages()) {
                    list.add(DTStorePackageShortInfo.of(p));
                }
                callback.onSuccess(list);
            } catch (RuntimeException e) {
                // Any runtime error during the query is reported as code 500 with the exception's
                // message, which may be null.
                callback.onFailure(500, e.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DTStoreTitleBar titleBar = new DTStoreTitleBar(this);
        titleBar.titleView.setText("My stickers");
        Button sort = new Button(this);
        sort.setText("Sort");
        sort.setOnClickListener(v -> startActivity(new Intent(this, DTStorePackageSortingActivity.class)));
        titleBar.addView(sort);
        root.addView(titleBar);
        listView = new ListView(this);
        // Starts hidden; nothing in onCreate makes it visible.
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DTStorePackageDetailActivity.class);
            // packageInfos must hold the rows in the list's order for this position lookup to open
            // the right package.
            intent.putExtra("package_id", packageInfos.get(position).guid);
            startActivity(intent);
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only on creation.
        loadPackageInfos(new SettingsListCallback(this));
    }

    @Override
    public void onRemovePackage(DTStorePackageShortInfo info) {
        BackgroundThread.handler.post(() -> {
            // The reload posts its query only after removePackage returns, so the removed package
            // is not listed again.
            StoreManager.removePackage(info.guid);
            loadPackageInfos(new SettingsListCallback(this));
        });
    }
}
