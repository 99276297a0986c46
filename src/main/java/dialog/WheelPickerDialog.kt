/*
 * A bottom-anchored, full-width dialog that hosts a 3D wheel picker and reports the chosen entry
 * to a caller-supplied listener. The caller passes entries and a listener through setupItems or
 * setItems. Each wheel change stores the new index and its text, and confirm hands these to the
 * listener together with defaultIndex before dismissing. One of the setup methods must run before
 * finish is tapped, because selectListener is lateinit and confirm would otherwise throw. If the
 * wheel never moves, confirm reports index 0 and empty text, since only the change callback
 * updates them.
 */
package dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.util.DialogStyler
import com.qy.vicq.R
import com.lanlarex.qy.utils.DialogStyle
import com.lanlarex.qy.view.wheelview.Wheel3DView
import com.lanlarex.qy.view.wheelview.WheelView

class WheelPickerDialog(context: Context) : AppCompatDialog(
    context, 0) , View.OnClickListener {

    private lateinit var tvCancel: TextView
    private lateinit var tvFinish: TextView
    private lateinit var mWheelView: Wheel3DView
    private lateinit var mRelAll: RelativeLayout
    /**
     * This value is only handed back to the listener in confirm. Nothing here moves the wheel to
     * this index.
     */
    private var defaultIndex = 0
    private var selectedIndex = 0
    private lateinit var selectListener:VisibilityListener
    private var selectedText = ""

    init {
        DialogStyler.applyStyle(
            this, DialogStyle.STYLE_BOTTOM_DIALOG
        ) //底部弹出对话框的样式

        val window = window
        window!!.let {
            it.setDimAmount(0f) //设置周围阴影浓度
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽满屏
            it.setGravity(Gravity.BOTTOM) //设置靠在屏幕底部
            it.setWindowAnimations(R.style.DialogAnimation) //设置屏幕弹出的动画
        }
        // Like the other window setup, this has to happen before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //除掉对话框的标题
        setContentView(R.layout.activity_collect_rat)
        initViews()
    }


    private fun onWheelChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
        selectedIndex = newIndex
        // The cast assumes String entries, which holds for the lists passed to setEntries in this
        // class.
        selectedText =  mWheelView.getItem(newIndex) as String

    }

    /**
     * 确认并关闭弹框
     */
    fun confirm() {
        // The listener receives the caller's defaultIndex, then the index the wheel last moved to,
        // then that entry's text.
        selectListener.onItemSelected(defaultIndex,selectedIndex,selectedText)
        dismiss()
    }

    fun initViews() {
        val divierId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        findViewById<View>(divierId)?.setBackgroundColor(Color.TRANSPARENT) //去除titlebar下边的横线
        tvCancel =  findViewById(R.id.tv_cancel)!!
        tvFinish =  findViewById(R.id.tv_finish)!!
        mWheelView =  findViewById(R.id.wheel3d)!!
        mRelAll = findViewById(R.id.relAll)!!
        tvCancel.setOnClickListener(this)
        tvFinish.setOnClickListener(this)
        // Forwards each wheel change so the selection is recorded as the user scrolls, rather than
        // read when confirming.
        mWheelView.setOnWheelChangedListener { wheel, oldIndex, newIndex ->
            this.onWheelChanged(wheel, oldIndex, newIndex)
        }
    }

    /**
     * @param items 下拉文档数据源
     * @param defaultSelectIndex 确认时回传给监听器的序号
     * @param resId 弹框背景资源
     * @param selectImteListener 确定选中下拉文档监听事件
     */
    fun setupItems(
        items: List<String>,
        defaultSelectIndex:Int,
        resId: Int,
        selectImteListener: VisibilityListener
    ) {
        // This background change is the only thing setupItems does that setItems does not.
        mRelAll.setBackgroundResource(resId)
        selectListener = selectImteListener
        defaultIndex = defaultSelectIndex
        // Replacing the entries does not reset selectedIndex or selectedText, so values from an
        // earlier list remain until the wheel moves again.
        mWheelView.setEntries(items)
    }

    /**
     * @param items 下拉文档数据源
     * @param defaultSelectIndex 确认时回传给监听器的序号
     * @param selectImteListener 确定选中下拉文档监听事件
     */
    fun setItems(
        items: List<String>,
        defaultSelectIndex: Int,
        selectImteListener: VisibilityListener
    ) {
        selectListener = selectImteListener
        defaultIndex = defaultSelectIndex
        mWheelView.setEntries(items)
    }

    /**
     * Both cancel and the close path only dismiss the dialog; the listener is called only through
     * finish.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tv_cancel) {
            // 取消
            dismiss()
        } else if (id == R.id.tv_finish) {
            // 确认
            confirm()
        }
    }
}
