/*
 * Shows one ad image from a local file, stretched to fill the area, and captures what it shows. A
 * FrameLayout wraps a single ImageView with FIT_XY scaling. loadUrl decodes the file through Glide
 * at this view's layout size and sets the bitmap when it is ready, while release hides the view
 * and blanks the image. screenshot posts a capture task to the UI thread and waits until it
 * finishes.
 */
package com.obreria.h5player.advertisement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.Drawable;

import task.ActionTask;

final class AdImageView extends FrameLayout implements AdPlayable {
    private ImageView imageView;

    public AdImageView(Context context) {
        super(context);
        this.imageView = new ImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        this.imageView.setLayoutParams(layoutParams);
        this.addView(this.imageView);
    }

    /**
     * The image is blanked and the view hidden before the Glide clear. Glide.with rejects a
     * destroyed Activity, so the clear is skipped then. A context that is not an Activity fails
     * the cast, which the catch logs.
     */
    @Override
    public final void release() {
        try {
            this.setVisibility(GONE);
            this.imageView.setImageBitmap(null);
            Activity activity = (Activity) getContext();
            if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(getContext()).clear(this.imageView);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void loadUrl(String fileUrl) {
        // An empty path leaves the view's visibility and image as they were.
        if(TextUtils.isEmpty(fileUrl)) {
            return;
        }

        this.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Decodes at the width and height that AdArea.setModel copied from the area, so the bitmap
        // matches the area before FIT_XY stretches it.
        RequestOptions options = new RequestOptions().override(layoutParams.width, layoutParams.height);
        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this.getContext()).asBitmap();
            requestBuilder.load(new File(fileUrl));
            requestBuilder.apply(options);
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    AdImageView.this.imageView.setImageBitmap(resource);
                }

                @Override
                public final void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final Bitmap screenshot() {
        // The capture must touch the view on the UI thread, so it is posted there and await()
        // blocks the caller until run() calls finish(). Calling this from the UI thread itself
        // would wait on a task queued behind it.
        ScreenshotTask screenshotTask = new ScreenshotTask(this.imageView);
        this.post(screenshotTask);
        screenshotTask.await();
        return screenshotTask.bitmap;
    }

    /**
     * Call this only after this view's layout params are set; the inner ImageView gets the same
     * width and height with no margins.
     */
    public final void resizeToParent() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams1.setMargins(0, 0, 0, 0);
        this.imageView.setLayoutParams(layoutParams1);
    }

    /**
     * Holds the view weakly so a queued capture does not keep a removed view alive; a collected
     * view yields a null bitmap.
     */
    private static final class ScreenshotTask implements Runnable {
        private Bitmap bitmap;
        private ActionTask latch;
        private WeakReference<ImageView> viewRef;

        ScreenshotTask(ImageView view) {
            super();
            this.bitmap = null;
            this.latch = new ActionTask(0);
            this.viewRef = new WeakReference<>(view);
        }

        // blocks until run() has captured the bitmap on the UI thread
        public final void await() {
            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                this.latch.awaitResult();
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            View view = this.viewRef.get();
            if(view != null) {
                try {
                    boolean willNotCacheDrawing = view.willNotCacheDrawing();
                    view.setWillNotCacheDrawing(false);
                    int drawingCacheBackgroundColor = view.getDrawingCacheBackgroundColor();
                    view.setDrawingCacheBackgroundColor(0);
                    float alpha = view.getAlpha();
                    view.setAlpha(1f);
                    // A cache built with a nonzero background colour would carry that colour, so
                    // it is dropped before rebuilding with the transparent colour.
                    if(drawingCacheBackgroundColor != 0) {
                        view.destroyDrawingCache();
                    }

                    view.buildDrawingCache();
                    // The cache is destroyed just below, so the bitmap is copied out first; any
                    // exception leaves bitmap null.
                    this.bitmap = Bitmap.createBitmap(view.getDrawingCache());
                    view.setAlpha(alpha);
                    view.destroyDrawingCache();
                    view.setWillNotCacheDrawing(willNotCacheDrawing);
                    view.setDrawingCacheBackgroundColor(drawingCacheBackgroundColor);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // finish() runs on every path, including a collected view or a failed capture, so
            // await() returns.
            this.latch.finish();
        }
    }
}
