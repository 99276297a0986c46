/*
 * Opens the per-post options dialog for the post author's uid and routes its item taps to
 * OptionsItemClickListener, which reaches the adapter, post and holder through this object's
 * fields.
 */
package com.lanlarex.qy.dynamic.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.dynamic.Dynamic;

import dialogs.OptionsDialog;

class OptionsClickListener implements View.OnClickListener {

    final DynamicListAdapter adapter;
    final Dynamic dynamic;
    /**
     * The holder is kept rather than a position, so the delete action reads the holder's current
     * adapter position at tap time.
     */
    final BaseViewHolder holder;

    OptionsClickListener(DynamicListAdapter adapter, Dynamic dynamic, BaseViewHolder holder) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        OptionsDialog optionsDialog = new OptionsDialog(adapter.context, dynamic.getUid());
        optionsDialog.setOnItemClickListener(new OptionsItemClickListener(this, optionsDialog));
        optionsDialog.show();
    }
}
