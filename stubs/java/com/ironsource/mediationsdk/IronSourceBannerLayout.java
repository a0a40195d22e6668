// Stand-in for IronSource's banner view: a plain coloured placeholder whose clicks go to its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    BannerListener listener;

    /**
     * Shows no ad: a light gray box at least 50dp tall whose clicks report onBannerAdClicked.
     */
    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerAdClicked();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
