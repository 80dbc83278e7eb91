/*
 * Robolectric tests that read SubscriptionManager's behaviour from two outputs: the lines its
 * controllers log under the "AdController" tag, captured through ShadowLog, and the parameter
 * objects passed to a recording EventReporter. Messages are built as {"data": {"app_info": {"key":
 * ...}}}, and the integer given to subscribe picks the ad kind shown in the log line, such as 7
 * for rewarded_video and 1 for banner_ad. Each test creates its own manager, in one case with a
 * fallback ad.
 */
package com.bytedance.sdk.openadsdk.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.ui.VideoAdHost;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {

    private final List<JSONObject> reported = new ArrayList<>();
    /**
     * Every report must use the event name "app_ad_event"; any other name fails the test at the
     * moment it is reported.
     */
    private final EventReporter reporter = (event, params) -> {
        assertEquals("app_ad_event", event);
        reported.add(params);
    };
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A null key leaves out app_info entirely, giving a data object that is empty, which is the
     * keyless case.
     */
    private static JSONObject message(String key) throws JSONException {
        JSONObject data = new JSONObject();
        if (key != null) {
            data.put("app_info", new JSONObject().put("key", key));
        }
        return new JSONObject().put("data", data);
    }

    /**
     * Parses only the inner data object, the same shape subscribe finds under "data".
     */
    private static AdInfo ad(String key) throws JSONException {
        AdInfo ad = new AdInfo();
        ad.parseJson(message(key).getJSONObject("data"));
        return ad;
    }

    /**
     * Keeps only the message text, so assertions compare the exact sequence of "key/kind state"
     * lines.
     */
    private static List<String> controllerLog() {
        return ShadowLog.getLogsForTag("AdController").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void subscribeStartsOneEnabledControllerPerKey() throws JSONException {
        SubscriptionManager manager = SubscriptionManager.create(reporter, null);

        manager.subscribe(context, message("game"), "tag", 7, false);
        // The second subscribe with the same key must not start another controller.
        manager.subscribe(context, message("game"), "tag", 7, false);
        // Kind 99 logs nothing, and neither does a message with no data object on the next line.
        manager.subscribe(context, message("other"), "tag", 99, false);
        manager.subscribe(context, new JSONObject(), "tag", 7, false);

        assertEquals(List.of("game/rewarded_video enabled"), controllerLog());
    }

    @Test
    public void theFallbackAdStandsInForAMatchingOrKeylessAd() throws JSONException {
        SubscriptionManager manager = SubscriptionManager.create(reporter, ad("fallback"));

        // The keyless message takes the fallback ad's key; the message keyed "fallback" then finds
        // that controller already running, so only "own" adds a second line.
        manager.subscribe(context, message(null), "tag", 1, false);
        manager.subscribe(context, message("fallback"), "tag", 1, false);
        manager.subscribe(context, message("own"), "tag", 1, false);

        assertEquals(List.of("fallback/banner_ad enabled", "own/banner_ad enabled"), controllerLog());
    }

    @Test
    public void resumeResumesTheControllerAndTellsTheHost() throws JSONException {
        SubscriptionManager manager = SubscriptionManager.create(reporter, null);
        manager.subscribe(context, message("game"), "tag", 7, false);
        boolean[] told = {false};
        // A local class is needed because resume receives a Context that must also implement
        // VideoAdHost; the one-element array lets the callback record that it ran.
        class Host extends ContextWrapper implements VideoAdHost {
            Host() {
                super(context);
            }

            @Override
            public void onSubscriptionResumed() {
                told[0] = true;
            }
        }

        manager.resume(new Host(), message("game"));

        assertEquals(List.of("game/rewarded_video enabled", "game/rewarded_video resumed"), controllerLog());
        assertTrue(told[0]);
    }

    @Test
    public void unsubscribeRemovesTheControllerAndReportsIt() throws JSONException {
        SubscriptionManager manager = SubscriptionManager.create(reporter, null);
        manager.subscribe(context, message("game"), "tag", 7, false);
        JSONObject message = message("game");

        // An unknown key is ignored without a report, and the repeated unsubscribe finds nothing
        // left, so exactly one report results.
        manager.unsubscribe(message("unknown"));
        manager.unsubscribe(message);
        manager.unsubscribe(message);

        assertEquals(1, reported.size());
        assertEquals("success", reported.get(0).getString("message"));
        assertEquals("unsubscribed", reported.get(0).getString("status"));
        // The report carries the message's data object under "appad".
        assertEquals(message.getJSONObject("data"), reported.get(0).get("appad"));
    }

    @Test
    public void clearAllForgetsEveryController() throws JSONException {
        SubscriptionManager manager = SubscriptionManager.create(reporter, null);
        manager.subscribe(context, message("game"), "tag", 7, false);

        // After clearAll the unsubscribe finds no controller to report, and the resubscribe starts
        // a fresh one, giving two enabled lines in total.
        manager.clearAll();
        manager.unsubscribe(message("game"));
        manager.subscribe(context, message("game"), "tag", 7, false);

        assertTrue(reported.isEmpty());
        assertEquals(2, controllerLog().size());
    }
}
