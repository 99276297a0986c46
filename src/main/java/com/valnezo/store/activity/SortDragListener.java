/*
 * Applies a drag-and-drop reorder on the package sorting screen and records on the activity
 * whether that drop changed the order.
 */
package com.valnezo.store.activity;

import com.valnezo.store.data.store.model.DTStorePackageShortInfo;
import com.ixdetec.bqmmsdk.ui.widget.DragSortListView;

/*package*/ class SortDragListener implements DragSortListView.DropListener {
    final DTStorePackageSortingActivity activity;

    /*package*/ SortDragListener(DTStorePackageSortingActivity a) {
        activity = a;
    }

    @Override
    public void onDrop(int pickedItemIndex, int droppedItemIndex) {
        if (pickedItemIndex != droppedItemIndex) {
            activity.orderChanged = true;

            if (activity.adapter != null) {
                DTStorePackageShortInfo temp =
                        (DTStorePackageShortInfo) activity.adapter.getItem(pickedItemIndex);
                // The item is removed and then inserted. Dragging index 0 to 2 in A,B,C,D gives
                // B,C,D and then B,C,A,D, because the insert index counts positions after the
                // removal.
                activity.adapter.remove(pickedItemIndex);
                activity.adapter.insert(temp, droppedItemIndex);
            }
        } else {
            activity.orderChanged = false;
        }
    }
}
