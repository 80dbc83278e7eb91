/*
 * Declares no members; each Beacon keeps one as its beaconSource field.
 */
package com.elvovia.ad.internal;

public class BeaconSender {
}
