/*
 * Shared test helpers: a logger that keeps every message, with tags dropped, in one synchronized
 * list, and a polling loop that waits on background work in a Robolectric test.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class TestSupport {

    /** Keeps every message it is given. */
    public static class RecordingLogger implements DiagnosticLogger {
        /**
         * Synchronized so that entries can be added from worker threads while the test thread
         * reads the list.
         */
        public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void log(String message) {
            messages.add(message);
        }

        @Override
        public void log(String tag, String message) {
            messages.add(message);
        }

        @Override
        public void logError(String tag, String message) {
            messages.add(message);
        }

        @Override
        public void logThrowable(Throwable throwable) {
            messages.add(throwable.toString());
        }
    }

    /** Runs the main looper, its clock standing still, until work on other threads is done. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about five seconds, and idles the main
        // looper each round so that results posted there get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }
}
