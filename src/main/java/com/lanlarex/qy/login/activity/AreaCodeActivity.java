/*
 * Lets the user pick a dialing-area entry and returns it to the caller in the "area" and
 * "area_code" extras. Entries come from a colon-separated string resource. They can be filtered
 * against the allowed codes held by the AreaCodeConfig singleton, are sorted by section and name,
 * and are topped with a group of default entries. When filtering is on and no allowed codes are
 * cached, onCreate fetches them from the server first, falling back to a fixed list, and only then
 * builds the views. An index bar scrolls the main list to a section, and typing in the search box
 * shows matching names in a second list.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import areacode.AreaCodeAdapter;
import areacode.AreaCodeItem;
import areacode.ListDividerDecoration;
import areacode.SectionHeaderDecoration;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.areacode.AreaIndexView;
import com.lanlarex.qy.base.view.areacode.LinearLayoutManagerWithSmoothScroller;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.AreaCodeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.core.Logger;

import app.util.CommonUtils;

public class AreaCodeActivity extends BaseActivity {
    private AreaCodeAdapter areaCodeAdapter;
    /**
     * Full list behind the main adapter, built by loadAreaCodes; scrollToIndex and filterSearch
     * both read items and positions from it.
     */
    private List areaCodes;
    private LinearLayoutManager layoutManager;
    /**
     * Distinct sections in sorted order, filled as a side effect of loadAreaCodes and handed to
     * the index bar; default entries are added after it is built, so their label is not in it.
     */
    private List indexLetters;
    private AreaIndexView indexView;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private RecyclerView searchRecyclerView;
    private AreaCodeAdapter searchAdapter;

    /**
     * Label passed when building the prepended default entries; filterSearch compares each item's
     * section against it to keep that section out of search results.
     */
    private final String defaultCodeLabel = CommonUtils.getString(R.string.common_user);
    /**
     * Backing list of the search adapter, which is created over this same instance, so
     * filterSearch refills it in place and then notifies the adapter.
     */
    private final ArrayList searchResults = new ArrayList();
    /**
     * Set from the "filterCode" extra in onCreate; when false, isCodeAllowed accepts every code
     * and no server request is made.
     */
    private boolean filterByAllowedCodes = true;
    /**
     * Shared by the main and search adapters, so a tap in either list ends the activity with
     * RESULT_OK and the chosen item's name and code.
     */
    private final AreaCodeAdapter.OnItemSelectedListener itemSelectListener = new AreaCodeAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AreaCodeItem item) {
            Intent intent = new Intent();
            intent.putExtra("area", item.getName());
            intent.putExtra("area_code", item.getCode());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Each resource entry needs at least four colon-separated fields with an integer first, or
     * parseInt or the array access throws; only that first field is checked by isCodeAllowed.
     */
    private List loadAreaCodes() {
        ArrayList arrayList = new ArrayList();
        String[] stringArray = getResources().getStringArray(R.array.phone_country_codes);
        for (int i = 0; i < stringArray.length; i++) {
            String[] split = stringArray[i].split(":");
            if (isCodeAllowed(Integer.parseInt(split[0]))) {
                arrayList.add(new AreaCodeItem(split[0], split[1], split[2], split[3]));
            }
        }
        // Orders by section, then by name within a section, both with case-sensitive
        // String.compareTo.
        Collections.sort(arrayList, new Comparator<AreaCodeItem>() {
            public int compareAreaCodes(AreaCodeItem first, AreaCodeItem second) {
                int compareTo = first.getSection().compareTo(second.getSection());
                return compareTo == 0 ? first.getName().compareTo(second.getName()) : compareTo;
            }

            @Override
            public int compare(AreaCodeItem arg0, AreaCodeItem arg1) {
                return compareAreaCodes(arg0, arg1);
            }
        });
        // Sorting makes each section one run: the first item of a run is flagged as a section
        // start and its section added once, so sections A, A, B give letters [A, B] with items 0
        // and 2 flagged.
        this.indexLetters = new ArrayList();
        String lastSection = null;
        for (int index = 0; index < arrayList.size(); index++) {
            AreaCodeItem item = (AreaCodeItem) arrayList.get(index);
            String section = item.getSection();
            if (!TextUtils.equals(section, lastSection)) {
                this.indexLetters.add(section);
                item.setSectionStart(true);
            }
            lastSection = section;
        }
        // Defaults go to the front in resource order after indexing, shifting every position down;
        // scrollToIndex still works because it searches the final list. Only the first inserted
        // default gets true as the last argument.
        String[] defaultCodes = getResources().getStringArray(R.array.phone_country_codes_default);
        int insertPosition = 0;
        for (int i = 0; i < defaultCodes.length; i++) {
            String[] parts = defaultCodes[i].split(":");
            if (isCodeAllowed(Integer.parseInt(parts[0]))) {
                arrayList.add(insertPosition, new AreaCodeItem(parts[0], parts[1], parts[2], this.defaultCodeLabel, insertPosition == 0));
                insertPosition++;
            }
        }
        return arrayList;
    }

    /**
     * Rebuilds the whole screen, including setContentView and a new main adapter, so it can run
     * again after the server reply; filterSearch and scrollToIndex depend on the views and
     * areaCodes it sets.
     */
    private void initViews() {
        setContentView(R.layout.activity_area_code_layout);
        TextView textView = findViewById(R.id.top_title);
        textView.setText(CommonUtils.getString(R.string.please_select_country));
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AreaCodeActivity.this.finish();
            }
        });
        this.recyclerView = findViewById(R.id.activity_areacode_recycler_view);
        this.indexView = findViewById(R.id.activity_areacode_index_view);
        this.layoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        this.layoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        SectionHeaderDecoration headerDecoration = new SectionHeaderDecoration(ScreenUtil.dip2px(30.0f), androidx.core.content.ContextCompat.getColor(this, R.color.color_f5f5f5), ScreenUtil.dip2px(15.0f), androidx.core.content.ContextCompat.getColor(this, R.color.black_light_333333));
        this.recyclerView.addItemDecoration(headerDecoration);
        this.recyclerView.addItemDecoration(new ListDividerDecoration(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));
        // Must run before setIndexList, since loading is what fills indexLetters.
        this.areaCodes = loadAreaCodes();
        this.indexView.setIndexList(this.indexLetters);
        this.areaCodeAdapter = new AreaCodeAdapter(this.areaCodes, this.itemSelectListener);
        this.recyclerView.setAdapter(this.areaCodeAdapter);
        this.indexView.setOnSelectedListener(new AreaIndexView.OnSelectedListener() {
            @Override
            public void onIndexSelected(String str) {
                AreaCodeActivity.this.scrollToIndex(str);
            }
        });
        this.searchRecyclerView = findViewById(R.id.activity_areacode_search_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        linearLayoutManager.setOrientation(1);
        this.searchRecyclerView.setLayoutManager(linearLayoutManager);
        this.searchRecyclerView.addItemDecoration(new ListDividerDecoration(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));
        this.searchInput = findViewById(R.id.activity_areacode_input);
        this.searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.setKeyboardVisible(true, AreaCodeActivity.this, searchInput);
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so clearing the box empties the results and hides the
                // search list.
                filterSearch(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
    }

    /**
     * Linear search over the allowed codes; filtering off or a null array accepts every code,
     * while an empty array accepts none.
     */
    private boolean isCodeAllowed(int i) {
        int[] allowedCodes;
        if (!this.filterByAllowedCodes || (allowedCodes = AreaCodeConfig.getInstance().getAreaCodes()) == null) {
            return true;
        }
        for (int index = 0; index < allowedCodes.length; index++) {
            if (allowedCodes[index] == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * No content view is set until this request finishes. A network failure, a result other than
     * 1, a response of another type, or a null or empty array all go to useDefaultCodes, so every
     * outcome stores some code list and rebuilds the screen if the activity is still running.
     */
    private void requestAreaCodes() {
        HttpRestClient.postDefault(ApiUrls.getUrl("/passport/area_code_list"), new RequestParams(new HashMap<String, String>()), new FlexibleJsonResponseHandler(AreaCodeListResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                CommonUtils.showToastRes(R.string.fail_to_net);
                useDefaultCodes();
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() != 1) {
                    CommonUtils.showToast(httpBaseResponse.getMsg());
                    useDefaultCodes();
                } else if (!(httpBaseResponse instanceof AreaCodeListResponse)) {
                    CommonUtils.showToast("Error parsing response.");
                    useDefaultCodes();
                } else {
                    int[] codes = ((AreaCodeListResponse) httpBaseResponse).data;
                    if (codes == null || codes.length == 0) {
                        CommonUtils.showToastRes(R.string.fail_to_net);
                        useDefaultCodes();
                        return;
                    }
                    // Cached in the singleton, so later openings with filtering on skip the
                    // request.
                    AreaCodeConfig.getInstance().setAreaCodes(codes);
                    if (isActivityRunning()) {
                        initViews();
                    }
                }
            }
        });
    }

    /**
     * Matches are items whose name contains the text exactly as typed, case-sensitive, in
     * main-list order; empty text leaves no matches. The adapter is created on the first call and
     * reused after.
     */
    private void filterSearch(String str) {
        this.searchResults.clear();
        if (this.searchAdapter == null) {
            this.searchAdapter = new AreaCodeAdapter(this.searchResults, this.itemSelectListener);
            this.searchRecyclerView.setAdapter(this.searchAdapter);
        }
        if (!TextUtils.isEmpty(str)) {
            Iterator it = this.areaCodes.iterator();
            while (it.hasNext()) {
                AreaCodeItem item = (AreaCodeItem) it.next();
                if (!item.getSection().equals(this.defaultCodeLabel) && item.getName().contains(str)) {
                    this.searchResults.add(item);
                }
            }
        }
        if (this.searchResults.size() > 0) {
            // 0 is View.VISIBLE; the search list is shown only while there is at least one match.
            if (this.searchRecyclerView.getVisibility() != 0) {
                this.searchRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.searchRecyclerView.setVisibility(View.GONE);
        }
        this.searchAdapter.notifyDataSetChanged();
    }

    /**
     * Pins the first item whose section equals the chosen letter to the top with zero offset; if
     * no item matches, position and target stay -1 and the list does not move.
     */
    private void scrollToIndex(String str) {
        Logger.getInstance().log("index:" + str);
        int target = -1;
        int position = 0;
        while (true) {
            if (position >= this.areaCodes.size()) {
                position = -1;
                break;
            } else if (((AreaCodeItem) this.areaCodes.get(position)).getSection().equals(str)) {
                break;
            } else {
                position++;
            }
        }
        Logger.getInstance().log("position:" + position);
        if (-1 != position) {
            target = position;
        }
        if (target != -1) {
            this.layoutManager.scrollToPositionWithOffset(target, 0);
        }
    }

    /**
     * Stores a fixed set of eleven codes in the singleton, then rebuilds the screen if the
     * activity is still running.
     */
    private void useDefaultCodes() {
        AreaCodeConfig.getInstance().setAreaCodes(new int[]{60, 63, 65, 81, 82, 84, 86, 673, 886, 852, 853});
        if (isActivityRunning()) {
            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.filterByAllowedCodes = getIntent().getBooleanExtra("filterCode", true);
        int[] allowedCodes = AreaCodeConfig.getInstance().getAreaCodes();
        // Builds at once when filtering is off or allowed codes are already cached; otherwise
        // building waits for requestAreaCodes.
        if (!this.filterByAllowedCodes || (allowedCodes != null && allowedCodes.length != 0)) {
            initViews();
        } else {
            requestAreaCodes();
        }
    }

    /**
     * Reply shape for the code-list request, whose data holds the allowed integer codes.
     */
    public class AreaCodeListResponse extends HttpBaseResponse {
        public int[] data;
    }
}
