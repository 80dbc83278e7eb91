/*
 * Plain holder pairing margins, an end action and one element spec.
 */
package com.elvovia.ad.internal.ad;

public class AdLayout {
    public Margins margins;
    public EndAction endAction;
    public ElementSpec element;
}
