package com.elvovia.ad.internal.ad.custom_layout;

public class LayoutOptions {
  public static final LayoutPolicy defaultPolicy = LayoutPolicy.ALWAYS;
  public static final LayoutVisibility defaultMode = LayoutVisibility.ALWAYS;
  public final LayoutSpacing location;


  public final LayoutPolicy policy;


  public final LayoutVisibility mode;

  /**
   * A null policy or mode falls back to ALWAYS. loc is stored as given, even when null.
   */
  public LayoutOptions(final LayoutSpacing loc, final LayoutPolicy pol,
                       final LayoutVisibility aVal) {
    this.location = loc;
    if (pol != null) {
      this.policy = pol;
    } else {
      this.policy = defaultPolicy;
    }

    if (aVal != null) {
      this.mode = aVal;
    } else {
      this.mode = defaultMode;
    }
  }
}
