/*
 * Bundles the outcome of an ad check: the CheckType decision, the ad the backend returned and the
 * AdKey that identifies it.
 */
package com.elvovia.ad.internal.ad_check;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdKey;

public class AdCheckResult {

    public final CheckType checkType; // 広告判定の結果
    public final Ad responseAd; // バックエンドが返してきた広告
    public final AdKey info;

    public AdCheckResult(CheckType checkType, Ad ad, AdKey info) {
        this.checkType = checkType;
        this.responseAd = ad;
        this.info = info;
    }
}
