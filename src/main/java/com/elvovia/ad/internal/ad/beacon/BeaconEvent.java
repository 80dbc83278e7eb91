/*
 * Beacon events; LegacyAdController.notifyEvent logs one by its constant name.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconEvent {
  VIEWABLE_IMPRESSION
}
