/*
 * Four nullable Double margins, one per side.
 */
package com.elvovia.ad.internal.ad;

public class Margins {
    public Double top;
    public Double right;
    public Double bottom;
    public Double left;
}
