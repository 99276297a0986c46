/*
 * Shows a centered alert with one confirm button, and lets the caller set the message and the
 * confirm callback before or after the view exists. setMessage stores the text and also updates
 * the view if it is already bound. initView copies any stored text into the view, so the latest
 * message shows whichever call comes first.
 */
package com.lanlarex.qy.live.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.qy.vicq.R
import com.lanlarex.qy.base.dialog.BaseDialogFragment

class GameAlertDialog : BaseDialogFragment(-1, -2, Gravity.CENTER) {
    private var messageView: TextView? = null
    private var message: String? = null
    private var onConfirm: (() -> Unit)? = null


    fun setOnConfirm(onConfirm: (() -> Unit)?) {
        this.onConfirm = onConfirm
    }

    fun setMessage(message: String?) {
        this.message = message
        messageView?.text = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_alert
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        contentView.findViewById<View>(R.id.rl_main_button)?.apply {
            isClickable = true
            setOnClickListener {
                // The dialog is dismissed before the callback runs, so the callback always runs
                // with the dialog already closing.
                dismiss()
                onConfirm?.invoke()
            }
        }
        messageView = contentView.findViewById(R.id.tv_name)
        messageView?.text = message
    }
}
