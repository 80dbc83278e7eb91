/*
 * Reads an ad's app key from its JSON into a nested AppInfo, and keeps a tag that the caller sets
 * separately.
 */
package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

// An ad as its JSON describes it: {"app_info": {"key": "..."}}.
public class AdInfo {
   private AppInfo appInfo;
   private String tag;

   public void parseJson(JSONObject json) {
      JSONObject app = json.optJSONObject("app_info");
      // A missing app_info object leaves appInfo null; a missing key gives an AppInfo whose key is
      // null.
      this.appInfo = app == null ? null : new AppInfo(app.optString("key", null));
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public AppInfo getAppInfo() {
      return this.appInfo;
   }

   public static class AppInfo {
      private final String key;

      public AppInfo(String key) {
         this.key = key;
      }

      public String getKey() {
         return this.key;
      }
   }
}
