/*
 * On a long press in the package detail grid, opens a preview for that cell, passing both the cell
 * view and its position, and marks the same position as selected in the grid adapter.
 */
package com.valnezo.store.activity;

import android.view.View;
import android.widget.AdapterView;

/*package*/ class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DTStorePackageDetailActivity activity;

    /*package*/ ItemLongClickListener(DTStorePackageDetailActivity a) {
        activity = a;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showPreview(view, position);
        activity.gridAdapter.setSelectedPosition(position);
        // 不能返回false,否则会出现长按图片同时触发长按和单击事件
        return true;
    }
}
