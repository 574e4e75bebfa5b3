package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK, which the registry does not serve: the listener of one load. It has no ads, so every load answers no fill on the main
 * thread.
 */
public class LoadConfig<L extends AdListener> {
    final L listener;

    LoadConfig(L listener) {
        this.listener = listener;
    }

    void answerNoFill(Ad ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, new AdError("No fill"));
            }
        });
    }

    public static class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<>(listener);
        }
    }
}
