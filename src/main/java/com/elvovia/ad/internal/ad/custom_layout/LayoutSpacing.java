/*
 * Gravity plus start and end margins; the margins are boxed Integers, so either one may be null.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public class LayoutSpacing {
  public final LayoutGravity gravity;
  public final Integer marginStart;
  public final Integer marginEnd;
  public LayoutSpacing(final LayoutGravity gravity, final Integer marginStart,
                       final Integer marginEnd) {
    this.gravity = gravity;
    this.marginStart = marginStart;
    this.marginEnd = marginEnd;
  }
}
