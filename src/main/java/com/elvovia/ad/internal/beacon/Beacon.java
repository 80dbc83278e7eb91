/*
 * Holds one beacon's fixed description and its mutable send state. BeaconDispatcher turns the
 * fields into query parameters and records the outcome here.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.BeaconSender;
import com.elvovia.ad.internal.Environment;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.beacon.BeaconType;

import java.util.Map;

public class Beacon {

    public final Environment environment;
    public final BeaconSender beaconSource;
    public final BeaconType type;
    public final BeaconMode mode;
    public final boolean fullScreen;
    /**
     * Sent as the time query parameter; LegacyAdController stores the playback position in
     * milliseconds here.
     */
    public final long durationMs;
    public final double ratio;

    /**
     * The constructor leaves params and condition null and sent and completed false; these fields
     * stay mutable, unlike the final ones above.
     */
    public Map<String, String> params;
    /**
     * When set, BeaconDispatcher adds category, source, threshold and progress parameters from it.
     */
    public BeaconTrigger condition; // beacon info
    public boolean sent;
    /**
     * BeaconDispatcher sets this from whether the fetch succeeded; sent is set just before the
     * fetch.
     */
    public boolean completed;

    public Beacon(Environment environment, BeaconSender beaconSource, BeaconType type,
                        BeaconMode mode, boolean fullScreen, long durationMs, double ratio) {
        this.environment = environment;
        this.beaconSource = beaconSource;
        this.type = type;
        this.mode = mode;
        this.fullScreen = fullScreen;
        this.durationMs = durationMs;
        this.ratio = ratio;
    }
}
