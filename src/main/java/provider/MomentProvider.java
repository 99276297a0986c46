/*
 * Binds the moments entry of the message tab's top row, item view type 1, taking its title from
 * the item's nickname.
 */
package provider;

import android.view.View;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.MsgTopUser;
import com.qy.vicq.R;

/** Row kind 1 of the message tab's top row: the "moments" entry, shown or hidden as a whole. */
public class MomentProvider extends BaseItemProvider<MsgTopUser> {
    private boolean visible = true;

    /**
     * The flag covers every row of this kind. Refreshing the whole adapter reruns convert, so rows
     * already on screen switch to GONE or back.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_top_moment;
    }

    @Override
    public void convert(BaseViewHolder helper, MsgTopUser item) {
        helper.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        helper.setText(R.id.msg_top_moment_title, item.getNickname());
    }
}
