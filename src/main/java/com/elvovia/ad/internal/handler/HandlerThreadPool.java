/*
 * Starts a fixed set of named handler threads as soon as it is built and keeps them in a list
 * together with a nextIndex counter that starts at zero.
 */
package com.elvovia.ad.internal.handler;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * a fixed number of started handler threads for players
 */
public class HandlerThreadPool {
    public int nextIndex;
    public final List<HandlerThread> threads;

    public HandlerThreadPool(int size) {
        threads = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            HandlerThread t = new HandlerThread("com.five-corp.player-thread-" + i);
            // Each thread is started here, so its looper is available to any caller that takes it
            // from the list.
            t.start();
            threads.add(t);
        }
        nextIndex = 0;
    }

}
