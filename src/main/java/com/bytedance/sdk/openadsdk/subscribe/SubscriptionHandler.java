/*
 * Subscribe, resume and unsubscribe each take a JSON message; subscribe and resume also need a
 * Context.
 */
package com.bytedance.sdk.openadsdk.subscribe;

import android.content.Context;

import org.json.JSONObject;

public interface SubscriptionHandler {
   void clearAll();

   void subscribe(Context context, JSONObject message, String tag, int type, boolean flag);

   void resume(Context context, JSONObject message);

   void unsubscribe(JSONObject message);

   void onCreate();

   void onDestroy();
}
