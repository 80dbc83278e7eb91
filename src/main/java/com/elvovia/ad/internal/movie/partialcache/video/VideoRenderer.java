/*
 * Connects the MovieCache, its VideoDecoder and the movie's surface: createDecoder builds a
 * decoder and attaches the surface, onSurfaceReady then starts a codec on the renderer's Handler,
 * and renderFrame is called with the playback time to release decoded frames and trim fed frames.
 * Work started from surface and decoder callbacks is posted through CacheTaskRunnable so
 * exceptions become player errors. The listener must be a PartialCacheMoviePlayer, since errors
 * and preparation are reported by casting to it.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.handler.ResultHandler;
import com.elvovia.ad.internal.movie.MovieSource;
import com.elvovia.ad.internal.movie.partialcache.MovieCache;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.AsyncMediaCodecWrapper;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.OutputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.SyncMediaCodecWrapper;

/**
 * キャッシュを使う動画プレイヤーの動画フレームのレンダリングを管理する。
 *
 * 一部の処理は Handler 経由で依頼して実行する。
 */

public class VideoRenderer implements VideoDecoder.DecoderListener, MovieSource.SurfaceListener {
    public final String tag = VideoRenderer.class.getName() + System.identityHashCode(this);

    public interface Listener {
    }

    public final Handler handler;
    public final MovieCache partialCache;
    public final MovieSource movie;
    public final Listener listener;

    public VideoRenderer(
            Looper looper,
            MovieCache partialCache,
            MovieSource movie,
            Listener listener
    ) {
        this.handler = new Handler(looper);
        this.partialCache = partialCache;
        this.movie = movie;
        this.movie.setListener(this);
        this.listener = listener;
    }

    /**
     * 再生位置を引数に記載された時刻に更新し、
     * それよりも早い未描画のフレームが存在すれば即座に描画する。
     */
    public void renderFrame(MovieCache partialCache, long playTimeUs) {
        // デコーダーが解放済みの場合は何もしない。
        if (partialCache.decoder == null) {
            return;
        }
        // Evaluated before the decoder is touched; when true the decoder is stopped and detached
        // at the end of this call.
        boolean seekDone = partialCache.frameQueue.isAfterSeek(playTimeUs);
        VideoDecoder decoder = partialCache.decoder;
        VideoDecoder.DecoderState state = decoder.state;
        // Only READY or PLAYING decoders release frames; the first call after READY moves the
        // state to PLAYING, and lastRenderedTimeUs lets onOutputBuffer show late buffers at once.
        if (state == VideoDecoder.DecoderState.READY || state == VideoDecoder.DecoderState.PLAYING) {
            decoder.state = VideoDecoder.DecoderState.PLAYING;
            decoder.lastRenderedTimeUs = playTimeUs;
            if (decoder.hasFrameBefore(playTimeUs)) {
                // 複数のフレームが pendingBuffers に溜まっている場合がある。
                OutputBuffer buffer = decoder.pendingBuffers.pollFirst();
                // 再生位置より前の最後のフレーム以外はレンダリングせずに破棄する。
                while (decoder.hasFrameBefore(playTimeUs)) {
                    decoder.codec.releaseOutputBuffer(buffer, false);
                    buffer = decoder.pendingBuffers.pollFirst();
                }
                decoder.codec.releaseOutputBuffer(buffer, true);
            }
        }
        // 再生位置までにデコードされたフレームを outputQueue から削除する。
        FrameQueue frameQueue = partialCache.frameQueue;
        long bufferedTimeUs = frameQueue.bufferedTimeUs;
        // Runs once per new key frame: when the newest fed key frame time is reached, fed frames
        // older than it are dropped, since a decoder restarted on a new surface can begin decoding
        // from that key frame.
        if (bufferedTimeUs != frameQueue.renderedTimeUs && bufferedTimeUs <= playTimeUs) {
            while (!frameQueue.outputQueue.isEmpty()
                    && frameQueue.outputQueue.peekFirst().timestampUs < frameQueue.bufferedTimeUs) {
                frameQueue.outputQueue.pollFirst();
            }
            frameQueue.renderedTimeUs = frameQueue.bufferedTimeUs;
        }
        if (seekDone) {
            if (partialCache.decoder != null) {
                // setState(INIT) stops the codec and clears pending buffers unless the state is
                // already INIT or ERROR; clearing the field makes later renderFrame calls return
                // early.
                partialCache.decoder.setState(VideoDecoder.DecoderState.INIT);
                partialCache.decoder = null;
            }
        }
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void handle(Object arg) {
                MovieCache partialCache = (MovieCache) arg;
                FrameQueue frameQueue = partialCache.frameQueue;
                // デコーダーに渡したフレームを inputQueue の先頭に戻す。
                while (!frameQueue.outputQueue.isEmpty()) {
                    // Taking from the tail and inserting at the head keeps order: output [A, B]
                    // and input [C] become input [A, B, C], so fed frames are decoded again on the
                    // new surface.
                    frameQueue.inputQueue.addFirst(frameQueue.outputQueue.pollLast());
                }
                VideoDecoder decoder = partialCache.decoder;
                long positionUs = partialCache.playbackPositionUs;
                // setState ignores calls made from INIT, so the state is assigned directly here,
                // and a codec is started only for a decoder still in INIT.
                if (decoder.state == VideoDecoder.DecoderState.INIT) {
                    decoder.state = VideoDecoder.DecoderState.FIRST_FRAME_RENDERING;
                    MediaCodec codec;
                    try {
                        codec = MediaCodec.createDecoderByType(decoder.format.getString(MediaFormat.KEY_MIME));
                    } catch (Exception e) {
                        ((VideoRenderer) decoder.listener).reportError(
                                new FiveException(ErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED, null, e));
                        return;
                    }
                    // Below Lollipop a synchronous wrapper is used, otherwise the asynchronous
                    // one; both run on the decoder Handler's looper.
                    decoder.codec = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                            new SyncMediaCodecWrapper(codec, decoder,
                                    decoder.handler.getLooper()) :
                            new AsyncMediaCodecWrapper(codec, decoder,
                                    decoder.handler.getLooper());
                    // この時刻より前のフレームは最初のフレームとして表示しない。
                    decoder.firstFrameTimeUs = positionUs;
                    decoder.codec.start(decoder.format, surface);
                }
            }
        };
        handler.post(new CacheTaskRunnable(this, resultHandler));
    }

    public void createDecoder(MovieCache partialCache, MediaFormat format) {
        // The decoder's Handler shares this renderer's looper; the codec itself is created later
        // in onSurfaceReady.
        partialCache.decoder = new VideoDecoder(format, new Handler(handler.getLooper()), this);
        movie.attachSurface();
    }

    @Override
    public void onSurfaceReleased() {
    }

    public void prepare() {
        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void handle(Object arg) {
                ((PartialCacheMoviePlayer) VideoRenderer.this.listener).onPrepared();
            }
        };
        // Posting keeps onPrepared on the renderer's looper and turns its exceptions into player
        // errors.
        handler.post(new CacheTaskRunnable(this, resultHandler));
    }

    public void reset(MovieCache partialCache) {
        if (partialCache.decoder != null) {
            partialCache.decoder.reset();
        }
    }

    public void reportError(FiveException e) {
        ((PartialCacheMoviePlayer) listener).onError(e);
    }

    public void releaseDecoder(MovieCache partialCache) {
        if (partialCache.decoder != null) {
            // reset only takes effect if the decoder has left INIT and ERROR; the field is cleared
            // either way.
            partialCache.decoder.reset();
            partialCache.decoder = null;
        }
    }
}
