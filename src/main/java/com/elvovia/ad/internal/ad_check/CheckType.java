/*
 * Three possible outcomes of an ad check, each with a fixed integer code separate from ordinal().
 */
package com.elvovia.ad.internal.ad_check;

public enum CheckType {

    SHOW_NEW_AD(1 /* 最新のadを表示すべき */),
    SHOW_CACHED_AD(2 /* キャッシュされたadを表示すべき */),
    NOT_SHOW(3 /* 広告自体を表示するべきではない */);

    public final int code;

    CheckType(int code) {
        this.code = code;
    }
}
