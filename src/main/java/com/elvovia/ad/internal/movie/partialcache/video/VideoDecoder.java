/*
 * Feeds compressed frames from the renderer's FrameQueue into a VideoCodec and decides when each
 * decoded buffer is shown on the surface. The codec calls tryQueueInputBuffer and onOutputBuffer
 * back; output is either released at once or kept in pendingBuffers until
 * VideoRenderer.renderFrame releases it by playback time. The state moves from INIT to
 * FIRST_FRAME_RENDERING when the renderer starts a codec, to READY once the first frame at or
 * after firstFrameTimeUs is shown, then to PLAYING under renderFrame. Callbacks from a codec other
 * than the current one are ignored, which drops late callbacks of a stopped codec.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.movie.partialcache.FrameSample;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.InputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.OutputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.VideoCodec;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * MediaCodec を使って動画のデコードを行う。外からの直接使用は想定しておらず、VideoRenderer の補助として用いる。
 */

public class VideoDecoder implements VideoCodec.Listener {
    public interface DecoderListener {
    }

    public enum DecoderState {
        INIT, // 初期化直後
        FIRST_FRAME_RENDERING, // 最初の1フレームをデコードする段階
        READY, // 最初の1フレームをレンダリング済みの段階。
        PLAYING, // 動画が再生中。時間経過と共に新しいバッファをレンダリングする。
        ERROR, // エラー中。
    }

    public final MediaFormat format; // 動画の各種情報が入ったフォーマット。
    public final Handler handler; // コーデックに渡す Looper を持つ Handler。
    public final DecoderListener listener;
    public VideoCodec codec; // デコードを実際に行う。
    public long firstFrameTimeUs; // 最初にレンダリングするフレームの時刻。
    public long lastRenderedTimeUs; // 最後に更新された再生位置。
    public DecoderState state; // 現在のデコーダーの状態を表す変数。

    // デコードは非同期で行うので、デコーダーからアウトプットされたバッファーは一回ためておいて、
    // 再生位置がサンプル時刻よりも大きくなった段階で流すようにする。
    public final Deque<OutputBuffer> pendingBuffers;

    public VideoDecoder(MediaFormat format,
                 Handler handler,
                 DecoderListener listener) {
        this.format = format;
        this.handler = handler;
        this.listener = listener;
        this.state = DecoderState.INIT;
        this.lastRenderedTimeUs = 0;
        this.pendingBuffers = new ArrayDeque<>();
    }

    public void reset() {
        setState(DecoderState.INIT);
    }

    /**
     * True when the oldest pending output buffer's presentation time is strictly earlier than
     * timeUs; false when nothing is pending.
     */
    public final boolean hasFrameBefore(long timeUs) {
        return !pendingBuffers.isEmpty() &&
                pendingBuffers.peekFirst().info.presentationTimeUs < timeUs;
    }

    /**
     * Does nothing while the state is INIT or ERROR; otherwise it switches state, stops and drops
     * the codec and clears pending buffers, so any later callback from the old codec fails the
     * codec check.
     */
    public final void setState(DecoderState newState) {
        if (state == DecoderState.INIT || state == DecoderState.ERROR) {
            return;
        }
        state = newState;
        if (codec != null) {
            codec.stop();
            codec = null;
        }
        pendingBuffers.clear();
    }

    // インターフェース VideoCodec.Listener 実装

    /**
     * 入力バッファが空いたのでフレームを追加する。
     * フレームを投入した場合は true, それ以外は false を返す。
     */
    @Override
    public boolean tryQueueInputBuffer(VideoCodec codec, InputBuffer buffer) {
        switch (this.state) {
            case INIT:
            case ERROR:
                return false;
            case FIRST_FRAME_RENDERING:
            case READY:
            case PLAYING:
                if (this.codec != codec) {
                    return false;
                }
        }
        // The frame is moved to outputQueue before it reaches the codec, so it can be requeued if
        // the surface is re-created.
        FrameQueue queue = ((VideoRenderer)this.listener).partialCache.frameQueue;
        FrameSample nextFrame = queue.inputQueue.pollFirst();
        if (nextFrame != null) {
            // Only a frame whose flags equal exactly the key-frame flag updates bufferedTimeUs,
            // which renderFrame uses to drop older fed frames.
            if (nextFrame.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                queue.bufferedTimeUs = nextFrame.timestampUs;
            }
            queue.outputQueue.addLast(nextFrame);
        }
        if (nextFrame == null) {
            return false;
        }
        ByteBuffer codecBuffer = buffer.buffer;
        // NAL ユニット単位にバイナリを読む。
        // それぞれのフレームの NAL ユニットは、先頭に NAL ユニットのバイト数が int で入っている。
        // バイト数をスタートコードに置き換えてコーデックのバッファに書き込む。
        ByteBuffer nalUnits = ByteBuffer.wrap(nextFrame.data, nextFrame.offset, nextFrame.size);
        codecBuffer.rewind();
        // バイト数がフレームやコーデックのバッファに収まらない NAL ユニット以降は書き込まない。
        while (nalUnits.remaining() >= 4) {
            int nalByteCount = nalUnits.getInt();
            byte[] startCode = new byte[]{0, 0, 0, 1};
            if (nalByteCount < 0
                    || nalByteCount > nalUnits.remaining()
                    || nalByteCount > codecBuffer.remaining() - startCode.length) {
                break;
            }
            codecBuffer.put(startCode);
            // nalUnits wraps the whole data array, so its position is an absolute index into that
            // array with the offset included.
            codecBuffer.put(nalUnits.array(), nalUnits.position(), nalByteCount);
            nalUnits.position(nalUnits.position() + nalByteCount);
        }
        // The codec receives only the bytes written, from 0 to the current position; if the first
        // unit is rejected, zero bytes are queued.
        int byteCount = codecBuffer.position();
        codecBuffer.position(0);
        codecBuffer.limit(byteCount);
        codec.queueInputBuffer(buffer, nextFrame, byteCount);
        return true;
    }

    @Override
    public void onOutputBuffer(VideoCodec codec, OutputBuffer buffer) {
        switch (this.state) {
            case INIT:
            case ERROR:
                return;
            case FIRST_FRAME_RENDERING:
            case READY:
            case PLAYING:
                if (this.codec != codec) {
                    return;
                }
        }
        // サイズ 0 のバッファはコーデックに返して無視する。
        if (buffer.info.size == 0) {
            codec.releaseOutputBuffer(buffer, false);
            return;
        } else if (state == DecoderState.FIRST_FRAME_RENDERING) {
            // Frames earlier than firstFrameTimeUs are released unshown; the first one at or after
            // it is shown and marks the decoder READY.
            if (buffer.info.presentationTimeUs < firstFrameTimeUs) {
                codec.releaseOutputBuffer(buffer, false);
                return;
            }
            codec.releaseOutputBuffer(buffer,  true);
            this.state = DecoderState.READY;
            // prepare の完了を通知する。
            ((VideoRenderer)listener).prepare();
            return;
        } else {
            // 最後に更新された再生位置より前のフレームは即座にレンダリングする。
            if (pendingBuffers.isEmpty() && buffer.info.presentationTimeUs < lastRenderedTimeUs) {
                codec.releaseOutputBuffer(buffer,  true);
                return;
            }
            // Other buffers wait in presentation order for renderFrame; once anything is pending,
            // later buffers queue behind it even if they are already late.
            pendingBuffers.addLast(buffer);
        }
    }

    @Override
    public void onOutputFormat(VideoCodec codec, MediaFormat newFormat) {
    }

    @Override
    public void onError(VideoCodec codec, FiveException e) {
        if (state == DecoderState.ERROR) {
            return;
        }
        // Setting ERROR first makes repeated codec errors report only once; setState ignores this
        // call while the state is INIT.
        setState(DecoderState.ERROR);
        ((VideoRenderer)listener).reportError(e);
    }
}
