package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: a banner view. */
public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadConfig.Builder<>();
    }

    public void loadAd(LoadConfig<AdListener> config) {
        config.answerNoFill(this);
    }

    public void destroy() {
    }
}
