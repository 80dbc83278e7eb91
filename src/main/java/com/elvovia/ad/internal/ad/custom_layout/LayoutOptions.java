package com.elvovia.ad.internal.ad.custom_layout;

public class LayoutOptions {
  public static final LayoutPolicy defaultPolicy = LayoutPolicy.ALWAYS;
  public static final LayoutVisibility defaultMode = LayoutVisibility.ALWAYS;
  public final LayoutSpacing location;


  public final LayoutPolicy policy;


  public final LayoutVisibility mode;

  /**
   * A null policy or mode falls back to ALWAYS. location is stored as given, even when null.
   */
  public LayoutOptions(final LayoutSpacing location, final LayoutPolicy policy,
                       final LayoutVisibility mode) {
    this.location = location;
    if (policy != null) {
      this.policy = policy;
    } else {
      this.policy = defaultPolicy;
    }

    if (mode != null) {
      this.mode = mode;
    } else {
      this.mode = defaultMode;
    }
  }
}
