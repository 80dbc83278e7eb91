/*
 * Wraps one AppLovin MAX rewarded ad, which is created and loaded on the first getInstance call.
 * It is reloaded after it is hidden or fails to display, and failed loads are retried after 2, 4
 * and so on up to 64 seconds. The reward result is kept in the static _isFinish flag for callers
 * to poll and clear. The flag is reset when a video starts and set when the user is rewarded.
 */
package org.cocos2dx.cpp;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class RewardManager implements MaxRewardedAdListener {

    private static boolean _isFinish = false;
    private static int retryAttempt;
    private static MaxRewardedAd rewardedAd;

    public static RewardManager getInstance() {
        return ConfigInstanceHolder.INSTANCE;
    }

    private RewardManager() {
        createRewardedAd();
    }

    /**
     * Same lazy holder pattern as InterstitialManager: the constructor, and so the first load,
     * runs on the first getInstance call.
     */
    public static class ConfigInstanceHolder{
        private static final RewardManager INSTANCE = new RewardManager();
    }

    void createRewardedAd()
    {
        // Gets the rewarded ad for this unit id through MaxRewardedAd.getInstance, so
        // AppActivity.me must already be set.
        rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_REWARDED_AD_UNIT_ID", AppActivity.me );
        rewardedAd.setListener( this );

        rewardedAd.loadAd();
    }

    /**
     * Needs rewardedAd to exist, which happens only after getInstance has run.
     */
    public static void loadRewardedAd()
    {
        rewardedAd.loadAd();
    }

    public static boolean isFinishRewardedVideoAd(){
        return _isFinish;
    }

    public static void setRewardedVideoAdFlg(boolean isFinish){
        _isFinish = isFinish;
    }

    /**
     * Calling getInstance first ensures rewardedAd has been assigned before canShow reads it. The
     * result is true only when an ad is ready to show.
     */
    public static boolean isLoadedRewardedVideoAd(){
        RewardManager.getInstance();
        return canShow();
    }

    public void onAdLoaded(final MaxAd ad) { retryAttempt = 0; }

    public void onAdLoadFailed(final String adUnitId, final int errorCode) {

        retryAttempt++;
        // Same backoff as the interstitial: 2^min(6, retryAttempt) seconds.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed( new Runnable() {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    public static boolean canShow(){
        return rewardedAd.isReady();
    }

    /**
     * Shows only a ready ad and otherwise returns silently, so callers should check
     * isLoadedRewardedVideoAd first.
     */
    public static void showRewardedVideoAd(){
        if ( rewardedAd.isReady() )
        {
            rewardedAd.showAd();
        }
    }

    public void onAdDisplayFailed(final MaxAd ad, final int errorCode ) {
        rewardedAd.loadAd();
    }

    public void onAdHidden(final MaxAd ad) {
        rewardedAd.loadAd();
    }

    public void onAdClicked(final MaxAd ad) {}

    public void onAdDisplayed(final MaxAd ad) { }

    /**
     * Clearing the flag at start means a video left before the reward keeps it false.
     */
    public void onRewardedVideoStarted(final MaxAd ad) {
        _isFinish = false;
    }
    public void onRewardedVideoCompleted(final MaxAd ad) { }
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        _isFinish = true;
    }

}
