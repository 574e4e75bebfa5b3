package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Unity Ads SDK, which the registry does not serve. It has no ads, so loads and shows fail on the main thread. */
public class UnityAds {
    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static boolean initialized;

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill"));
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad loaded"));
    }
}
