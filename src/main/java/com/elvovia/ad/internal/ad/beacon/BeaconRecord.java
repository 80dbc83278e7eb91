/*
 * Immutable triple of a beacon target, a label string and a BeaconTrigger, set once in the
 * constructor.
 */
package com.elvovia.ad.internal.ad.beacon;

public class BeaconRecord {
  public final BeaconTarget origin;
  public final String label;
  public final BeaconTrigger trigger;

  public BeaconRecord(final BeaconTarget origin, final String label, final BeaconTrigger trigger) {
    this.origin = origin;
    this.label = label;
    this.trigger = trigger;
  }
}
