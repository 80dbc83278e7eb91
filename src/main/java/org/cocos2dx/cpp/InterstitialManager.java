/*
 * Keeps one AppLovin MAX interstitial loaded. The first getInstance call creates it with
 * AppActivity.me and starts a load, so me must already be set. The listener reloads the ad after
 * it is hidden or fails to display, and retries failed loads with a growing delay. showIntersAd
 * shows the ad only when it is ready.
 */
package org.cocos2dx.cpp;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class InterstitialManager implements MaxAdListener {

    /**
     * Count of failed loads in a row since the last success; it sets the retry delay.
     */
    private static int retryAttempt;
    private static MaxInterstitialAd interstitialAd;

    public static InterstitialManager getInstance() {
        return ConfigInstanceHolder.INSTANCE;
    }

    private InterstitialManager() {
        // インタースティシャルの作成&広告リクエストのトリガーを表示する
        createInterstitialAd();
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first used, so the constructor
     * runs once, lazily, under the JVM's class-initialization locking.
     */
    public static class ConfigInstanceHolder{
        private static final InterstitialManager INSTANCE = new InterstitialManager();
    }

    public void createInterstitialAd()
    {
        interstitialAd = new MaxInterstitialAd( "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", AppActivity.me );
        interstitialAd.setListener( this );

        interstitialAd.loadAd();
    }

    public void onAdLoaded(final MaxAd ad) { retryAttempt = 0; }

    public void onAdLoadFailed(final String adUnitId, final int errorCode) {

        retryAttempt++;
        // The delay is 2^min(6, retryAttempt) seconds: 2 s after the first failure, then 4 s and 8
        // s, up to 64 s from the sixth failure on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed( new Runnable() {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    public void onAdDisplayFailed(final MaxAd ad, final int errorCode ) {
        interstitialAd.loadAd();
    }

    /**
     * Reloading once the ad is dismissed lets the next showIntersAd find a ready ad.
     */
    public void onAdHidden(final MaxAd ad) {
        interstitialAd.loadAd();
    }

    public void onAdClicked(final MaxAd ad) {}
    public void onAdDisplayed(final MaxAd ad) {}

    private static Handler mHandler = new Handler();

    /**
     * Posts to mHandler. If no ad is ready, nothing happens and no load is requested here.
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
                        if (interstitialAd.isReady()) {
                            interstitialAd.showAd();
                        }

                    }
                });
            }
        }).start();

    }
}
