/*
 * Hosts the cocos2d-x game and connects it to Android services. Static methods show and hide two
 * AppLovin MAX banners, show AdMob, MAX and maio ads, schedule local notifications through
 * AlarmManager, open store and share intents and start an in-app review. The static methods read
 * the static me activity or the banner views that onCreate assigns, so onCreate must run before
 * them. Methods that touch views or ads start a thread that only posts the work to the static
 * mHandler, so the work runs on that Handler's Looper rather than on the caller's thread. Ad
 * results and back-key presses are kept in static flags that callers poll through getters.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.Calendar;

import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{

    static final String IMOBILE_BANNER_FOOTER_MID = "YOUR_IMOBILE_MID";
    //imobileのpid、mid、sidを記述。※必須
    static final String IMOBILE_BANNER_FOOTER_PID = "YOUR_IMOBILE_PID";
    static final String IMOBILE_BANNER_FOOTER_SID = "YOUR_IMOBILE_FOOTER_SID";

    //imobileのpid、mid、sidを記述。※必須
    static final String IMOBILE_BANNER_HEADER_MID = "YOUR_IMOBILE_MID";
    static final String IMOBILE_BANNER_HEADER_PID = "YOUR_IMOBILE_PID";
    static final String IMOBILE_BANNER_HEADER_SID = "YOUR_IMOBILE_HEADER_SID";
    /**
     * Created when the class is initialized, so it is bound to the Looper of the thread that first
     * initializes AppActivity. The show, hide and load methods post their view and ad work through
     * it, so callers on other threads don't touch views directly.
     */
    private static Handler mHandler = new Handler();
    /**
     * Replaced by each loadRewardedAd call and set to null when the current rewarded ad closes or
     * fails to show.
     */
    private static RewardedAd mRewardedVideoAd;
    private static String movie_id = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Set to false when a rewarded ad opens and to true once the user earns the reward. It is read
     * through isFinishRewardedVideoAd and can be reset with setRewardedVideoAdFlg.
     */
    private static boolean _isFinish = false;
    /**
     * Set to true only by the load callback, and back to false when the shown ad closes or fails.
     * It tracks whether mRewardedVideoAd holds a loaded ad.
     */
    private static boolean isLoadedRewardedVideoAd = false;
    /**
     * Assigned in onCreate and read by the static methods below; it is null until the activity has
     * been created.
     */
    public static Cocos2dxActivity me = null;
    private static MaxAdView _footerBannerView = null;
    private static MaxAdView _headerBannerView = null;
    /**
     * Written by dispatchKeyEvent on every key event and read back through isBackKeySelected.
     */
    private static boolean backKeySelected;
    private static Context sContext;
    // Load the library
    static {
        System.loadLibrary("cocos2dcpp");
    }

    public static native void setAdData(String mid, String pid, String sid, String adSpotId, String pass);

    public static native void executeCpp(String method);
    private static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the calls below: InterstitialManager's constructor and
        // hideNavigationBar read me.
        me = this;
        sContext = this;
        setBackKeySelected(false);
        // Constructs the MAX interstitial singleton, which creates its ad and starts loading it.
        InterstitialManager.getInstance();
        loadInterstitial();
        hideNavigationBar();
        // Creates a share directory under the app's internal files directory; mkdirs does nothing
        // if it already exists.
        File normalShare = new File(me.getFilesDir(), "share" );
        normalShare.mkdirs();

        // The mediation provider is set before initializeSdk so the SDK starts in MAX mode. The
        // listener runs once initialization finishes.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                InterstitialManager.getInstance();
                RewardManager.getInstance();
            }
        });

        String footerString = "YOUR_MAX_FOOTER_AD_UNIT_ID";

        FrameLayout.LayoutParams footerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Both banners are pinned to the top center. onWindowFocusChanged later shifts each one
        // down with setTranslationY, which is how the footer ends up near the bottom.
        footerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _footerBannerView = new MaxAdView(footerString, AppActivity.this);
        addContentView(_footerBannerView, footerLayoutParams);
        _footerBannerView.loadAd();

        String headerString = "YOUR_MAX_HEADER_AD_UNIT_ID";

        FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        headerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _headerBannerView = new MaxAdView(headerString, AppActivity.this);
        _headerBannerView.loadAd();
        addContentView(_headerBannerView, headerLayoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    /**
     * Lets the caller reset the reward flag, for example to false after it has handled a finished
     * video.
     */
    public static void setRewardedVideoAdFlg(boolean isFinish){
        _isFinish = isFinish;
    }

    /**
     * Returns true at once when an ad has loaded. Otherwise it starts a fresh load on mHandler's
     * thread and returns false, so the caller must poll again later. Each false result begins
     * another load that replaces mRewardedVideoAd.
     */
    public static boolean isLoadedRewardedVideoAd(){
       if(isLoadedRewardedVideoAd) {
           return true;
       }

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        loadRewardedAd();
                    }
                });
            }
        }).start();
        return false;
    }

    /**
     * Converts a rectangle given by its center and size in 640x1136 units into pixels. It scales
     * by decor view height divided by 1136 and centers the 640-wide area horizontally; the
     * result's x is the left edge and its y is negated. Example: a 1440x2272 decor view gives
     * scale 2 and offset (1440-1280)/2 = 80, so center (320, 568) with size 100x50 becomes {620,
     * -1086, 200, 100}.
     */
    public static float[] getCGRectArray(float x, float y, float width, float height) {
        View decorView = me.getWindow().getDecorView();
        float scale = decorView.getHeight() / 1136.0f;
        float x2 = ((decorView.getWidth()) - (640.0f * scale))/2.0f;

        float y2 = ((decorView.getHeight())-(1136.0f  * scale)) / 2.0f;

        double x3 = (x * scale) - ((0.5)*width*scale);
        double y3 = -((y  * scale) - ((0.5)*height*scale));

        return new float[] {(float)x3+x2, (float)y3-y2, 1.0f * width * scale, 1.0f * height * scale};
    }

    public static boolean isFinishRewardedVideoAd(){
        return _isFinish;
    }

    /**
     * Shows whatever ad mRewardedVideoAd currently holds, on mHandler's thread, so callers should
     * check isLoadedRewardedVideoAd first. The callback drives _isFinish and, on close or failure,
     * drops the ad and loads the next one.
     */
    public static void showRewardedVideoAd(){

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {

                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                                _isFinish = false;
                                Log.i("1", "onRewardedAdOpened");
                                super.onRewardedAdOpened();
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // Ad closed.
                                Log.i("1", "onRewardedAdClosed");
                                // Dropping the used ad and loading a new one keeps an ad ready for
                                // the next call. isLoadedRewardedVideoAd stays false until that
                                // load completes.
                                mRewardedVideoAd = null;
                                isLoadedRewardedVideoAd = false;
                                loadRewardedAd();
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // User earned reward.
                                Log.i("1", "onUserEarnedReward");
                                _isFinish = true;
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                                // Ad failed to display
                                Log.i("1", "onRewardedAdFailedToShow");
                                // Same reset as on close, so a failed show doesn't leave the flag
                                // claiming a loaded ad.
                                mRewardedVideoAd = null;
                                isLoadedRewardedVideoAd = false;
                                loadRewardedAd();
                            }
                        };

                        SpecialsBridge.rewardedAdShow(mRewardedVideoAd, me, adCallback);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the AdMob interstitial into the static field that showIntersAd checks; it is called
     * from onCreate.
     */
    public void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * startAutoRefresh resumes the refresh that hideHeader stopped. requestLayout has the view
     * measured again before it becomes visible.
     */
    public static void showHeader() {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        _headerBannerView.requestLayout();
                        _headerBannerView.startAutoRefresh();
                        _headerBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * INVISIBLE keeps the view's layout space and translation. Stopping auto refresh keeps a
     * hidden banner from fetching new ads.
     */
    public static void hideHeader() {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        _headerBannerView.setVisibility(View.INVISIBLE);
                        _headerBannerView.stopAutoRefresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Same steps as showHeader, applied to the footer banner.
     */
    public static void showFooter() {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        _footerBannerView.requestLayout();
                        _footerBannerView.startAutoRefresh();
                        _footerBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Same steps as hideHeader, applied to the footer banner.
     */
    public static void hideFooter() {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        _footerBannerView.setVisibility(View.INVISIBLE);
                        _footerBannerView.stopAutoRefresh();
                    }
                });
            }
        }).start();
    }

    public static void createBanner(boolean b) {
    }

    /**
     * Returns how far the 1136-high design area runs past the screen at the top and at the bottom,
     * in 640-wide design units, or 0 when the screen is relatively taller. Example: 1536x2048
     * gives ratioW 0.4167, 2048*0.4167 = 853.3 and (1136-853.3)/2 = 141.3. A 1080x2400 screen
     * gives a negative value, which is clamped to 0.
     */
    public static float getFrameOutHeight() {
        View decorView = me.getWindow().getDecorView();

        Point size;
        // On KitKat and later the size comes from DisplaySizeCheck.getRealSize; older versions use
        // the decor view's current size.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            size =  DisplaySizeCheck.getRealSize(me);
        } else {
            size = new Point(decorView.getWidth(), decorView.getHeight());
        }

        float ratioW = 640.0f / (float) size.x;

        // 640x1136基準での上下はみ出し分
        float frameH = (1136.0f - (float) size.y * ratioW) / 2.0f;
        if(frameH < 0.0f) {
            frameH = 0;
        }

        return frameH;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        // 同じ処理を繰り返す
        hideNavigationBar();
        float addH = 0.0f;
        View decorView = me.getWindow().getDecorView();

        // 1.775 below equals 1136/640, so footerBannerHeight is the height of the 640x1136 design
        // area scaled to screen width, and frameHeight is the gap left above it. Example: a
        // 1080x1920 screen under 600dp gives 1917, a gap of 1.5, baseScale 1.6875 and h = 1917 -
        // 168.75 = 1748.25. The header then moves down 1.5 px and the footer 1749.75 px.
        int max = getResources().getConfiguration().smallestScreenWidthDp;

// dp単位
        boolean displayIsSw600 = max >= 600;
        Point frameBanner = DisplaySizeCheck.getRealSize(me);
        if(displayIsSw600){
            // addH is the distance in design units taken off the bottom of the design area to
            // place the footer: 200 when the smallest width is at least 600dp, 100 otherwise.
            addH = 200.0f;
        } else {
            addH = 100.0f;
        }
        float footerBannerHeight = (float)frameBanner.x * 1.775f;
        float frameHeight = ((float) frameBanner.y - ((float)frameBanner.x * 1.775f)) / 2.0f;
        if(frameHeight < 0.0f) {
            frameHeight = 0;
        }

        float baseScale = footerBannerHeight / 1136.0f;

        float h = footerBannerHeight - (addH * baseScale);

        _headerBannerView.setTranslationY(frameHeight);

        _footerBannerView.setTranslationY(h + frameHeight);
    }

    /**
     * Requests immersive sticky fullscreen on KitKat and later; earlier versions are left
     * unchanged. It is reapplied from onCreate, onResume and onWindowFocusChanged so the bars are
     * hidden again whenever those run.
     */
    public static void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View v = me.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Schedules a broadcast to LocalNotificationReceiver time seconds from now; RTC_WAKEUP can
     * wake the device. id is the PendingIntent request code and FLAG_UPDATE_CURRENT is used, so a
     * second push with the same id replaces the earlier alarm's message and time.
     */
    public static void push(String str, int time, int id)
    {
                        PendingIntent pendingIntent = getPendingIntent(str, id);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Fires time seconds after now.
                        calendar.add(Calendar.SECOND, time);

                        AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
                        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * Rebuilds the PendingIntent for id with a null message. PendingIntent matching ignores
     * extras, so it matches the one push created and cancel removes that alarm. An id with no
     * scheduled alarm leaves nothing to cancel.
     */
    public static void deletePush(int id)
    {
        System.err.println("cancel");
        PendingIntent pendingIntent = getPendingIntent(null, id);
        AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * id serves as both the request code and the notification_id extra, which keeps alarms for
     * different ids separate.
     */
    private static PendingIntent getPendingIntent(String str, int id)
    {
        // LocalNotificationReceiverクラスの呼び出し
        Intent intent = new Intent(me.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id", id);
        intent.putExtra("message", str);

        // PendingIntentの作成
        return PendingIntent.getBroadcast(me, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the app's store page through startActivityDetectingAdClick.
     */
    public static void toReviewSite()
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.cocos2dx.Training&amp;hl=ja"));
        startActivityDetectingAdClick(me, i);
    }

    /**
     * Opens the store page of another app in the same way.
     */
    public static void otherApp()
    {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.cocos2dx.Training2"));
    	startActivityDetectingAdClick(me, i);
    }

    /**
     * Initializes maio with an empty listener, so no maio event reaches this class; showMovie
     * checks MaioAds.canShow instead.
     */
    public static void setupMovie()
    {
                        MaioAds.init(AppActivity.me, "YOUR_MAIO_MEDIA_ID", new MaioAdsListener() {});
    }

    /**
     * Calls the native side with "incentive" in both branches. The maio video is shown first only
     * when canShow reports one ready, and executeCpp runs right after MaioAds.show returns.
     */
    public static void showMovie()
    {

        if(MaioAds.canShow()) {
            MaioAds.show();
            AppActivity.executeCpp("incentive");
        } else {
            AppActivity.executeCpp("incentive");
        }

    }

    /**
     * Shares msg together with both store links through an ACTION_SEND intent. If no activity can
     * handle it, startActivity throws ActivityNotFoundException and a web tweet intent is opened
     * instead, carrying only msg and a suffix, URL-encoded.
     */
    public static void openTweetDialog(String msg) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND); //intentのアクションにACTION_SENDをセット
        intent.setType("image/png");


        intent.putExtra(Intent.EXTRA_TEXT, "iOS" + "\n"
            + "https://itunes.apple.com/jp/app/touwo-rourakakusuru-naotore/id1135722259?l=ja&ls=1&mt=8" + "\n"
            + "Android" + "\n"
            + "https://play.google.com/store/apps/details?id=org.cocos2dx.Training&amp;hl=ja" + "\n"
            + msg);


        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


        // 送信
        try {
            startActivityDetectingAdClick(me, intent);
            System.err.println("yes");
        } catch (ActivityNotFoundException e) {
            System.err.println("no");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode(msg + "ストアで検索！")));
            startActivityDetectingAdClick(me, i);
        }

    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isBackKeySelected() {
        return backKeySelected;
    }

    public static void setBackKeySelected(boolean backKeySelected) {
        AppActivity.backKeySelected = backKeySelected;
    }

    /**
     * A back key down or up sets the flag to true. Any other key, or an action other than down or
     * up, clears it. The event is always passed on to super, so setting the flag doesn't consume
     * it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // バックキーのイベントを取得する
                        setBackKeySelected(true);
            } else {
                setBackKeySelected(false);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // バックキーのイベントを取得する
                        setBackKeySelected(true);
            } else {
                setBackKeySelected(false);
            }
        } else {
            setBackKeySelected(false);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Creates a new AdMob RewardedAd on each call, replacing any earlier one, and sets
     * isLoadedRewardedVideoAd once loading succeeds. A failed load leaves the flag as it was.
     */
    public static void loadRewardedAd()
    {
        mRewardedVideoAd = new RewardedAd(me, movie_id);
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                isLoadedRewardedVideoAd = true;
            }
        });
    }

    /**
     * Asks Play for a ReviewInfo and, on success, launches the in-app review flow. The completion
     * listener is empty, and a failed request ends without showing anything.
     */
    public static void showReviewAlart()
    {
        ReviewManager manager = ReviewManagerFactory.create(me);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(me, reviewInfo);

                flow.addOnCompleteListener(task2 -> {

                });
            }
        });

    }

    /**
     * Shows the AdMob interstitial on mHandler's thread only when it has loaded; otherwise it only
     * logs.
     */
    public static void showIntersAd() {

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            SpecialsBridge.interstitialAdShow(interstitialAd);
                        } else {
                            Log.d("debug", "Interstitial ad was not ready to be shown...... ");
                        }

                    }
                });
            }
        }).start();

    }

    /**
     * Returns without doing anything for a null intent; otherwise it reports the intent to
     * BrandSafetyUtils before starting it. Exceptions from startActivity reach the caller, which
     * openTweetDialog relies on for its fallback.
     */
    public static void startActivityDetectingAdClick(Cocos2dxActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    /**
     * Each touch is handed to DetectTouchUtils before normal dispatch; the return value is still
     * super's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);

    }
}
