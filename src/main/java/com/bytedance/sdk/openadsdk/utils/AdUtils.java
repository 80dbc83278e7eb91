package com.bytedance.sdk.openadsdk.utils;

public class AdUtils {
   // The tag of an ad slot type; empty when the type is unknown.
   public static String typeToTag(int type) {
      switch (type) {
         case 1:
            return "banner_ad";
         case 2:
            return "interstitial_ad";
         case 3:
            return "splash_ad";
         case 5:
            return "feed_ad";
         case 7:
            return "rewarded_video";
         case 8:
            return "full_screen_video";
         default:
            return "";
      }
   }
}
