/*
 * Two player cache modes, full and partial, coded 1 and 2.
 */
package com.elvovia.ad.internal.ad;

public enum PlayerCacheType {
  FULL_CACHE_PLAYER(1),
  PARTIAL_CACHE_PLAYER(2),
  ;

  public final int value;

  PlayerCacheType(int value) {
    this.value = value;
  }
}
