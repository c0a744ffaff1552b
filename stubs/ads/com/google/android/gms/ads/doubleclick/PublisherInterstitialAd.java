// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// loadAd reports onAdLoaded once it has returned; show() of a loaded ad puts up a plain
// full-screen "Ad" dialog and reports onAdOpened.
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit ID is ignored here, while Google's ad requests ads for that ID.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        // Loading here never fails, unlike Google's ad, which may call onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("Ad");
        ad.setContentView(text);
        ad.show();
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
