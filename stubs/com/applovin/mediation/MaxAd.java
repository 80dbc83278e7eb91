// Stand-in for AppLovin MAX's loaded ad, handed to the listeners.
package com.applovin.mediation;

public class MaxAd {
}
