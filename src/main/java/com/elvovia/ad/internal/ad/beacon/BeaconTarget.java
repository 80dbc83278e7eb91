/*
 * Declares no fields, constructors or methods of its own.
 */
package com.elvovia.ad.internal.ad.beacon;

public class BeaconTarget {
}
