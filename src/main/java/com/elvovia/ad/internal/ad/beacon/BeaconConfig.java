package com.elvovia.ad.internal.ad.beacon;

/**
 * A beacon of the ad, sent when its condition is met.
 */
public class BeaconConfig {
  public final BeaconTrigger condition;

  public BeaconConfig(final BeaconTrigger condition) {
    this.condition = condition;
  }
}
