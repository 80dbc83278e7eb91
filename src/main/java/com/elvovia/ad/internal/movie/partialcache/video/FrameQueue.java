/*
 * Holds compressed video frames on both sides of the decoder: frames waiting to be fed sit in
 * inputQueue, and frames already fed move to outputQueue so they can be replayed after the surface
 * is re-created. The time fields track the latest key frame fed and the point up to which fed
 * frames were discarded.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import com.elvovia.ad.internal.movie.partialcache.FrameSample;

import java.util.ArrayDeque;

/**
 * 動画フレームを入れるキュー。
 * 圧縮済みフレームを `inputQueue` に格納し、デコーダーに渡したフレームを `outputQueue` に移す。
 */

public class FrameQueue {
    public ArrayDeque<FrameSample> inputQueue; // 入力されるフレームが先に入るキュー。
    public ArrayDeque<FrameSample> outputQueue; // デコーダーに渡したフレームが入るキュー。
    public long renderedTimeUs;
    public long bufferedTimeUs;
    public boolean seeking;
    public long seekTimeUs;

    public FrameQueue() {
        this.inputQueue = new ArrayDeque<>();
        this.outputQueue = new ArrayDeque<>();
        renderedTimeUs = 0;
        bufferedTimeUs = 0;
        seeking = false;
        seekTimeUs = 0;
    }

    /**
     * True only while a seek is in progress and the given position has passed the seek time.
     */
    public boolean isAfterSeek(long positionTimeUs) {
        return seeking && positionTimeUs > seekTimeUs;
    }

    public boolean isReadyAt(long timeUs) {
        return seeking || seekTimeUs >= timeUs;
    }

    /**
     * キューと状態を初期化する。
     */
    public void clear() {
        inputQueue.clear();
        outputQueue.clear();
        renderedTimeUs = 0;
        bufferedTimeUs = 0;
        seeking = false;
        seekTimeUs = 0;
    }
}
