package com.elvovia.ad.internal.ad.beacon;

/**
 * Beacon sources, each holding a fixed integer code in value.
 */
public enum BeaconSource {
  MOVIE_POSITION(1),
  SUCCESSION(2),
  ;

  public final int value;

  BeaconSource(int value) {
    this.value = value;
  }
}
