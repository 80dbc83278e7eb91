/*
 * Tests BeaconMonitor's firing rules with trackers whose listener appends
 * "category/type/threshold@time" to fired, where time is the value the tracker reports.
 * Movie-position triggers fire when the position reaches the threshold, and other movie triggers
 * add up forward play time. Real-time triggers count only while the reported ratio matches theirs,
 * and finishMovie and reset handle the end of playback and restarts.
 */
package com.elvovia.ad.internal.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.TestSupport;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.beacon.BeaconCategory;
import com.elvovia.ad.internal.ad.beacon.BeaconSource;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BeaconMonitorTest {

    private final List<String> fired = new ArrayList<>();
    private final TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
    private final List<String> logged = logger.messages;

    /**
     * Creates one tracker per trigger, all sharing the recording logger and AdKey 1-2-3, which
     * appears in finishMovie's log line.
     */
    private BeaconMonitor monitor(BeaconTrigger... triggers) {
        List<BeaconTracker> trackers = new ArrayList<>();
        for (BeaconTrigger trigger : triggers) {
            trackers.add(new BeaconTracker(logger, trigger,
                    (timeMs, t) -> fired.add(t.category + "/" + t.type + "/" + t.timeMillis + "@" + timeMs), new AdKey(1, 2, 3)));
        }
        return new BeaconMonitor(trackers);
    }

    private static BeaconTrigger movie(BeaconSource source, long thresholdMs) {
        return new BeaconTrigger(BeaconCategory.MOVIE, source, thresholdMs, 0);
    }

    @Test
    public void aMoviePositionBeaconFiresOnceAtItsThreshold() {
        BeaconMonitor monitor = monitor(movie(BeaconSource.MOVIE_POSITION, 5000));
        monitor.updateMoviePosition(4999);
        monitor.updateMoviePosition(5200);
        monitor.updateMoviePosition(6000);
        // 4999 is below the threshold; 5200 crosses it and becomes the reported time, and 6000
        // does not fire it again.
        assertEquals(List.of("MOVIE/MOVIE_POSITION/5000@5200"), fired);
    }

    @Test
    public void otherMovieBeaconsAddUpPlayTimeAndAJumpBackAddsNothing() {
        BeaconMonitor monitor = monitor(movie(BeaconSource.SUCCESSION, 2000));
        monitor.updateMoviePosition(1000); // baseline
        monitor.updateMoviePosition(2000); // +1000
        monitor.updateMoviePosition(500);  // back: +0
        monitor.updateMoviePosition(1400); // +900
        assertTrue(fired.isEmpty());
        monitor.updateMoviePosition(1500); // +100
        // Forward play adds 1000 + 900 + 100 = 2000, reaching the threshold on the last update.
        assertEquals(List.of("MOVIE/SUCCESSION/2000@2000"), fired);
    }

    @Test
    public void finishMovieFiresTheUnreachedPositionBeaconsAndLogsThem() {
        BeaconMonitor monitor = monitor(movie(BeaconSource.MOVIE_POSITION, 3000), movie(BeaconSource.MOVIE_POSITION, 9000),
                movie(BeaconSource.SUCCESSION, 1000), new BeaconTrigger(BeaconCategory.REAL, BeaconSource.MOVIE_POSITION, 0, 0.5));
        monitor.updateMoviePosition(3000);
        monitor.finishMovie(8000);
        // The 9000 beacon is never reached, so finishMovie fires it with the 8000 duration as its
        // time; neither the succession trigger nor the REAL trigger fires.
        assertEquals(List.of("MOVIE/MOVIE_POSITION/3000@3000", "MOVIE/MOVIE_POSITION/9000@8000"), fired);
        assertEquals(1, logged.size());
        // Only the unreached position beacon is logged, with the key, the threshold and the
        // duration.
        assertTrue(logged.get(0).contains("ccid = 1-2-3, thresholdMs = 9000, (estimated) movie duration = 8000"));
    }

    @Test
    public void resetClearsOnlyASuccessionBeaconsTime() {
        BeaconMonitor monitor = monitor(movie(BeaconSource.SUCCESSION, 1500), new BeaconTrigger(BeaconCategory.MOVIE, null, 1500, 0));
        monitor.updateMoviePosition(0);
        monitor.updateMoviePosition(1000);
        monitor.reset();
        monitor.updateMoviePosition(5000); // new baseline after the reset
        monitor.updateMoviePosition(5600);
        // Reset zeroes the SUCCESSION total, which then reaches only 600 < 1500. It keeps the
        // null-source total of 1000, so with both baselines moved to 5000, the null-source trigger
        // reaches 1000 + 600 = 1600.
        assertEquals(List.of("MOVIE/null/1500@1600"), fired);
    }

    @Test
    public void realTimeCountsOnlyWhileTheRatioMatches() {
        BeaconMonitor monitor = monitor(new BeaconTrigger(BeaconCategory.REAL, BeaconSource.SUCCESSION, 1000, 0.5),
                new BeaconTrigger(BeaconCategory.REAL, BeaconSource.MOVIE_POSITION, 1000, 0.5));
        monitor.updateRealTime(0, 0.5);
        monitor.updateRealTime(600, 0.5);
        // The MOVIE_POSITION trigger keeps its 600 ms; time from 700 to 1000 falls outside the
        // ratio and is not counted.
        monitor.updateRealTime(700, 0.2);   // out: the SUCCESSION one starts over
        monitor.updateRealTime(1000, 0.5);
        monitor.updateRealTime(1400, 0.5000000001);
        // A ratio 1e-10 off still matches, so MOVIE_POSITION reaches 600 + (1400 - 1000) = 1000.
        // The reported time is the counted 1000, not the clock value 1400.
        assertEquals(List.of("REAL/MOVIE_POSITION/1000@1000"), fired);
        monitor.updateRealTime(1900, 0.5);
        assertEquals(1, fired.size());
        monitor.updateRealTime(2000, 0.5);
        // SUCCESSION counts from the 1000 baseline: 400 + 500 + 100 = 1000, reached at clock 2000.
        assertEquals(List.of("REAL/MOVIE_POSITION/1000@1000", "REAL/SUCCESSION/1000@1000"), fired);
    }
}
