/*
 * Binds each SkillGirlBean to an avatar, a nickname and a check label, all driven by the bean's
 * isSelect flag. The adapter only reads that flag and never changes it. getSelectedUids walks the
 * whole data list in order, so the result follows list order, not the order of selection.
 */
package com.lanlarex.qy.login.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.http.SkillGirlResponse;
import com.qy.vicq.R;

import java.util.List;

import app.util.CommonUtils;

/**
 * Suggested users to follow, as cells with avatar and nickname. A selected cell is highlighted;
 * getSelectedUids joins the selected users' uids with commas.
 */
public class AttentionAdapter extends BaseQuickAdapter<SkillGirlResponse.SkillGirlBean, BaseViewHolder> {
    public AttentionAdapter(List<SkillGirlResponse.SkillGirlBean> data) {
        super(R.layout.item_start_attention, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkillGirlResponse.SkillGirlBean bean) {
        holder.setText(R.id.item_start_attention_name, bean.getNickname());
        ImageView face = holder.getView(R.id.item_start_attention_face);
        CommonUtils.loadImage(face, bean.getAppface());
        // The item view's selected state mirrors the bean on every bind, so a recycled cell does
        // not keep the highlight of its previous bean.
        holder.itemView.setSelected(bean.isSelect());
        // A selected cell shows a check mark character in place of the follow text.
        holder.setText(R.id.item_start_attention_check, bean.isSelect() ? "\u2713" : getContext().getString(R.string.start_follow));
    }

    public String getSelectedUids() {
        StringBuilder sb = new StringBuilder();
        for (SkillGirlResponse.SkillGirlBean bean : getData()) {
            if (bean.isSelect()) {
                // A comma goes before every uid except the first, so selected uids 7 and 9 give
                // "7,9", and no selection gives an empty string.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(bean.getUid());
            }
        }
        return sb.toString();
    }
}
