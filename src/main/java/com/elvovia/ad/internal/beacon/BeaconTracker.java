/*
 * Holds one beacon's progress in public mutable fields that BeaconMonitor reads and updates
 * directly: the last seen time, the accumulated time, whether tracking is active and whether the
 * beacon has fired.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.DiagnosticLogger;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;

public class BeaconTracker {

    public interface BeaconListener {

        void onBeacon(long timeMs, BeaconTrigger trigger);
    }

    public final DiagnosticLogger logger;
    public final BeaconTrigger adBeacon;
    public long lastTimeMs;
    public long accumulatedMs;
    public boolean tracking;
    public boolean fired;
    public final BeaconListener listener;
    public final AdKey adKey;

    public BeaconTracker(
            DiagnosticLogger logger,
            BeaconTrigger adBeacon, BeaconListener listener, AdKey adKey) {
        this.logger = logger;
        this.adBeacon = adBeacon;
        this.listener = listener;
        this.adKey = adKey;
        lastTimeMs = 0;
        accumulatedMs = 0;
        tracking = false;
        fired = false;
    }

    /**
     * Sets fired before calling the listener, so a listener that calls back into BeaconMonitor
     * finds this tracker already skipped.
     */
    public final void trigger(long timeMs) {
        fired = true;
        listener.onBeacon(timeMs, adBeacon);
    }
}
