/*
 * All three methods keep no state apart from the logger. Errors and events become log lines tagged
 * LegacyAdController, and each createBeacon call builds a new beacon.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.LoadedAd;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Controls one ad: holds the loaded ad once there is one, makes its beacons and reports its
 * errors and events to the logger.
 */
public class LegacyAdController {
    public final AtomicReference<LoadedAd> loadedAdRef = new AtomicReference<>();
    public final BeaconDispatcher beaconDispatcher;
    private final DiagnosticLogger logger;

    public LegacyAdController(BeaconDispatcher beaconDispatcher, DiagnosticLogger logger) {
        this.beaconDispatcher = beaconDispatcher;
        this.logger = logger;
    }

    public void reportError(FiveException error, int positionMs) {
        // For example, positionMs 1500 logs "at 1500 ms: " followed by the error's toString.
        logger.logError("LegacyAdController", "at " + positionMs + " ms: " + error);
    }

    public Beacon createBeacon(BeaconType type, int positionMs) {
        // The beacon has no environment or sender, NORMAL mode, is not full screen and has ratio
        // 0. The playback position becomes durationMs, which is later sent as the time query
        // parameter.
        return new Beacon(null, null, type, BeaconMode.NORMAL, false, positionMs, 0);
    }

    public void notifyEvent(BeaconEvent event) {
        logger.log("LegacyAdController", event.name());
    }
}
