/*
 * Drives IronSource banner, interstitial and rewarded-video ads for one Activity and forwards
 * impressions, clicks, fills, closes and show errors to an AdCallback, tagged "banner", "inter" or
 * "video". The constructor hides the banner container and starts setup asynchronously: the
 * advertiser id is fetched in the background, then listeners, SDK init and the first banner and
 * interstitial requests run on the main thread. Banner display depends on two flags, one set by
 * showBannerAd and one by the load callback. The owning Activity is expected to forward onPause
 * and onResume and to call destroy.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.obvelix.three.R;
import com.obvelix.three.callback.AdCallback;
import com.obvelix.three.utils.ToastUtils;

class AdManager implements RewardedVideoListener, InterstitialListener, BannerListener {

    private static final String TAG = AdManager.class.getSimpleName();
    private Activity activity;
    private LinearLayout bannerLayout;
    /**
     * Set by showBannerAd and never cleared; tells onBannerAdLoaded whether a freshly loaded
     * banner should be revealed.
     */
    private boolean shouldShowBanner = false;
    /**
     * Becomes true on the first successful banner load and stays true.
     */
    private boolean bannerLoaded = false;
    /**
     * True only between a reward callback and the following close; handed to adClose and then
     * cleared.
     */
    private boolean videoComplete = false;
    /**
     * Start of the rewarded-video fill timer: a value of 1000 ms with availability reported at
     * 3500 ms yields a fill time of 2500.
     */
    private long requestTime;
    private AdCallback callback;
    private IronSourceBannerLayout bannerView;

    /**
     * Ads are not ready when this returns, since SDK init waits on the background id lookup;
     * bannerLayout must be non-null because it is hidden here and later receives the banner view.
     */
    AdManager(Activity activity, final LinearLayout bannerLayout, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.bannerLayout = bannerLayout;
        IntegrationHelper.validateIntegration(activity);
        startIronSourceInitTask();
        IronSource.shouldTrackNetworkState(activity, true);
        bannerLayout.setVisibility(View.GONE);
    }

    // Fetches the advertiser id off the main thread, then initializes IronSource on the main thread
    private void startIronSourceInitTask() {
        // The advertiser id lookup runs in doInBackground, off the main thread, and onPostExecute
        // hands the result to initIronSource on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return IronSource.getAdvertiserId(activity);
            }

            @Override
            protected void onPostExecute(String advertisingIdInfo) {
                // A null or empty id falls back to the fixed string "userId".
                String userId = TextUtils.isEmpty(advertisingIdInfo) ? "userId" : advertisingIdInfo;
                initIronSource(userId);
            }
        }.execute();
    }

    private void initIronSource(String userId) {
        // Listeners are registered before init and the first loads so the results of those
        // requests reach this object.
        IronSource.setRewardedVideoListener(this);
        // Client-side callbacks make rewards arrive on the device through
        // onRewardedVideoAdRewarded.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setInterstitialListener(this);
        IronSource.setUserId(userId);
        IronSource.init(activity, activity.getString(R.string.iron_key));
        loadBanner();
        IronSource.loadInterstitial();
        requestTime = System.currentTimeMillis();
    }

    private void loadBanner() {
        bannerView = IronSource.createBanner(activity, ISBannerSize.BANNER);
        if (bannerView != null) {
            // Index 0 places the banner ahead of any other children of the container; if creation
            // returns null only a toast is shown and no banner is ever loaded.
            bannerLayout.addView(bannerView, 0);
            bannerView.setBannerListener(this);
            IronSource.loadBanner(bannerView);
        } else {
            Toast.makeText(activity, "IronSource.createBanner returned null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If the layout is already visible or the banner has loaded, each call counts as a new banner
     * impression. Otherwise the impression is reported once the banner loads.
     */
    void showBannerAd() {
        if (bannerLayout.getVisibility() == View.VISIBLE || bannerLoaded) {
            callback.adImpression("banner");
        }
        shouldShowBanner = true;
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only an interstitial that is already loaded; otherwise a toast and interShowError are
     * the only result, since loads are requested at init and after each close.
     */
    void showInterAd() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            ToastUtils.showToast(activity, "Ad did not load");
            callback.interShowError();
        }
    }

    void showVideoAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            ToastUtils.showToast(activity, "Ad did not load");
            callback.showError();
        }
    }

    void destroy() {
        IronSource.destroyBanner(bannerView);
        if (bannerLayout != null) {
            bannerLayout.removeView(bannerView);
        }
    }

    void onPause() {
        IronSource.onPause(activity);
    }

    void onResume() {
        IronSource.onResume(activity);
    }

    @Override
    public void onBannerAdLoaded() {
        // Banner and interstitial fills report a time of 0; only rewarded video carries a measured
        // load time.
        callback.fill("banner", 0);
        Log.d(TAG, "onBannerAdLoaded");
        bannerLoaded = true;
        // A banner that loads before showBannerAd stays hidden; showBannerAd reports its impression.
        if (shouldShowBanner) {
            callback.adImpression("banner");
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onBannerAdLoadFailed " + ironSourceError);
    }

    @Override
    public void onBannerAdClicked() {
        callback.adClick("banner");
        Log.d(TAG, "onBannerAdClicked");
    }

    @Override
    public void onBannerAdScreenPresented() {
        Log.d(TAG, "onBannerAdScreenPresented");
    }

    @Override
    public void onBannerAdScreenDismissed() {
        Log.d(TAG, "onBannerAdScreenDismissed");
    }

    @Override
    public void onBannerAdLeftApplication() {
        Log.d(TAG, "onBannerAdLeftApplication");
    }

    @Override
    public void onInterstitialAdReady() {
        Log.d(TAG, "onInterstitialAdReady");
        callback.fill("inter", 0);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onInterstitialAdLoadFailed:" + ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.d(TAG, "onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdClosed() {
        Log.d(TAG, "onInterstitialAdClosed");
        // Notifies the owner first, then requests the next interstitial so a later showInterAd can
        // find one ready.
        callback.interClose();
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.d(TAG, "onInterstitialAdShowSucceeded");
        // Interstitial impressions count on show success, while rewarded-video impressions count
        // when the ad opens.
        callback.adImpression("inter");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onInterstitialAdShowFailed:" + ironSourceError.getErrorMessage());
        callback.interShowError();
    }

    @Override
    public void onInterstitialAdClicked() {
        callback.adClick("inter");
        Log.d(TAG, "onInterstitialAdClicked");
    }


    @Override
    public void onRewardedVideoAdOpened() {
        callback.adImpression("video");
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The flag is read before being reset, so each close reports only its own video's reward;
        // restarting the timer measures the next availability from this close.
        callback.adClose(videoComplete);
        videoComplete = false;
        Log.d(TAG, "onRewardedVideoAdClosed");
        requestTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged:" + available);
        // Only a change to available reports a fill; becoming unavailable is just logged.
        if (available) {
            long time = System.currentTimeMillis() - requestTime;
            Log.d(TAG, "onRewardedVideoAvailabilityChanged:" + time);
            callback.fill("video", time);
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(TAG, "onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The reward is reported at once, and the flag lets the later close report the same
        // outcome.
        callback.getReward();
        videoComplete = true;
        Log.d(TAG, "onRewardedVideoAdRewarded:" + placement.getPlacementName() + ":" + placement.getPlacementId());
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        callback.showError();
        Log.d(TAG, "onRewardedVideoAdShowFailed:" + ironSourceError.getErrorCode() + ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        callback.adClick("video");
        Log.d(TAG, "onRewardedVideoAdClicked");
    }
}
