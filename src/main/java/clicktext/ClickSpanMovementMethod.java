/*
 * Handles touch on a TextView's spannable text, so that pressing a ClickableSpan highlights it and
 * releasing fires it. ACTION_DOWN finds the span under the finger, selects its range, adds a
 * background span, and stores the match in clickableSpans. ACTION_UP runs onClick on the first
 * stored span and removes the highlight. Any action other than down, up or move also removes it.
 * Each event is then passed to Touch.onTouchEvent for scrolling, and up relies on the array that
 * down filled.
 */
package clicktext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qy.vicq.R;

import dd.AppContext;

/**
 * Description:
 * 可点击样式管理
 */

public class ClickSpanMovementMethod extends BaseMovementMethod {
    public final String TAG = ClickSpanMovementMethod.class.getSimpleName();

    private boolean touchEnabled = true; //响应点击事件

    private ClickableSpan[] clickableSpans;

    private BackgroundColorSpan highlightSpan;

    private int highlightColor;

    private int transparentColor;

    public ClickSpanMovementMethod(int highlightColor) {
        this.highlightColor = highlightColor;
        // The transparent color is read once from app resources when the object is built.
        this.transparentColor = AppContext.get().getResources().getColor(R.color.transparent);
    }

    private void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates by removing padding and adding
                // scroll; for example, touch x 50 with left padding 10 and scroll 0 gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // getSpans with equal start and end returns every span covering that offset; only
                // the first is used.
                clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

                if (clickableSpans.length > 0) {
                    setTouchEnabled(false);

                    Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                    highlightSpan = new BackgroundColorSpan(highlightColor);

                    // Exclusive bounds keep the highlight from growing if text is inserted at its
                    // edges.
                    buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    setTouchEnabled(true);
                    widget.setBackgroundColor(transparentColor);
                }

                break;
            case MotionEvent.ACTION_UP:

                // Uses the span found on press even if the finger has since moved, because
                // ACTION_MOVE changes nothing.
                if (clickableSpans.length > 0) {
                    clickableSpans[0].onClick(widget);

                    if (highlightSpan != null) {
                        buffer.removeSpan(highlightSpan);
                    }
                }

                Selection.removeSelection(buffer);
                widget.setBackgroundResource(R.color.transparent);
                break;

            case MotionEvent.ACTION_MOVE:

                break;

            // Covers ACTION_CANCEL and other actions, so an interrupted press removes the
            // highlight without firing onClick.
            default:

                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

                widget.setBackgroundResource(R.color.transparent);
                break;
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

}
