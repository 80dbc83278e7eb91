/*
 * Element description made of a type, a resource and a label, all nullable.
 */
package com.elvovia.ad.internal.ad;

public class ElementSpec {
    public ElementType type;
    public ResourceDescriptor resource;
    public Label label;
}
