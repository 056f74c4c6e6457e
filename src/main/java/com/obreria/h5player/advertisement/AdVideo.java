/*
 * Plays one looping local video on a SurfaceView through a MediaPlayer that is rebuilt for each
 * path. loadUrl stores the URI and calls openVideo, which works only once the surface exists;
 * otherwise surfaceCreated opens it later. Because preparation is asynchronous, start, seekTo and
 * setVolume record their requests in startWhenReady, seekWhenReady and volumePending. onPrepared
 * or surfaceChanged then applies them once the player is prepared and the surface matches the
 * video size. surfaceDestroyed releases the player, and screenshot grabs the frame at the current
 * position from the file itself.
 */
package com.obreria.h5player.advertisement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

class AdVideo extends SurfaceView implements MediaController.MediaPlayerControl, AdPlayable {
    public static final int STATE_NONE;
    private String tag = "VideoView";
    private Context context;
    private Uri uri;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Null whenever no surface exists, because it is created only in openVideo with a holder and
     * dropped in surfaceDestroyed.
     */
    private MediaPlayer mediaPlayer = null;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * True only between onPrepared and the next openVideo. Position, duration and playing queries
     * check it, because those MediaPlayer calls are invalid before preparation.
     */
    private boolean prepared;
    private int bufferPercent;
    /**
     * Deferred requests, each applied and cleared at the first moment the player is prepared and
     * the surface matches; a seekWhenReady of 0 means no pending seek.
     */
    private boolean startWhenReady;
    private int seekWhenReady;
    private float leftVolume;
    private float rightVolume;
    /**
     * Set when a volume arrives while nothing plays; applyPendingVolume applies it right after
     * start().
     */
    private boolean volumePending;

    /**
     * Zero sizes mean the video size is not known yet, so the holder keeps its current size.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AdVideo.this.videoWidth = mp.getVideoWidth();
            AdVideo.this.videoHeight = mp.getVideoHeight();
            if((AdVideo.this.videoWidth != 0) && (AdVideo.this.videoHeight != 0)) {
                AdVideo.this.getHolder().setFixedSize(AdVideo.this.videoWidth, AdVideo.this.videoHeight);
            }

        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayer mp) {
            AdVideo.this.prepared = true;
            AdVideo.this.videoWidth = mp.getVideoWidth();
            AdVideo.this.videoHeight = mp.getVideoHeight();
            // A zero dimension means no video size is known, so there is no surface size to wait
            // for, and any pending seek and start apply at once.
            if((AdVideo.this.videoWidth == 0) || (AdVideo.this.videoHeight == 0)) {
                if(AdVideo.this.seekWhenReady != 0) {
                    AdVideo.this.mediaPlayer.seekTo(AdVideo.this.seekWhenReady);
                    AdVideo.this.seekWhenReady = 0;
                }

                if(AdVideo.this.startWhenReady) {
                    AdVideo.this.mediaPlayer.start();
                    AdVideo.this.startWhenReady = false;
                    AdVideo.applyPendingVolume(AdVideo.this);
                }

                return;
            }

            // Sizing the holder to the video changes the surface; if it does not match yet, the
            // start is left to surfaceChanged. Example: a 1280x720 video on a 1920x1080 surface
            // returns here and plays once surfaceChanged reports 1280x720.
            AdVideo.this.getHolder().setFixedSize(AdVideo.this.videoWidth, AdVideo.this.videoHeight);
            if((AdVideo.this.surfaceWidth != AdVideo.this.videoWidth) || (AdVideo.this.surfaceHeight != AdVideo.this.videoHeight)) {
                return;
            }

            if(AdVideo.this.seekWhenReady != 0) {
                AdVideo.this.mediaPlayer.seekTo(AdVideo.this.seekWhenReady);
                AdVideo.this.seekWhenReady = 0;
            }

            if(AdVideo.this.startWhenReady) {
                AdVideo.this.mediaPlayer.start();
                AdVideo.this.startWhenReady = false;
                AdVideo.applyPendingVolume(AdVideo.this);
            }
            else if((!AdVideo.this.isPlaying()) && (AdVideo.this.seekWhenReady == 0)) {
                AdVideo.this.getCurrentPosition();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            int state = AdVideo.STATE_NONE;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d(AdVideo.this.tag, "Error: " + framework_err + "," + impl_err);
            AdVideo.this.getWindowToken();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public final void onBufferingUpdate(MediaPlayer mp, int percent) {
            AdVideo.this.bufferPercent = percent;
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            AdVideo.this.surfaceWidth = w;
            AdVideo.this.surfaceHeight = h;
            // Starts only a prepared player whose video size equals the new surface size; any
            // other change just records the size.
            if((AdVideo.this.mediaPlayer == null) || !AdVideo.this.prepared || ((AdVideo.this.videoWidth != w) || (AdVideo.this.videoHeight != h))) {
                return;
            }

            if(AdVideo.this.seekWhenReady != 0) {
                AdVideo.this.mediaPlayer.seekTo(AdVideo.this.seekWhenReady);
                AdVideo.this.seekWhenReady = 0;
            }

            if(AdVideo.this.startWhenReady) {
                AdVideo.this.mediaPlayer.start();
                AdVideo.this.startWhenReady = false;
                AdVideo.applyPendingVolume(AdVideo.this);
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            AdVideo.this.surfaceHolder = holder;
            // Opens a URI that loadUrl stored while no surface existed.
            AdVideo.this.openVideo();
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            AdVideo.this.surfaceHolder = null;
            if(AdVideo.this.mediaPlayer != null) {
                // The player draws into this holder, so it is released with the surface; the next
                // surfaceCreated opens a new one.
                AdVideo.this.mediaPlayer.reset();
                AdVideo.this.mediaPlayer.release();
                AdVideo.this.mediaPlayer = null;
            }

        }
    };

    static {
        STATE_NONE = 0;
    }

    public AdVideo(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public AdVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();
    }

    public AdVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        this.init();
    }

    /**
     * Called right after mediaPlayer.start(), so the stored volume takes effect on a playing
     * player; without a pending request the volume is left as is.
     */
    static void applyPendingVolume(AdVideo who) {
        if(who.volumePending) {
            who.volumePending = false;
            who.mediaPlayer.setVolume(who.leftVolume, who.rightVolume);
        }

    }

    @Override
    public final boolean canPause() {
        return false;
    }

    @Override
    public final boolean canSeekBackward() {
        return false;
    }

    @Override
    public final boolean canSeekForward() {
        return false;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        int percent = 0;
        if(this.mediaPlayer != null) {
            percent = this.bufferPercent;
        }

        return percent;
    }

    @Override
    public final int getCurrentPosition() {
        int position = 0;
        if((this.mediaPlayer != null) && this.prepared) {
            position = this.mediaPlayer.getCurrentPosition();
        }

        return position;
    }

    @Override
    public final int getDuration() {
        // -1 means unknown. It is reset whenever the player is missing or unprepared, fetched from
        // the player once prepared, and then cached while positive.
        int result;
        if((this.mediaPlayer == null) || !this.prepared) {
            this.duration = -1;
            result = this.duration;
        }
        else if(this.duration > 0) {
            result = this.duration;
        }
        else {
            this.duration = this.mediaPlayer.getDuration();
            result = this.duration;
        }

        return result;
    }

    @Override
    public final boolean isPlaying() {
        boolean playing = (this.mediaPlayer == null) || (!this.prepared) ? false : this.mediaPlayer.isPlaying();
        return playing;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if((this.prepared) && ((keyCode != 4) && ((keyCode != 24) && ((keyCode != 25) && ((keyCode != 82) && ((keyCode != 5) && (keyCode != 6))))))) {
            MediaPlayer player = this.mediaPlayer;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST, so the video size
        // matters only for UNSPECIFIED specs.
        int width = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final void pause() {
        if((this.mediaPlayer != null) && (this.prepared) && (this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.pause();
        }

        this.startWhenReady = false;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void seekTo(int msec) {
        if((this.mediaPlayer == null) || !this.prepared) {
            // A seek before preparation is stored and performed once the player is ready.
            this.seekWhenReady = msec;
        }
        else {
            this.mediaPlayer.seekTo(msec);
        }

    }

    private void init() {
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.getHolder().addCallback(this.surfaceCallback);
        this.getHolder().setType(3);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    private void openVideo() {
        // Without both a URI and a surface this does nothing; surfaceCreated or a later loadUrl
        // calls it again.
        if((this.uri != null) && (this.surfaceHolder != null)) {
            // ask a running music player to pause before the video starts
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            this.context.sendBroadcast(intent);
            // The previous player is reset and released before a new one is built for the new
            // source.
            if(this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
                // prepared and duration are reset so the getters report nothing until onPrepared
                // fires for this source.
                this.prepared = false;
                Log.v(this.tag, "reset duration to -1 in openVideo");
                this.duration = -1;
                // Looping keeps the video repeating until AdArea loads the next item.
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
                this.mediaPlayer.setOnErrorListener(this.errorListener);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
                this.bufferPercent = 0;
                this.mediaPlayer.setDataSource(this.context, this.uri);
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(3);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation finishes later in preparedListener, which applies the start that
                // loadUrl queued.
                this.mediaPlayer.prepareAsync();
                return;
            }
            catch(IOException e) {
                Log.w(this.tag, "Unable to open content: " + this.uri, e);
                return;
            }
            catch(IllegalArgumentException e) {
                Log.w(this.tag, "Unable to open content: " + this.uri, e);
                return;
            }
        }

    }

    /**
     * Before preparation this only records the request. The loadUrl path reaches it right after
     * prepareAsync, so the actual start happens in onPrepared or surfaceChanged.
     */
    @Override
    public final void start() {
        this.setVisibility(0);
        if((this.mediaPlayer != null) && (this.prepared)) {
            this.mediaPlayer.start();
            this.startWhenReady = false;
            if(this.volumePending) {
                this.volumePending = false;
                this.mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
            }
        }
        else {
            this.startWhenReady = true;
        }

    }

    @Override
    public final void loadUrl(String url) {
        // Pending flags are cleared so requests made for the previous path do not carry over;
        // setVolume must therefore come after this call, as AdArea does.
        this.uri = Uri.parse(url);
        this.startWhenReady = false;
        this.seekWhenReady = 0;
        this.volumePending = false;
        this.openVideo();
        this.requestLayout();
        this.invalidate();
        this.start();
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // Each channel is clamped to the range 0 to 1; for example, AdArea's 100 becomes 1.0.
        if(leftVolume < 0f) {
            leftVolume = 0f;
        }

        if(leftVolume > 1f) {
            leftVolume = 1f;
        }

        if(rightVolume < 0f) {
            rightVolume = 0f;
        }

        if(rightVolume > 1f) {
            rightVolume = 1f;
        }

        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        // While the video plays, the volume applies at once; otherwise it is kept for
        // applyPendingVolume after the next start.
        if(this.isPlaying()) {
            this.mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
        }
        else {
            this.volumePending = true;
        }

    }

    @Override
    public final Bitmap screenshot() {
        Bitmap result;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The frame is read from the file path behind the stored URI.
            retriever.setDataSource(this.uri.getPath());
            // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, hence
            // the factor 1000; 2500 ms asks for 2,500,000 µs.
            Bitmap frame = retriever.getFrameAtTime(((long)(this.getCurrentPosition() * 1000)), 2);
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            // The frame is scaled into a bitmap of the layout size, so the capture matches the
            // area and not the video's own dimensions.
            Bitmap bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Rect rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
            canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), rect, new Paint());
            frame.recycle();
            retriever.release();
            result = bitmap;
        }
        catch(Exception e) {
            // Any failure, such as a null URI or no frame at that time, releases the retriever and
            // yields null.
            try {
                retriever.release();
            } catch(Exception ignored) {
            }
            result = null;
        }

        return result;
    }
}
