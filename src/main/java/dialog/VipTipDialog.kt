/*
 * A tip dialog that shows either renewal or open-VIP text, chosen by a stored flag, and can send
 * the user to VipActivity. The init block applies the dialog style, removes the title and inflates
 * the layout, then calls initViews. initViews has to run after setContentView because it looks up
 * views in that layout. It calls setData last, since setData writes into the lateinit views it has
 * just bound. Close and cancel only dismiss the dialog, while ok goes through openVip.
 */
package dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.util.CommonUtils
import app.util.DialogStyler
import com.qy.vicq.R
import com.lanlarex.qy.utils.DialogStyle
import com.lanlarex.qy.vip.VipActivity
import session.UserSession

class VipTipDialog(context: Context) : AppCompatDialog(
    context ,0), View.OnClickListener {

    private lateinit var closeButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var cancelButton: TextView
    private lateinit var okButton: TextView

    init {
        DialogStyler.applyStyle(
            this,DialogStyle.STYLE_NORMAL_DIALOG
        )
        // With no dimming, the area behind the content is covered only by the window background
        // drawable that initViews sets.
        window!!.setDimAmount(0f)
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //除掉对话框的标题
        setContentView(R.layout.dialog_tip_info)
        initViews()
    }


    /**
     * Starts the activity from the dialog's own context, then dismisses so the dialog does not
     * stay over the new screen.
     */
    fun openVip(){
        context.startActivity(Intent(context, VipActivity::class.java))
        dismiss()
    }

    fun initViews() {
        // Looks up the platform title divider id at runtime. If no view has that id, the ?. on the
        // next lines skips the recolor.
        val divierId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        val divider = findViewById<View>(divierId)
        divider?.setBackgroundColor(Color.TRANSPARENT) //去除titlebar下边的横线
        window!!.let { window->
            window.attributes.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.setBackgroundDrawableResource(R.color.transparent_background99)
            }
        }
        // Each !! makes construction fail immediately if the layout lacks one of these ids.
        closeButton = findViewById(R.id.dialog_close)!!
        titleView = findViewById(R.id.dialog_title)!!
        contentView = findViewById(R.id.dialog_content)!!
        cancelButton = findViewById(R.id.dialog_cancel)!!
        okButton = findViewById(R.id.dialog_ok)!!
        closeButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        setData()
    }


    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.dialog_cancel) {
            dismiss()
        } else if (id == R.id.dialog_close) {
            dismiss()
        } else if (id == R.id.dialog_ok) {
            openVip()
        }
    }

    fun setData(){
        // Reads "vip_show" with an empty-string default. The cast throws if a non-String value is
        // stored under that key.
        val vipShow = UserSession.getInstance().getStore().get("vip_show", ""
        ) as String
        var isEnd = false
        // Any non-empty value selects the renewal texts. For example, "1" gives the renewal texts,
        // while a missing key gives "" and the open-VIP texts.
        if (vipShow.length > 0) {
            isEnd = true
        }
        if (isEnd) {
            contentView.text = CommonUtils.getString(R.string.vip_dialog_conetnt)
            cancelButton.text = CommonUtils.getString(R.string.vip_dialog_ikonw)
            okButton.text = CommonUtils.getString(R.string.vip_dialog_renewal)

        } else {
            contentView.text = CommonUtils.getString(R.string.unvip_dialog_conetnt)
            cancelButton.text = CommonUtils.getString(R.string.unvip_dialog_canlcel)
            okButton.text = CommonUtils.getString(R.string.unvip_dialog_open)
        }
    }

}
