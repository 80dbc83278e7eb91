/*
 * Robolectric tests for AppActivity and its ad managers, RewardManager and InterstitialManager.
 * Each test builds the activity through setup and drains the main looper, which leaves banners,
 * interstitial and rewarded ads loaded. The static AppActivity entry points post their work from
 * another thread, so tests wait on a condition with runUntil instead of a single idle. Screen
 * qualifiers in @Config drive the geometry tests, whose expected values come from fitting a
 * 640x1136 design frame to the screen. State is static and shared, such as AppActivity.me and
 * InterstitialManager's interstitialAd field, which one test swaps by reflection and puts back.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The static methods post from a worker thread; this runs the main looper a task at a time until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of about 10 ms each, roughly two seconds, and then fails on
        // the final assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    /** onCreate adds the footer banner first, then the header. */
    private static final int FOOTER = 0;
    private static final int HEADER = 1;

    /**
     * Counts down order over the MaxAdView children of the content view only, so order 1 returns
     * the second banner added. It returns null when there are fewer banners than that.
     */
    private static MaxAdView banner(AppActivity activity, int order) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView && order-- == 0) {
                return (MaxAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The footer is drawn with its top at the given offset and its bottom on the screen. */
    private static void assertFooterOnScreen(AppActivity activity, float top) {
        MaxAdView footer = banner(activity, FOOTER);
        // The translation and the measured screen position must agree: within 0.01 for
        // translationY and 1 px for the on-screen location. The bottom must also fit inside the
        // real display height reported by DisplaySizeCheck.
        assertEquals(top, footer.getTranslationY(), 0.01f);
        int[] location = new int[2];
        footer.getLocationOnScreen(location);
        assertEquals(top, location[1], 1f);
        assertTrue(location[1] + footer.getHeight() <= DisplaySizeCheck.getRealSize(activity).y);
    }

    private static boolean logged(String tag, String text) {
        // Searches every message logged under the tag for the text as a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startSetsUpTheActivityAdsAndBanners() {
        AppActivity activity = start();

        assertSame(activity, AppActivity.me);
        assertSame(activity, AppActivity.getContext());
        // Setup creates a "share" directory under the files directory and hides the navigation bar
        // through system UI flags.
        assertTrue(new File(activity.getFilesDir(), "share").isDirectory());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertNotNull(banner(activity, HEADER));
        assertNotNull(banner(activity, FOOTER));
        // The SDK callback built RewardManager, whose ad has loaded since.
        assertTrue(RewardManager.canShow());
    }

    @Test
    public void bannersShowAndHide() throws InterruptedException {
        AppActivity activity = start();
        MaxAdView header = banner(activity, HEADER);
        MaxAdView footer = banner(activity, FOOTER);

        AppActivity.hideHeader();
        AppActivity.hideFooter();
        // Hide and show run on separate posts per banner, so showing the header alone leaves the
        // footer invisible until showFooter.
        runUntil(() -> header.getVisibility() == View.INVISIBLE && footer.getVisibility() == View.INVISIBLE);
        AppActivity.showHeader();
        runUntil(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, footer.getVisibility());
        AppActivity.showFooter();
        runUntil(() -> footer.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void bannersArePlacedFromTheRealScreenSize() {
        AppActivity activity = start();
        activity.onWindowFocusChanged(true);

        // At 360x800 dp and 3x density the screen is 1080x2400 px, so one design unit is 1080/640
        // = 1.6875 px. The 1136-unit frame is 1917 px tall, leaving (2400 - 1917)/2 = 241.5 px
        // above it. The footer top is 100 units above the frame bottom: 2400 - 241.5 - 168.75 =
        // 1989.75.
        assertEquals(241.5f, banner(activity, HEADER).getTranslationY(), 0.01f);
        assertFooterOnScreen(activity, 1989.75f);
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp-mdpi")
    public void tabletsKeepTheLargerFooterBand() {
        AppActivity activity = start();
        activity.onWindowFocusChanged(true);

        // The screen is wider than the design frame, so there is no band above it.
        assertEquals(0f, banner(activity, HEADER).getTranslationY(), 0.01f);
        // With the scale taken as 1065/1136, a 200-unit footer band is 187.5 px, so the footer top
        // is expected at 877.5.
        assertFooterOnScreen(activity, 1065f - 200f * 1065f / 1136f);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1800dp-mdpi")
    public void geometryForTheNativeSide() {
        AppActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // The scale fits the 1136-unit design height to the decor height, so top is always 0 here
        // and left centres the 640-unit width. The rect's first two values are the left edge
        // (centre x less half the width) and the negated top edge; the last two are the scaled
        // width and height.
        float scale = decor.getHeight() / 1136f;
        float left = (decor.getWidth() - 640f * scale) / 2f;
        float top = (decor.getHeight() - 1136f * scale) / 2f;

        float[] rect = AppActivity.getCGRectArray(320, 100, 100, 50);

        assertEquals(320 * scale - 50 * scale + left, rect[0], 0.01f);
        assertEquals(-(100 * scale - 25 * scale) - top, rect[1], 0.01f);
        assertEquals(100 * scale, rect[2], 0.01f);
        assertEquals(50 * scale, rect[3], 0.01f);
        // 1800 px at 640/1080 units per px is about 1066.7 units, so the frame overhangs the
        // screen by (1136 - 1066.7)/2 ≈ 34.7 units.
        assertEquals((1136f - 1800f * 640f / 1080f) / 2f, AppActivity.getFrameOutHeight(), 0.01f);
    }

    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void frameOutHeightIsNeverNegative() {
        start();
        // Here 2400 px is about 1422 units, taller than the 1136-unit frame; the raw difference
        // would be negative and is reported as 0.
        assertEquals(0f, AppActivity.getFrameOutHeight(), 0f);
    }

    @Test
    public void interstitialsShowWhenReadyAndReload() throws Exception {
        start();
        // The field is static, so it is read with a null receiver.
        Field field = InterstitialManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        MaxInterstitialAd max = (MaxInterstitialAd) field.get(null);
        assertTrue(max.isReady());

        // The ad is shown and closed; onAdHidden loads the next one.
        InterstitialManager.showIntersAd();
        // Showing clears isReady; the second wait covers the reload started from onAdHidden.
        runUntil(() -> !max.isReady());
        runUntil(max::isReady);

        // AdMob's interstitial is shown once; the next call finds it not loaded.
        AppActivity.showIntersAd();
        AppActivity.showIntersAd();
        runUntil(() -> logged("debug", "Interstitial ad was not ready"));
    }

    @Test
    public void failedInterstitialLoadsRetryWithBackoff() throws Exception {
        start();
        InterstitialManager manager = InterstitialManager.getInstance();
        // The retried loads report to nobody, as if each failed before the next call.
        Field field = InterstitialManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        Object loaded = field.get(null);
        MaxInterstitialAd silent = new MaxInterstitialAd("unit", AppActivity.me);
        // A listener proxy whose every method returns null, so a retried load on this ad reports
        // nothing and the test alone calls onAdLoadFailed.
        silent.setListener((MaxAdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxAdListener.class}, (proxy, method, args) -> null));
        field.set(null, silent);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long[] expected = {2, 4, 8, 16, 32, 64, 64};
        for (long seconds : expected) {
            manager.onAdLoadFailed("unit", 204);
            // The delay is the next scheduled main-looper task time less the current uptime.
            // idleFor then runs that retry. The delay doubles from 2 s and stops at 64 s, which is
            // why 64 appears twice.
            assertEquals(Duration.ofSeconds(seconds), looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
            looper.idleFor(Duration.ofSeconds(seconds));
        }
        // A successful load resets the backoff, so the next failure waits 2 s again.
        manager.onAdLoaded(null);
        manager.onAdLoadFailed("unit", 204);
        assertEquals(Duration.ofSeconds(2), looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
        // Puts back the ad that start loaded, since the field is static.
        field.set(null, loaded);
    }

    @Test
    public void rewardManagerRewardsAWatchedVideo() {
        start();
        assertTrue(RewardManager.isLoadedRewardedVideoAd());
        RewardManager.setRewardedVideoAdFlg(false);

        RewardManager.showRewardedVideoAd();

        // The finish flag is set during showRewardedVideoAd, while canShow stays false until the
        // posted reload has run on the looper.
        assertTrue(RewardManager.isFinishRewardedVideoAd());
        assertFalse(RewardManager.canShow());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RewardManager.canShow());
        // A video that starts clears the flag until its reward.
        RewardManager.getInstance().onRewardedVideoStarted(null);
        assertFalse(RewardManager.isFinishRewardedVideoAd());
    }

    @Test
    public void admobRewardedVideoLoadsOnRequestAndRewards() throws InterruptedException {
        start();
        runUntil(AppActivity::isLoadedRewardedVideoAd);
        // Each false answer above queued one more load; let them all finish.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity.setRewardedVideoAdFlg(false);

        AppActivity.showRewardedVideoAd();

        runUntil(AppActivity::isFinishRewardedVideoAd);
        // The closed ad was dropped and a new one loaded.
        runUntil(AppActivity::isLoadedRewardedVideoAd);
    }

    @Test
    public void pushSchedulesADailyNotificationAndDeletePushCancelsIt() {
        AppActivity activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();

        // 86400 seconds becomes a trigger at least 86,400,000 ms after the call. The id 7 is used
        // both as the notification id and for cancelling.
        AppActivity.push("Come back", 86400, 7);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 86400000L);
        // The alarm's PendingIntent is not fired by Robolectric, so its saved intent is handed to
        // the receiver directly to post the notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotificationReceiver().onReceive(activity, fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Come back", shadowOf(notifications).getNotification(7).extras.getString("android.text"));

        AppActivity.deletePush(7);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void storePagesReviewAndSharing() {
        AppActivity activity = start();
        AppActivity.toReviewSite();
        assertEquals("https://play.google.com/store/apps/details?id=org.cocos2dx.Training&amp;hl=ja", shadowOf(activity).getNextStartedActivity().getDataString());
        AppActivity.otherApp();
        assertEquals("https://play.google.com/store/apps/details?id=org.cocos2dx.Training2", shadowOf(activity).getNextStartedActivity().getDataString());
        AppActivity.showReviewAlart();
        assertTrue(logged("ReviewManager", "review flow launched"));

        AppActivity.openTweetDialog("Score 10");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nScore 10"));

        // With no app for ACTION_SEND, the web intent opens instead.
        Application application = RuntimeEnvironment.getApplication();
        // With activity checking on, an intent no app resolves cannot be started. ACTION_SEND has
        // no handler, while the tweet URL with the suffixed text is registered to resolve.
        shadowOf(application).checkActivities(true);
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode("Score 10ストアで検索！"))), new android.content.pm.ResolveInfo());
        AppActivity.openTweetDialog("Score 10");
        Uri fallback = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("Score 10ストアで検索！", fallback.getQueryParameter("text"));
    }

    @Test
    public void movieRewardCallsTheNativeSideEitherWay() {
        start();
        // Only checks that showMovie completes without throwing, both before and after setupMovie.
        AppActivity.showMovie();
        AppActivity.setupMovie();
        AppActivity.showMovie();
    }

    @Test
    public void backKeySetsTheFlagAndOtherKeysClearIt() {
        AppActivity activity = start();
        // Back on ACTION_DOWN or ACTION_UP sets the flag, any other key clears it, and back with
        // ACTION_MULTIPLE also clears it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BACK, 2));
        assertFalse(AppActivity.isBackKeySelected());
    }

    @Test
    public void touchesAreReportedBeforeDispatch() {
        AppActivity activity = start();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch is logged under the "SafeDK" tag with its action, 0 for ACTION_DOWN, before
        // the activity dispatches it.
        assertTrue(logged("SafeDK", "touch 0 in org.coco2dx"));
    }
}
