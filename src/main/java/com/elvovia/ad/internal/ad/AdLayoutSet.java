/*
 * Groups the display type, element spec, margins and position of one layout element.
 */
package com.elvovia.ad.internal.ad;

public class AdLayoutSet {
    public ElementDisplayType displayType;

    public ElementSpec element;

    public Margins margins;

    public ElementPosition position;
}
