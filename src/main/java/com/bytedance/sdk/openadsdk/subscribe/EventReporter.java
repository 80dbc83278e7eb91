/*
 * Reports a named event together with its JSON parameters.
 */
package com.bytedance.sdk.openadsdk.subscribe;

import org.json.JSONObject;

public interface EventReporter {
   void report(String event, JSONObject params);
}
