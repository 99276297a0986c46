/*
 * Shows ChoiceItem rows as value text plus a check circle drawn from each item's own selected
 * flag. Selection lives in the items, so callers toggle them and then use the count check and the
 * selected-items filter, which both scan the adapter's current data.
 */
package com.lanlarex.qy.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseQuickAdapter<ChoiceAdapter.ChoiceItem, BaseViewHolder> {

    public interface ChoiceItem {
        String getValue();
        boolean isSelect();
        void setSelect(boolean isSelect);
        String getKey();
    }

    public ChoiceAdapter(List data) {
        super(R.layout.item_choice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChoiceItem item) {

        // Selected rows get the checked circle and check image; unselected rows get the unchecked
        // circle and image resource 0, so no check mark shows.
        helper.setText(R.id.item_choice_tv_content, item.getValue())
                .setBackgroundResource(R.id.item_choice_iv_check_status,
                        item.isSelect() ? R.drawable.shape_circle_check : R.drawable.shape_circle_uncheck)
                .setImageResource(R.id.item_choice_iv_check_status,
                        item.isSelect() ? R.drawable.dialog_signin_ok : 0);

    }

    /**
     * True when the selected count is at most max; e.g. three selected with max 2 gives false, and
     * an empty list gives true for any max of zero or more.
     */
    public boolean isSelectCountAtMost(int max) {
        List<ChoiceItem> mList = getData();
        int count = 0;
        for (ChoiceItem item : mList) {
            if (item.isSelect()) {
                count++;
            }
        }
        if (count <= max) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new list in adapter order, empty if nothing is selected.
     */
    public List<ChoiceItem> getSelectedItems() {
        List<ChoiceItem> mList = getData();
        List<ChoiceItem> _mList = new ArrayList<>();
        for (ChoiceItem item : mList) {
            if (item.isSelect()) {
                _mList.add(item);
            }
        }
        return _mList;
    }

}
