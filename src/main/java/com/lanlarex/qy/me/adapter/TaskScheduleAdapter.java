/*
 * Binds each profile task to a row, loading its icon with Glide and choosing the state label and
 * its background from the task's done flag.
 */
package com.lanlarex.qy.me.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.me.bean.TaskScheduleListBean;
import com.qy.vicq.R;

import java.util.ArrayList;

/** Rows of the profile tasks: icon, title and done / to-do state. */
public class TaskScheduleAdapter extends BaseQuickAdapter<TaskScheduleListBean, BaseViewHolder> {

    public TaskScheduleAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskScheduleListBean item) {
        ImageView icon = helper.getView(R.id.task_schedule_item_icon);
        Glide.with(icon).load(item.getIcon()).placeholder(R.drawable.shape_conrners_10_d8d8d8).into(icon);
        helper.setText(R.id.task_schedule_item_title, item.getTitle());
        // TextUtils.equals accepts null, so a missing isOk counts as not done; only the exact
        // string 1 means done.
        boolean done = TextUtils.equals(item.getIsOk(), "1");
        helper.setText(R.id.task_schedule_item_state, done ? R.string.passed : R.string.task_todo);
        // Done tasks get the c5c5c5 background, tasks still to do the main-colour one.
        helper.setBackgroundResource(R.id.task_schedule_item_state,
                done ? R.drawable.shape_rect_corners_50_c5c5c5_left : R.drawable.shape_rect_corners_50_main_left);
    }
}
