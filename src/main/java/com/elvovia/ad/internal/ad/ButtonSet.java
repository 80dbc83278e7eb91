/*
 * Mutable holder for a display type, margins, a position and two element specs.
 */
package com.elvovia.ad.internal.ad;

public class ButtonSet {
    public ElementDisplayType displayType;
    public Margins margins;
    public ElementPosition position;
    public ElementSpec primary;
    public ElementSpec secondary;
}
