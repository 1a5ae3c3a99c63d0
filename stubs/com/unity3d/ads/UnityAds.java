// Stand-in for Unity Ads (rewarded videos; not served here). Like an unpaid billing stand-in it
// has no ad to show: isReady() is false until a test's own call to setTestAd readies one ad.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static FinishState testAd;

    /**
     * Ignores gameId and never calls onUnityAdsReady, unlike Unity Ads.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        testAd = null;
    }

    /** For tests only: readies one ad that finishes with the given state. */
    public static void setTestAd(FinishState finishState) {
        testAd = finishState;
    }

    public static boolean isReady() {
        return testAd != null;
    }

    public static void show(Activity activity) {
        final FinishState finishState = testAd;
        testAd = null;
        if (finishState == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(PLACEMENT);
                listener.onUnityAdsFinish(PLACEMENT, finishState);
            }
        });
    }
}
