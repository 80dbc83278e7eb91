/*
 * One custom layout item tagged by a LayoutType, with a slot for each kind of payload: text,
 * asset, frame, format, image list, text pair, spacing image and carousel. The constructor stores
 * all nine fields as given, with no checks. ofMovie builds a MOVIE item whose only non-null
 * payload is its frame.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.ResourceDescriptor;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;

public class CustomLayoutObject {
  public final LayoutType type;
  public final TextLayout text;
  public final ResourceDescriptor asset;
  public final LayoutFrame bounds;
  public final FormatConfig format;
  public final ImageList imageList;
  public final TextPair textPair;
  public final LayoutImage spacing;
  public final Carousel carousel;

  public CustomLayoutObject(final LayoutType type, final TextLayout text,
                            final ResourceDescriptor asset, final LayoutFrame bounds,
                            final FormatConfig format, final ImageList imageList,
                            final TextPair textPair, final LayoutImage spacing,
                            final Carousel carousel) {
    this.type = type;
    this.text = text;
    this.asset = asset;
    this.bounds = bounds;
    this.format = format;
    this.imageList = imageList;
    this.textPair = textPair;
    this.spacing = spacing;
    this.carousel = carousel;
  }

  /**
   * Every slot except bounds is null, so code that reads a MOVIE item can rely on bounds alone.
   */
  public static CustomLayoutObject ofMovie(final LayoutFrame bounds) {
    return new CustomLayoutObject(LayoutType.MOVIE, null, null, bounds, null, null, null, null, null);
  }
}
