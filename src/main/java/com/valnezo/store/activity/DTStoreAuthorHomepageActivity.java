/*
 * Builds the author screen in code: a title bar with the author's name, a 64dp icon loaded by
 * Glide when an icon URL is given, the description, a hidden error view and a list that takes the
 * remaining height. onCreate lays out the views and then calls load, which requests the author's
 * packages from StoreApi. The callback refills the packages field and the adapter's names in the
 * same order, so a tap on row n opens the package detail screen for packages.get(n). The error
 * view's reload button calls load again.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.ui.error.ErrorView;
import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.StoreApi;
import com.valnezo.store.network.DataCallback;
import com.valnezo.store.network.model.PackageData;
import com.valnezo.store.widget.DTStoreTitleBar;

import java.util.ArrayList;
import java.util.List;

/** An author (extras author_guid/icon/name/description) and the author's packages. */
public class DTStoreAuthorHomepageActivity extends Activity {
    /**
     * Kept in the same order as the adapter's strings; the item click depends on that to map a row
     * position to a package guid.
     */
    private final ArrayList<PackageData> packages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ErrorView errorView;
    private String authorGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorGuid = getIntent().getStringExtra("author_guid");
        String name = getIntent().getStringExtra("author_name");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DTStoreTitleBar titleBar = new DTStoreTitleBar(this);
        titleBar.titleView.setText(name);
        root.addView(titleBar);
        int pad = DensityUtil.dpToPx(this, 12f);
        ImageView icon = new ImageView(this);
        int size = DensityUtil.dpToPx(this, 64f);
        root.addView(icon, new LinearLayout.LayoutParams(size, size));
        String iconUrl = getIntent().getStringExtra("author_icon");
        if (iconUrl != null) {
            Glide.with(this).load(iconUrl).into(icon);
        }
        TextView description = new TextView(this);
        description.setPadding(pad, pad, pad, pad);
        description.setText(getIntent().getStringExtra("author_description"));
        root.addView(description);
        errorView = new ErrorView(this);
        errorView.setVisibility(View.GONE);
        // Retry reuses load, which hides the error view before trying again.
        errorView.reloadButton.setOnClickListener(v -> load());
        root.addView(errorView);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DTStorePackageDetailActivity.class);
            // Reads packages, not the adapter, because the adapter only holds display names.
            intent.putExtra("package_id", packages.get(position).guid);
            startActivity(intent);
        });
        // Height 0 with weight 1 lets the list fill whatever vertical space the views above leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        load();
    }

    private void load() {
        errorView.setVisibility(View.GONE);
        // Without an author_guid extra no request can be built, so the error view is shown at
        // once; a retry ends the same way.
        if (authorGuid == null) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        StoreApi.getList("/author/" + authorGuid + "/packages", PackageData.PARSER, new DataCallback<List<PackageData>>() {
            @Override
            protected void onData(List<PackageData> list, long expiresIn) {
                // Both collections are cleared before refilling, so a retry replaces the rows
                // instead of appending duplicates and the two lists stay index-aligned.
                packages.clear();
                packages.addAll(list);
                adapter.clear();
                for (PackageData p : list) {
                    adapter.add(p.name);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
