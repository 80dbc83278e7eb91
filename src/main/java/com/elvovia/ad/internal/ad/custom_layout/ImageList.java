/*
 * Image resources with an autoPlay flag and an interval in milliseconds; the list reference is
 * kept as passed, and the interval is not range-checked.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.ResourceDescriptor;

import java.util.List;

public class ImageList {
  public final boolean autoPlay;
  public final List<ResourceDescriptor> images;
  public final int intervalMillis;

  public ImageList(final boolean autoPlay, final List<ResourceDescriptor> images,
                   final int intervalMillis) {
    this.autoPlay = autoPlay;
    this.images = images;
    this.intervalMillis = intervalMillis;
  }
}
