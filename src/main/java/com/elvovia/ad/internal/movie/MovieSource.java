/*
 * Owns a TextureView and turns its SurfaceTexture into a Surface that is handed to a
 * SurfaceListener, with every listener call posted to the main looper. Callers ask for the surface
 * with attachSurface; if the texture is not available yet, the request is remembered in
 * surfacePending and fulfilled by onSurfaceTextureAvailable. releaseSurface and
 * onSurfaceTextureDestroyed both clear the surface field under the lock. Then, on the main thread,
 * they notify the listener before releasing the Surface. surfaceTexture, surface, surfacePending
 * and listener are shared between caller threads and view callbacks, and they are read and written
 * only while holding lock. takeScreenshot copies the current frame into an RGB_565 bitmap.
 */
package com.elvovia.ad.internal.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.util.Result;

public class MovieSource implements TextureView.SurfaceTextureListener {
    public interface SurfaceListener {
        // will be called on the UI thread.
        void onSurfaceReady(Surface surface);
        // will be called on the UI thread.
        void onSurfaceReleased();
    }

    @NonNull
    public final DiagnosticLogger errorReporter;
    @NonNull
    public final TextureView textureView;
    /**
     * The identity hash is appended so that two instances get different tags.
     */
    @NonNull
    public final String tag = MovieSource.class.getName() + System.identityHashCode(this);
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull
    public final Object lock = new Object();
    // we only access the variables below while locking this.lock
    public boolean surfacePending = false;
    @Nullable
    public SurfaceTexture surfaceTexture;
    // null means the surface is not ready.
    @Nullable
    public Surface surface;
    // null means the listener is not set
    @Nullable
    public SurfaceListener listener;

    public MovieSource(@NonNull Context context, @NonNull DiagnosticLogger reporter) {
        this.errorReporter = reporter;
        this.textureView = new TextureView(context);
        // Registering this object makes the view report its texture lifecycle to the callbacks
        // below. Until onSurfaceTextureAvailable runs, surfaceTexture stays null and attachSurface
        // can only mark the request pending.
        this.textureView.setSurfaceTextureListener(this);
    }

    @NonNull
    public Result<Bitmap> takeScreenshot() {
        // A zero view width or height makes createBitmap throw, which is reported as
        // OTHER_EXCEPTION. Without an available surface texture no bitmap is taken (getBitmap
        // would hand back the blank one it is given), which is reported as SURFACE_UNAVAILABLE.
        synchronized (lock) {
            try {
                // RGB_565 uses two bytes per pixel, so a 1080 by 1920 view needs 1080 × 1920 × 2 =
                // 4,147,200 bytes. An allocation that large can fail, and the OutOfMemoryError
                // branch reports that case.
                Bitmap bitmap = Bitmap.createBitmap(textureView.getWidth(),
                        textureView.getHeight(), Bitmap.Config.RGB_565);
                // getBitmap draws into the bitmap it is given and returns it, so a non-null result
                // is the filled bitmap.
                Bitmap screenshot = textureView.isAvailable() ? textureView.getBitmap(bitmap) : null;
                if (screenshot != null) {
                    return Result.success(screenshot);
                }
            } catch (OutOfMemoryError e) {
                return Result.failure(new FiveException(
                        ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OUT_OF_MEMORY,
                        null, e));
            } catch (Exception e) {
                return Result.failure(new FiveException(
                        ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OTHER_EXCEPTION,
                        null,
                        e));
            }
            // This is reached when the view had no available texture or getBitmap returned null;
            // the allocated bitmap is dropped.
            return Result.failure(new FiveException(
                    ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_SURFACE_UNAVAILABLE));
        }
    }

    /**
     * Clearing surfacePending cancels any request that attachSurface made before the texture was
     * available. As a result, onSurfaceTextureAvailable will not deliver to the new listener
     * unless attachSurface is called again afterwards.
     */
    public void setListener(@Nullable SurfaceListener listener) {
        synchronized (lock) {
            this.surfacePending = false;
            this.listener = listener;
        }
    }

    /**
     * This does nothing when no surface is held. Otherwise it detaches the surface under the lock
     * and, on the main thread, tells the listener first and releases the Surface afterwards, so
     * the listener can stop drawing before the Surface becomes invalid. surfaceTexture is kept, so
     * a later attachSurface can wrap it in a new Surface.
     */
    public void releaseSurface() {
        final Surface surface;
        final SurfaceListener listener;
        synchronized (lock) {
            if (this.surface == null) {
                return;
            }
            surface = this.surface;
            this.surface = null;
            listener = this.listener;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSurfaceReleased();
                }
                surface.release();
            }
        });
    }

    /**
     * There are three cases: an existing surface is handed out again, a missing texture sets
     * surfacePending and returns, and an available texture gets a new Surface. The listener is
     * read under the same lock; with no listener nothing is posted, but the surface is kept.
     */
    public void attachSurface() {
        final Surface surface;
        final SurfaceListener listener;
        synchronized (lock) {
            if (this.surface != null) {
                surfacePending = false;
            } else if (surfaceTexture == null) {
                // postpone until the TextureView is available.
                surfacePending = true;
                return;
            } else {
                surfacePending = false;
                this.surface = new Surface(this.surfaceTexture);
            }
            surface = this.surface;
            listener = this.listener;
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceReady(surface);
            }
        });
    }

    @Override
    @UiThread
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            final Surface surface;
            final SurfaceListener listener;
            final boolean surfacePending;
            synchronized (lock) {
                this.surfaceTexture = surfaceTexture;
                this.surface = new Surface(this.surfaceTexture);
                surface = this.surface;
                surfacePending = this.surfacePending;
                this.surfacePending = false;
                listener = this.listener;
            }
            if (listener == null || !surfacePending) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSurfaceReady(surface);
                }
            });
        } catch (Throwable e) {
            errorReporter.logThrowable(e);
        }
    }

    @Override
    @UiThread
    public boolean onSurfaceTextureDestroyed(SurfaceTexture ignoredSurfaceTexture) {
        try {
            final Surface surface;
            final SurfaceListener listener;
            synchronized (lock) {
                // A texture other than the stored one leaves this object's state untouched, and
                // returning true lets the view release it.
                if (this.surfaceTexture != ignoredSurfaceTexture) {
                    return true;
                }
                this.surfaceTexture = null;
                // With no Surface created from this texture, there is nothing to release or
                // report.
                if (this.surface == null) {
                    return true;
                }
                surface = this.surface;
                this.surface = null;
                listener = this.listener;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSurfaceReleased();
                    }
                    surface.release();
                }
            });
        } catch (Throwable e) {
            errorReporter.logThrowable(e);
        }
        // True is returned on every path, including after a logged error.
        return true;
    }

    @Override
    @UiThread
    public void onSurfaceTextureSizeChanged(SurfaceTexture ignoredSurfaceTexture, int width, int height) { }

    @UiThread
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture ignoredSurfaceTexture) { }


}
