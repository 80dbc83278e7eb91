/*
 * Keeps one controller per app key for ad subscriptions that arrive as JSON messages. subscribe,
 * resume and unsubscribe each take the "data" object out of the message and turn it into an AdInfo
 * through chooseAd. They then start, resume or remove the controller stored under that ad's app
 * key. The controllers map is the shared state: startSubscription fills it, resumeSubscription
 * reads it, and removeSubscription and clearAll empty it, so a resume or unsubscribe only finds a
 * controller after a subscribe with the same key.
 */
package com.bytedance.sdk.openadsdk.subscribe;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.ui.VideoAdHost;
import com.bytedance.sdk.openadsdk.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.appad.sdk.core.controller.api.AdController;
import com.appad.sdk.core.controller.api.AdControllerFactory;

public class SubscriptionManager implements SubscriptionHandler {
   /**
    * Live controllers keyed by the app key of their ad; each key holds at most one controller,
    * since startSubscription returns early when one is present. HashMap gives no synchronization
    * of its own.
    */
   private final Map<String, AdController> controllers = new HashMap<>();
   /**
    * Needed for subscribing and unsubscribing: with a null reporter, startSubscription and
    * removeSubscription do nothing, while resume still works.
    */
   private final EventReporter eventReporter;
   /**
    * May be null, in which case chooseAd always returns the freshly parsed ad.
    */
   private final AdInfo fallbackAd;

   private SubscriptionManager(EventReporter eventReporter, AdInfo fallbackAd) {
      this.eventReporter = eventReporter;
      this.fallbackAd = fallbackAd;
   }

   /**
    * Only way to get an instance, since the constructor is private; both arguments are stored as
    * given and may be null.
    */
   public static SubscriptionManager create(EventReporter eventReporter, AdInfo fallbackAd) {
      return new SubscriptionManager(eventReporter, fallbackAd);
   }

   @Override
   public void clearAll() {
      // Drops every controller without calling anything on them, so later resume or unsubscribe
      // calls for those keys find nothing and report no event.
      this.controllers.clear();
   }

   // Parses the ad from JSON; reuses the fallback ad when the keys match or the parsed ad has none.
   private AdInfo chooseAd(JSONObject data, String tag) {
      // Null data gives null, and each caller's next step treats a null ad as nothing to do.
      if (data == null) {
         return null;
      } else {
         AdInfo parsed = new AdInfo();
         parsed.parseJson(data);
         if (!TextUtils.isEmpty(tag)) {
            parsed.setTag(tag);
         }

         // With no fallback the parsed ad is returned as is, with its tag.
         if (this.fallbackAd == null) {
            return parsed;
         } else {
            String key;
            if (parsed.getAppInfo() != null) {
               key = parsed.getAppInfo().getKey();
            } else {
               key = null;
            }

            // Example: parsed key "k1" with fallback key "k1" gives the fallback, parsed key "k2"
            // gives the parsed ad, and a missing parsed key gives the fallback; when the fallback
            // wins, the tag set above stays on the discarded parsed ad.
            if (TextUtils.isEmpty(key)) {
               return this.fallbackAd;
            } else {
               return this.fallbackAd.getAppInfo() != null && key.equals(this.fallbackAd.getAppInfo().getKey()) ? this.fallbackAd : parsed;
            }
         }
      }
   }

   @Override
   public void subscribe(Context context, JSONObject message, String tag, int type, boolean flag) {
      if (context != null && message != null) {
         // A null context or message, or a message without a "data" object, is ignored without any
         // report.
         JSONObject data = message.optJSONObject("data");
         if (data != null) {
            // The tag is applied to the parsed ad before chooseAd decides which ad to use.
            this.startSubscription(context, this.chooseAd(data, tag), data, type, flag);
         }

      }
   }

   private void startSubscription(Context context, AdInfo adInfo, JSONObject data, int type, boolean flag) {
      if (context != null && adInfo != null && adInfo.getAppInfo() != null && data != null && this.eventReporter != null) {
         // An existing controller for this key wins: a second subscribe for the same key neither
         // replaces it nor re-enables it.
         AdController controller = this.controllers.get(adInfo.getAppInfo().getKey());
         if (controller != null) {
            return;
         }

         // A type with no tag is dropped before any controller is made, so nothing is stored for
         // it.
         String typeTag = AdUtils.typeToTag(type);
         if (TextUtils.isEmpty(typeTag)) {
            return;
         }

         controller = this.createController(context, adInfo, data, typeTag, flag);
         // Stored under the same key used for the lookup above, which later resume and unsubscribe
         // calls look up again.
         this.controllers.put(adInfo.getAppInfo().getKey(), controller);
      }

   }

   @Override
   public void resume(Context context, JSONObject message) {
      if (context != null && message != null) {
         JSONObject data = message.optJSONObject("data");
         if (data != null) {
            // No tag is passed, since only the app key matters for the lookup.
            this.resumeSubscription(context, this.chooseAd(data, null));
         }

      }
   }

   private void resumeSubscription(Context context, AdInfo adInfo) {
      if (context != null && adInfo != null && adInfo.getAppInfo() != null) {
         AdController controller = this.controllers.get(adInfo.getAppInfo().getKey());
         // A missing controller is not an error, and the host below is still told.
         if (controller != null) {
            controller.resume();
         }

         // The context is notified only when it implements VideoAdHost, whether or not a
         // controller was found.
         if (context instanceof VideoAdHost) {
            ((VideoAdHost)context).onSubscriptionResumed();
         }

      }
   }

   @Override
   public void unsubscribe(JSONObject message) {
      if (message != null) {
         JSONObject data = message.optJSONObject("data");
         if (data != null) {
            this.removeSubscription(this.chooseAd(data, null), data);
         }

      }
   }

   private void removeSubscription(AdInfo adInfo, JSONObject data) {
      if (this.eventReporter != null && adInfo != null && adInfo.getAppInfo() != null) {
         String key = adInfo.getAppInfo().getKey();
         // The event is reported only when a controller was actually removed, so repeating an
         // unsubscribe for the same key reports once.
         if (this.controllers.containsKey(key)) {
            this.controllers.remove(key);

            try {
               JSONObject event = new JSONObject();
               event.put("message", "success");
               event.put("status", "unsubscribed");
               // The raw data object from the message is attached, not the ad chosen from it.
               event.put("appad", data);
               this.eventReporter.report("app_ad_event", event);
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      }
   }

   private AdController createController(Context context, AdInfo adInfo, JSONObject data, String typeTag, boolean flag) {
      // The factory builds the controller from the context, ad and type tag, and it is enabled
      // before being returned for storage.
      AdController controller = AdControllerFactory.create(context, adInfo, typeTag);
      controller.setEnabled(true);
      return controller;
   }

   /**
    * No lifecycle work: controllers stay until unsubscribe or clearAll.
    */
   @Override
   public void onCreate() {
   }

   @Override
   public void onDestroy() {
   }
}
