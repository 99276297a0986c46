/*
 * Renders MassBean.DataDTO rows whose type string picks the layout: "1" shows the text from
 * getTmp, "2" loads getTmp as an image through Glide, and "3" shows a voice label with its
 * background animation. Each bind also drives that animation from getAniType and fills both audit
 * text views with the same audit value.
 */
package com.lanlarex.qy.me.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.MassBean;

import java.util.List;

public class MassListAdapter extends BaseQuickAdapter<MassBean.DataDTO, BaseViewHolder> {
    public MassListAdapter(int layoutResId, List<MassBean.DataDTO> data) {
        super(layoutResId, data);
        // Registers the two delete views for child-click callbacks, so the host's child-click
        // listener receives taps on them per row.
        addChildClickViewIds(R.id.del_mass, R.id.image_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, MassBean.DataDTO item) {
        String type = item.getType();
        // The label stays empty for types other than "1", "2" or "3", and then no view visibility
        // is changed for that row.
        String s = "";
        if ("1".equals(type)) {
            s = item.getTmp();
            helper.setGone(R.id.voice_bg, true);
            helper.setGone(R.id.mass_image_layout, true);
            helper.setGone(R.id.mass_voice_layout, false);
        }else if ("3".equals(type)){
            // The voice label is the voice string followed by the row's layout position, e.g.
            // position 2 appends "2".
            s =  getContext().getResources().getString(R.string.msg_type_voice)+helper.getLayoutPosition();
            helper.setGone(R.id.mass_image_layout, true);
            helper.setGone(R.id.voice_bg, false);
            helper.setGone(R.id.mass_voice_layout, false);
        }else if ("2".equals(type)){
            s =  getContext().getResources().getString(R.string.msg_type_img);
            helper.setGone(R.id.voice_bg, true);
            helper.setGone(R.id.mass_image_layout, false);
            helper.setGone(R.id.mass_voice_layout, true);
            ImageView imageView = helper.getView(R.id.mass_image);
            // Image rows load getTmp with no animation and full disk caching.
            Glide.with(getContext()).load(item.getTmp())
                    .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
        }
        ImageView vm = helper.getView(R.id.voice_bg);
        // Runs for every type, so voice_bg's background must be an AnimationDrawable; a non-empty
        // getAniType starts it and an empty or null one stops it, checking isRunning first so it
        // is not restarted.
        AnimationDrawable animationDrawable = (AnimationDrawable) vm.getBackground();
        if (TextUtils.isEmpty(item.getAniType())) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        } else {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }

        helper.setText(R.id.item_mass_type,s)
                .setText(R.id.item_mass_audit,item.getAudit())
                .setText(R.id.item_mass_audit2,item.getAudit());
    }
}
