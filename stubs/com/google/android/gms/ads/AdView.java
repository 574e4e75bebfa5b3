package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a banner view. It has no ads, so every load answers no fill on the main thread. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers later, as the SDK does, so a listener set right after this call still hears it. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
