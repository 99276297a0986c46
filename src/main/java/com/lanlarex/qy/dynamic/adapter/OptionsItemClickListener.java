/*
 * Handles a tap in the options dialog. The dialog is dismissed first, then the tapped view's id
 * selects blocking the author, reporting the author's uid or opening the delete confirmation; any
 * other id only dismisses.
 */
package com.lanlarex.qy.dynamic.adapter;

import android.view.View;

import com.qy.vicq.R;

import dialogs.OptionsDialog;

class OptionsItemClickListener implements View.OnClickListener {

    final OptionsClickListener listener;
    final OptionsDialog dialog;

    OptionsItemClickListener(OptionsClickListener listener, OptionsDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (view.getId() == R.id.dialog_dynamic_item_options_noun) {
            listener.adapter.blockUser(listener.dynamic);
        } else if (view.getId() == R.id.dialog_dynamic_item_options_report) {

            listener.adapter.reportDynamic(listener.dynamic.getUid());

        } else if (view.getId() == R.id.dialog_dynamic_item_options_delete) {
            // The position is read now, not when the options dialog opened, so it reflects rows
            // inserted or removed since then.
            listener.adapter.showDeleteDialog(listener.holder.getAdapterPosition(), listener.dynamic);
        }
    }
}
