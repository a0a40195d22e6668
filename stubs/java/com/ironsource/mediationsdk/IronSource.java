// Stand-in for IronSource's mediation SDK: ads load at once according to a test-controlled fill flag,
// and showing one calls the listener straight through its lifecycle.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static final String TAG = "IronSource";

    private static boolean fill = true;
    private static boolean noBannerNext;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    /** Test control: whether ad loads succeed (default true); false also drops what is ready now. */
    public static void setFill(boolean value) {
        fill = value;
        if (!value) {
            interstitialReady = false;
            rewardedVideoAvailable = false;
        }
    }

    /** Test control: the next createBanner returns null, as the SDK may. */
    public static void returnNoBannerNext() {
        noBannerNext = true;
    }

    /**
     * Always null here, while the SDK looks up the device's advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    /**
     * Reports rewarded video availability at once through the listener, so
     * setRewardedVideoListener must be called first; the SDK loads asynchronously.
     */
    public static void init(Activity activity, String appKey) {
        Log.d(TAG, "init " + appKey);
        rewardedVideoAvailable = fill;
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(fill);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        if (noBannerNext) {
            noBannerNext = false;
            return null;
        }
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Answers at once on the calling thread, and a banner with no listener gets no callback.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner.listener == null) {
            return;
        }
        if (fill) {
            banner.listener.onBannerAdLoaded();
        } else {
            banner.listener.onBannerAdLoadFailed(new IronSourceError(509, "No fill"));
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.listener = null;
        }
    }

    public static void loadInterstitial() {
        interstitialReady = fill;
        if (fill) {
            interstitialListener.onInterstitialAdReady();
        } else {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Fires opened, show succeeded and closed at once, in that order, and clears readiness so the
     * next show fails until another load.
     */
    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(520, "No ad to show"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * Runs the whole lifecycle synchronously and grants the reward, then resets availability to
     * the fill flag.
     */
    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(520, "No ad to show"));
            return;
        }
        rewardedVideoAvailable = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdRewarded(new Placement(1, "DefaultRewardedVideo"));
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdClosed();
        rewardedVideoAvailable = fill;
        listener.onRewardedVideoAvailabilityChanged(fill);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }
}
