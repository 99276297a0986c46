/*
 * Texture view from the KSY player library whose measured size comes from the parent's constraints
 * alone.
 */
package com.lanlarex.qy.agora.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ksyun.media.player.KSYTextureView;

public class CustomerVideoView extends KSYTextureView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getDefaultSize with 0 takes the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so
     * the video's own dimensions never shape the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec );
        int height = getDefaultSize(0, heightMeasureSpec );
        setMeasuredDimension(width, height);
    }
}
