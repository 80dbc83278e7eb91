/*
 * Holds the same four placement fields as AdLayoutSet: element spec, margins, position and display
 * type.
 */
package com.elvovia.ad.internal.ad;

public class AdPresentation {
    public ElementSpec element;

    public Margins margins;

    public ElementPosition position;

    public ElementDisplayType displayType;
}
