/*
 * Hosts a single TextureView inside a FrameLayout. Both constructors build the same child and add
 * it without layout params, so FrameLayout's default MATCH_PARENT params make it fill this view.
 * Layout and drawing are passed straight to FrameLayout.
 */
package com.obreria.h5player.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * 预览区域的FrameLayout
 */
public class AutoTexturePreviewView extends FrameLayout {

    public AutoTexturePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler(Looper.getMainLooper());
        // A ViewGroup normally skips onDraw; clearing the will-not-draw flag makes onDraw run for
        // this view.
        setWillNotDraw(false);
        TextureView textureView = new TextureView(getContext());
        addView(textureView);

    }

    public AutoTexturePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Handler(Looper.getMainLooper());
        setWillNotDraw(false);
        TextureView textureView = new TextureView(getContext());
        addView(textureView);
    }

    /**
     * Declared final so subclasses cannot change layout; children are positioned by FrameLayout
     * alone.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = this.getWidth(), height = this.getHeight();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
