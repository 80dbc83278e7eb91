/*
 * Wraps a single Rect, stored as given, that supplies a layout item's bounds.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public class LayoutFrame {
  public final Rect bounds;
  public LayoutFrame(final Rect bounds) {
    this.bounds = bounds;
  }
}
