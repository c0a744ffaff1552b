// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// A plain banner: loadAd reports onAdLoaded once it has returned, a tap reports onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports onAdLoaded without any request or failure, and never checks the size or unit
     * id. The real AdView fetches an ad and can call onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        setOnClickListener(null);
    }
}
