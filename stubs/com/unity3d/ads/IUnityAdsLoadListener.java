package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK, which the registry does not serve: load callbacks. */
public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
