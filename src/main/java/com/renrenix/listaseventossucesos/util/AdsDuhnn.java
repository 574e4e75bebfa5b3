/*
 * Gathers device and install facts and drives Facebook interstitial ads, and it keeps its results
 * in the default SharedPreferences. getInstallSource records whether the app came from the Play
 * Store. checkValidCountry combines that flag with the country from getUserCountry and a
 * server-supplied list to set valid_country and clear view_restriction2. check_remote_settings
 * limits how often the CheckAds task runs, and that task's answer calls checkValidCountry again.
 * load_inters_fb and show_inters_fb share one interstitial held on MainActivity.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.renrenix.listaseventossucesos.MainActivity;
import com.renrenix.listaseventossucesos.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdsDuhnn {

    /**
     * Converts the pixel width of relLayoutMain and the widthButton6 dimension to dp and returns
     * true only when the layout is wider. Before layout the width is 0, so the result is false; a
     * missing view or any other exception also gives false.
     */
    public static boolean isTablet(Activity activ){
        try {
            RelativeLayout relLayout = activ.findViewById(R.id.relLayoutMain);
            DisplayMetrics metrics = activ.getResources().getDisplayMetrics();
            float dpWidth = relLayout.getWidth() / metrics.density;
            if (dpWidth > activ.getResources().getDimensionPixelOffset(R.dimen.widthButton6) / metrics.density){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts CheckAds only when online and when the stored check_ads time is more than 62,000,000
     * ms (about 17.2 hours) from now in either direction, so a clock set backward also triggers a
     * check.
     */
    public void check_remote_settings(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (CallPhpServer.isOnline(activity)) {
            if (Math.abs(prefs.getLong("check_ads", 0) - System.currentTimeMillis()) > 62000000) {
                Log.d(AsynkTasks.tag, "Checking ads remote");
                // The timestamp is committed before the task runs, so a failed fetch still waits
                // for the next window.
                prefs.edit().putLong("check_ads", System.currentTimeMillis()).commit();
                new AsynkTasks.CheckAds(activity).execute();
            }
        }
    }

    /**
     * Stores the detected country, lowercased, in curr_country and then looks for it in
     * not_valid_countries, a list joined by "---" whose default has three two-letter entries. When
     * no country is detected, the previously stored curr_country is compared instead, or "" if
     * none was ever stored.
     */
    public static void checkValidCountry(Activity activity) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String country = getUserCountry(activity);
            if (country != null) {
                Log.d(AsynkTasks.tag, "Curr country: " + country);
                prefs.edit().putString("curr_country", country.toLowerCase()).commit();
            } else {
                Log.d(AsynkTasks.tag, "No country detected.");
            }
            String countries = prefs.getString("not_valid_countries", "co---eg---ja");
            String currCountry = prefs.getString("curr_country", "");
            String[] array = countries.split("---");
            for (String c : array) {
                // A match marks the country invalid and zeroes view_restriction2. The early return
                // skips the install check below, so a listed country stays invalid whatever the
                // install source.
                if (c.equals(currCountry)) {
                    prefs.edit().putBoolean("valid_country", false).commit();
                    prefs.edit().putInt("view_restriction2", 0).commit();
                    return;
                }
            }
            // gplay_installed defaults to 1, so before getInstallSource has run the install counts
            // as Play Store. When it is 0, valid_country is left untouched here, and
            // getInstallSource has already set it to false.
            if (prefs.getInt("gplay_installed", 1) == 1) {
                prefs.edit().putBoolean("valid_country", true).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an installer name containing com.android.vending stores gplay_installed 1. A null
     * installer, as for sideloaded installs, or any other installer stores 0 and also turns off
     * valid_country, view_restriction2 and show_subs2.
     */
    public static final void getInstallSource(Activity activity) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String installerPackageName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
            Log.d(AsynkTasks.tag, "Install source: " + installerPackageName);
            if (installerPackageName != null && installerPackageName.contains("com.android.vending")) {
                prefs.edit().putInt("gplay_installed", 1).commit();
            } else {
                prefs.edit().putInt("gplay_installed", 0).commit();
                prefs.edit().putBoolean("valid_country", false).commit();
                prefs.edit().putInt("view_restriction2", 0).commit();
                prefs.edit().putInt("show_subs2", 0).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the SIM country first, then the network country on non-CDMA phones, each taken only
     * when it is exactly two characters long. Next it uses the network country when the SIM is
     * ready, and last the country of the first locale. For example, a SIM reporting "ES" returns
     * "es". Only the first two sources are lowercased here, and the later ones can return an empty
     * string. Any exception gives null.
     */
    public static String getUserCountry(Activity activity) {
        try {
            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase();
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase();
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                switch (telephonyManager.getSimState()) {
                    case TelephonyManager.SIM_STATE_READY:
                        telephonyManager =
                                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            return telephonyManager.getNetworkCountryIso();
                        }
                        break;
                    case TelephonyManager.SIM_STATE_ABSENT:
                        break;
                }
            }
            // Reached when the SIM is absent or in any state other than ready.
            String usercountry = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
            return usercountry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //interstitial
    public static String inters_fb_id = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Starts loading one Facebook interstitial and parks it on MainActivity, so activity must be a
     * MainActivity. Nothing happens if ad-free is active, show_fb_ads2 is 0, or the SDK is not
     * initialized. It also does nothing if the last load failed less than 90,000 ms (90 s) ago, or
     * if an ad is already held.
     */
    public void load_inters_fb(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!MainActivity.isAdFreeActive(activity) &&
                prefs.getInt("show_fb_ads2", 1) != 0) {
            if (AudienceNetworkAds.isInitialized(activity)) {
                String placementId = inters_fb_id;
                // onError writes the fail time below. After a failure at time t, a call at t +
                // 60,000 ms is skipped and one at t + 95,000 ms goes ahead.
                if (Math.abs(System.currentTimeMillis() - prefs.getLong("inters_fb_fail", 0)) > 90000) {
                    MainActivity mainActivity = (MainActivity) activity;
                    if (mainActivity.getIntersFb() == null) {
                        final InterstitialAd interstitialAd = new InterstitialAd(activity, placementId);
                        // The dismiss and error callbacks clear MainActivity's held ad, so the
                        // null check above lets a later call start a new load.
                        InterstitialAdListener adListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.e(AsynkTasks.tag, "Interstitial ad displayed.");
                                prefs.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Log.e(AsynkTasks.tag, "Interstitial ad dismissed.");
                                // Interstitial dismissed callback
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.setIntersFb(null);
                                // After dismissal the next interstitial is preloaded at once,
                                // subject to the same checks as any other call.
                                load_inters_fb(activity);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e(AsynkTasks.tag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                                // This timestamp drives the 90 s back-off checked above.
                                prefs.edit().putLong("inters_fb_fail", System.currentTimeMillis()).commit();
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.setIntersFb(null);
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(AsynkTasks.tag, "Interstitial ad is loaded and ready to be displayed!");
                                // Interstitial ad is loaded and ready to be displayed
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d(AsynkTasks.tag, "Interstitial ad clicked!");
                                // Ad clicked callback
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.addUserClick(activity);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d(AsynkTasks.tag, "Interstitial ad impression logged!");
                                // Ad impression logged callback
                            }
                        };

                        interstitialAd.loadAd(
                                interstitialAd.buildLoadAdConfig()
                                        .withAdListener(adListener)
                                        .build());
                        // The ad is stored before loading finishes, so a second call during the
                        // load sees a non-null holder and starts no duplicate. This is also why
                        // show_inters_fb checks isAdLoaded.
                        mainActivity.setIntersFb(interstitialAd);
                    }
                }
            } else {
                // Logged only when the SDK is not initialized; ad-free or show_fb_ads2 set to 0
                // skip without a log.
                Log.d(AsynkTasks.tag, "Error loading fb inters ad. Not initialized or disabled");
            }
        }
    }

    /**
     * Shows the held interstitial only if it has finished loading and show_fb_ads2 is exactly 1.
     * With nothing held, it starts a load instead, so that call never shows an ad. A held ad that
     * is still loading is left untouched.
     */
    public void show_inters_fb(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        com.facebook.ads.InterstitialAd interstitialAd = ((MainActivity) activity).getIntersFb();
        if (interstitialAd == null) {
            load_inters_fb(activity);
        } else if (interstitialAd != null && interstitialAd.isAdLoaded() &&
                prefs.getInt("show_fb_ads2", 1) == 1) {
            interstitialAd.show();
        }
    }


}
