/*
 * Builds the lottery result dialog in code. newInstance packs the message, icon URL and coupon
 * type into the arguments, and onCreateView reads them back to lay out an icon, the text and one
 * button. The button closes the dialog and, for a free draw, calls the registered callback.
 * setOnClickCallback must be called on the instance before it is shown, and showDialog adds the
 * dialog under the tag "ResultDialog".
 */
package com.lanlarex.qy.live.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.qy.vicq.R

/**
 * Lottery result: the prize message and icon. couponType 0 is a plain prize, 1 a money coupon,
 * 2 a free draw; for a free draw the button draws again through the click callback.
 */
class ResultDialog : DialogFragment() {

    companion object {
        fun newInstance(msg: String, icon: String?, couponType: Int): ResultDialog {
            val dialog = ResultDialog()
            dialog.arguments = Bundle().apply {
                putString("msg", msg)
                putString("icon", icon)
                putInt("couponType", couponType)
            }
            return dialog
        }
    }

    /**
     * Held only in this field, not in the arguments, so a dialog the system recreates has no
     * callback and its again button only closes it.
     */
    private var callback: OnClickCallback? = null

    fun setOnClickCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "ResultDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Missing arguments fall back to 0, a plain prize.
        val couponType = arguments?.getInt("couponType") ?: 0
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(48, 48, 48, 48)
        val icon = ImageView(context)
        // A null icon skips loading and leaves an empty 240 by 240 pixel image.
        arguments?.getString("icon")?.let { Glide.with(this).load(it).into(icon) }
        root.addView(icon, LinearLayout.LayoutParams(240, 240))
        val text = TextView(context)
        text.gravity = Gravity.CENTER
        text.text = arguments?.getString("msg")
        root.addView(text)
        val button = TextView(context)
        button.setId(R.id.btn_ok)
        button.gravity = Gravity.CENTER
        button.setPadding(24, 24, 24, 24)
        button.setText(if (couponType == 2) R.string.live_lottery_again else R.string.live_lottery_ok)
        button.setOnClickListener {
            // Dismissed first, with state loss allowed, so the close happens even after state was
            // saved; only a free draw then calls back.
            dismissAllowingStateLoss()
            if (couponType == 2) callback?.onClick()
        }
        root.addView(button)
        return root
    }
}
