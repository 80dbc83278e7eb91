/*
 * Beacon categories, each holding a fixed integer code in value.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconCategory {
  MOVIE(1),
  REAL(2),
  ;

  public final int value;

  BeaconCategory(int value) {
    this.value = value;
  }
}
