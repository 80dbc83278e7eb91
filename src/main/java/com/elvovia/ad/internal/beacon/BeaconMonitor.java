/*
 * Advances a list of beacon trackers from two clocks: movie playback positions drive MOVIE
 * beacons, and wall time paired with a progress ratio drives REAL beacons. Each method walks all
 * trackers and skips those already fired or of the other category. It fires either through
 * BeaconTracker.trigger or by calling the listener directly. Nothing in this code clears fired, so
 * each beacon fires at most once. reset pauses movie tracking, and finishMovie fires whatever
 * position beacons are still pending when playback ends.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.DoubleUtil;
import com.elvovia.ad.internal.ad.beacon.BeaconCategory;
import com.elvovia.ad.internal.ad.beacon.BeaconSource;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;

import java.util.List;

public class BeaconMonitor {

    public List<BeaconTracker> trackers;

    public BeaconMonitor(List<BeaconTracker> trackers) {
        this.trackers = trackers;
    }

    public void updateMoviePosition(long timeMs) {
        for (BeaconTracker tracker : trackers) {
            if (tracker.fired) {
                continue;
            }
            BeaconTrigger trigger = tracker.adBeacon;
            if (trigger.category != BeaconCategory.MOVIE) {
                continue;
            }
            // Position beacons fire on the first update at or past the threshold and report the
            // actual position. For example, threshold 5000 with updates 4800 then 5200 fires once,
            // with 5200.
            if (trigger.type == BeaconSource.MOVIE_POSITION) {
                if (timeMs >= trigger.timeMillis) {
                    tracker.fired = true;
                    tracker.listener.onBeacon(timeMs, trigger);
                }
                continue;
            }
            // other movie beacons accumulate the playing time
            if (tracker.tracking) {
                // Only forward movement adds time. A backward jump adds nothing but still moves
                // lastTimeMs, so counting resumes from the new position.
                if (timeMs >= tracker.lastTimeMs) {
                    tracker.accumulatedMs += (timeMs - tracker.lastTimeMs);
                } else {
                    tracker.tracking = true;
                }
            } else {
                // The first update after a start or a reset only records the position, so the gap
                // before it is not counted. With threshold 2000 and updates at 0, 1000 and 2500,
                // the total goes 0, 1000, 2500, and the beacon fires with 2500.
                tracker.tracking = true;
            }
            // Also checked on the starting update, so a zero threshold fires at once, and the
            // accumulated total is what the listener receives.
            if (tracker.accumulatedMs >= tracker.adBeacon.timeMillis) {
                tracker.trigger(tracker.accumulatedMs);
            }
            tracker.lastTimeMs = timeMs;
        }
    }

    public void finishMovie(long timeMs) {
        for (BeaconTracker tracker : trackers) {
            if (tracker.fired) {
                continue;
            }
            BeaconTrigger trigger = tracker.adBeacon;
            if (trigger.category != BeaconCategory.MOVIE) {
                continue;
            }
            if (trigger.type != BeaconSource.MOVIE_POSITION) {
                continue;
            }
            // Every pending position beacon fires here even when playback stopped short of its
            // threshold; that case is only logged. Accumulating movie beacons are left unfired.
            if (timeMs < trigger.timeMillis) {
                tracker.logger.log(String.format(
                        "eventThresholdMs is larger than movie duration. "
                        + "ccid = %s, thresholdMs = %d, (estimated) movie duration = %d",
                        tracker.adKey.toKeyString(),
                        tracker.adBeacon.timeMillis,
                        timeMs
                ));
            }
            tracker.fired = true; // fire the beacon with movie duration
            tracker.listener.onBeacon(timeMs, tracker.adBeacon);
        }
    }

    /* stop tracking; SUCCESSION beacons also lose their accumulated time */
    public void reset() {
        for (BeaconTracker tracker : trackers) {
            if (tracker.fired) {
                continue;
            }
            BeaconTrigger trigger = tracker.adBeacon;
            if (trigger.category != BeaconCategory.MOVIE || !tracker.tracking) {
                continue;
            }
            // if SUCCESSION, reset accumulated ms
            if (trigger.type == BeaconSource.SUCCESSION) {
                // Other movie beacon types keep their total, so playing time adds up across
                // pauses.
                tracker.accumulatedMs = 0;
            }
            tracker.tracking = false;
        }
    }

    public void updateRealTime(long timeMs, double ratio) {
        for (BeaconTracker tracker : trackers) {
            if (tracker.fired) {
                continue;
            }
            BeaconTrigger trigger = tracker.adBeacon;
            if (trigger.category != BeaconCategory.REAL) {
                continue;
            }
            // Time counts only between consecutive calls whose ratio matches progress. With
            // threshold 1000 and matching calls at 0, 600 and 1100, the total goes 0, 600, 1100,
            // and the beacon fires with 1100. A non-matching call at 600 would instead stop
            // tracking, and only a SUCCESSION beacon would lose its 600.
            if (DoubleUtil.nearlyEquals(ratio, trigger.progress)) {
                if (tracker.tracking) {
                    long duration = timeMs - tracker.lastTimeMs;
                    tracker.accumulatedMs += duration;
                } else {
                    // the ratio just entered the progress area
                    tracker.tracking = true;
                }
                if (tracker.accumulatedMs >= tracker.adBeacon.timeMillis) {
                    tracker.trigger(tracker.accumulatedMs);
                }
            } else {
                if (tracker.tracking) {
                    // the ratio just exited the progress area
                    if (tracker.adBeacon.type == BeaconSource.SUCCESSION) {
                        tracker.accumulatedMs = 0;
                    }
                    tracker.tracking = false;
                }
            }
            tracker.lastTimeMs = timeMs;
        }
    }
}
