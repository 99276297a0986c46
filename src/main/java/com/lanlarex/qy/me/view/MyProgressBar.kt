/*
 * Draws a horizontal bar as two filled rounded rectangles: a full-size background and a foreground
 * whose width is the progress taken as a percentage of the measured width. The progress can come
 * from the android:progress XML attribute when the view is built, and can be changed later through
 * the setters. Only setProgress asks for a redraw.
 */
package com.lanlarex.qy.me.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import ui.DisplayUtils
import com.qy.vicq.R

class MyProgressBar : View {
    /**
     * Read as a percentage in onDraw; neither the setters nor the constructor limit its range.
     */
    private var progress = 0
    /**
     * Corner radius shared by both rectangles, 7dp converted to pixels.
     */
    var radius = DisplayUtils.dpToPx(7f).toFloat()
    var bgColor = context.resources.getColor(R.color.gray_c5)//进度条背景颜色
    var progressColor: Int = context.resources.getColor(R.color.blue_4785f7) //进度条当前进度颜色

    /**
     * One Paint is reused for both rectangles, and onDraw sets its color before each one.
     */
    private val paint = Paint().apply {
        color = bgColor
        style = Paint.Style.FILL
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        // The attribute name is looked up without the namespace prefix
        val sProgress = set?.getAttributeValue("http://schemas.android.com/apk/res/android", "progress")
        // A value that fails to parse is ignored, so progress stays 0; for example "40" gives 40
        // and "abc" gives 0.
        if (sProgress != null && sProgress.isNotEmpty()) {
            try {
                progress = Integer.parseInt(sProgress)
            } catch (e: Throwable) {
            }
        }
    }

    fun getProgress(): Int {
        return progress
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // invalidate schedules onDraw, so the bar shows the new value.
        invalidate()
    }

    fun getCurrProgress(): Int {
        return progress
    }

    fun setCurrProgress(progress: Int) {
        // Unlike setProgress, this does not invalidate, so the bar changes only at the next
        // redraw.
        this.progress = progress
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //画背景
        paint.color = bgColor
        // The background is drawn first so that the progress rectangle paints over it.
        canvas.drawRoundRect(0.0f, 0.0f, measuredWidth.toFloat(), measuredHeight.toFloat(), radius, radius, paint)

        //画当前进度
        paint.color = progressColor
        // The float division keeps fractions; for example, a width of 300 and progress 40 gives
        // 300 * 0.4 = 120 px.
        canvas.drawRoundRect(0f, 0f, measuredWidth * (progress / 100.0f), measuredHeight.toFloat(), radius, radius, paint)
    }
}
