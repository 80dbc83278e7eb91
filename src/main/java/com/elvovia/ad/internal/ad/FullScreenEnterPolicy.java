/*
 * Full-screen entry policy, coded 0 to 2, in which 0 means CONTINUE_BEFORE_ENTER_FULL_SCREEN.
 */
package com.elvovia.ad.internal.ad;

public enum FullScreenEnterPolicy {
  CONTINUE_BEFORE_ENTER_FULL_SCREEN(0),

  ENABLE(1),

  DISABLE(2),
  ;

  public final int value;

  FullScreenEnterPolicy(int value) {
    this.value = value;
  }
}
