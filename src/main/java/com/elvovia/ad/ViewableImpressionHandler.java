/*
 * Turns a viewable-impression callback from the beacon tracker into a VIMP beacon on the
 * controller it was built with, or reports an error when the loaded ad is gone.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.FiveException;
import com.elvovia.ad.internal.LoadedAd;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconTracker;

public class ViewableImpressionHandler implements BeaconTracker.BeaconListener {
    public final LegacyAdController controller;

    public ViewableImpressionHandler(LegacyAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onBeacon(long timeMs, BeaconTrigger condition) {
        // The time is narrowed to an int and used as the position for both the error and the
        // beacon.
        int position = (int) timeMs;
        LoadedAd loadedAd = controller.loadedAdRef.get();
        if (loadedAd == null) {
            controller.reportError(new FiveException(ErrorCode.LEGACY_AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEWABLE_IMPRESSION), position);
            return;
        }
        Beacon beacon = controller.createBeacon(BeaconType.VIMP, position);
        // The beacon's condition comes from the loaded ad's end beacon trigger, not from the
        // condition argument.
        beacon.condition = loadedAd.ad.endBeacon.trigger;
        controller.beaconDispatcher.dispatch(beacon);
        controller.notifyEvent(BeaconEvent.VIEWABLE_IMPRESSION);
        controller.beaconDispatcher.flush();
    }
}
