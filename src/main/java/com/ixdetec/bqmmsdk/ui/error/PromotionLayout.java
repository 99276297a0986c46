/*
 * Shows a promotion image across the padded area and overlays a 28dp close button on the image's
 * top-right corner as it is actually drawn, not the view's corner. loadImage records the image's
 * aspect ratio, and both it and onLayout call layoutCloseButton, which works out the letterbox
 * gaps from that ratio. Padding is kept in private fields by the overridden setPadding and applied
 * only here during layout. When both fixed sizes are set, setFixedSize bypasses normal
 * measurement.
 */
package com.ixdetec.bqmmsdk.ui.error;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.sdk.util.ViewUtil;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.widget.PromotionImageView;
import com.valnezo.sdk.widget.drawable.AssetDrawable;

import java.io.IOException;

public class PromotionLayout extends ViewGroup {
    /**
     * -1 means unset; onMeasure uses the fixed size only when both width and height are above -1.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public final View closeButton;
    private final int closeSize;
    private final int closeMarginRight;
    private final int closeMarginTop;

    public final PromotionImageView imageView;

    /**
     * Width divided by height of the loaded image; it is 0 until loadImage runs.
     */
    private float aspectRatio;

    public void setFixedSize(int w, int h) {
        fixedWidth = w;
        fixedHeight = h;
    }

    public void loadImage(String url, int w, int h, DTOutcomeListener l) {
        imageView.load(url, w, h, l);
        // The float cast prevents integer division: w=600, h=400 gives 1.5 rather than 1.
        aspectRatio = (float) w / h;
        // Repositions at once for a view that is already laid out; before the first layout
        // getWidth() is 0, so onLayout repeats this once real sizes exist.
        layoutCloseButton();
    }

    // Places the close button at the top right corner of the image as it is shown with its aspect ratio
    private void layoutCloseButton() {
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int viewWidth = totalWidth - paddingLeft - paddingRight;
        float viewHeight = totalHeight - paddingTop - paddingBottom;

        int paddingLeftRight = 0;
        int paddingTopBottom = 0;
        // Example with a 400x300 content area and ratio 2.0: 300*2=600 > 400, so the image is
        // width-bound and drawn 400x200, leaving (300-200)/2=50px above and below. Otherwise it is
        // height-bound and the gap is on the left and right.
        if (viewHeight * aspectRatio > viewWidth) {
            paddingTopBottom = Math.round((viewHeight - viewWidth / aspectRatio) / 2);
        } else {
            paddingLeftRight = Math.round((viewWidth - viewHeight * aspectRatio) / 2);
        }
        
        // The right edge is inset by the right padding, the horizontal gap and the margin; the
        // left edge and bottom are derived from closeSize, so the button is always a closeSize
        // square.
        int closeButtonRight = totalWidth - paddingRight - paddingLeftRight - closeMarginRight;
        int closeButtonLeft = closeButtonRight - closeSize;
        int closeButtonTop = paddingTop + paddingTopBottom + closeMarginTop;
        int closeButtonBottom = closeButtonTop + closeSize;

        closeButton.layout(closeButtonLeft, closeButtonTop, closeButtonRight, closeButtonBottom);
    }

    public PromotionLayout(Context context) {
        super(context);

        imageView = new PromotionImageView(context);
        addView(imageView);

        closeButton = new View(context);

        addView(closeButton);
        // If the asset fails to load, the stack trace is printed and the button stays in the
        // layout with no background image.
        try {
            ViewUtil.setBackground(closeButton, new AssetDrawable(getResources(),
                    "dt_promotion_close.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The sizes are converted from dp once here and reused on every layout pass.
        closeSize = DensityUtil.dpToPx(context, 28f);
        closeMarginRight = DensityUtil.dpToPx(context, 16f);
        closeMarginTop = DensityUtil.dpToPx(context, 14f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so r-l and b-t give its own width and
        // height; the image fills everything inside the stored padding.
        imageView.layout(paddingLeft, paddingTop, r - l - paddingRight, b
                - t - paddingBottom);

        layoutCloseButton();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed size, the parent's measure specs are ignored completely.
        if (fixedWidth > -1 && fixedHeight > -1) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
