package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK, which the registry does not serve: options of one show. */
public class UnityAdsShowOptions {
}
