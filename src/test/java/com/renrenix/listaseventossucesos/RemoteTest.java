package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renrenix.listaseventossucesos.util.AdsDuhnn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Ads, the store and the app's server, and the rules they rest on. */
public class RemoteTest extends AppTesting {

    private static final String[] AD_STAMPS = {"last_ad_fail", "last_fb_banner_fail",
            "last_adsense_inter_fail", "last_unity_int_fail", "inters_fb_fail"};

    /** The store holds a purchase that the server accepts, as after buying "remove ads". */
    private void holdPaidPurchase() {
        server.markPaid("paid-token");
        BillingClient.setHeldPurchasesForTest(new Purchase("paid-token", Collections.singletonList("ad_free2")));
    }

    private void clearAdStamps() {
        for (String stamp : AD_STAMPS) {
            prefs().edit().putLong(stamp, 0).commit();
        }
    }

    /** The remove-ads dialog with its price; the store stand-in sells nothing. */
    @Test
    public void removeAdsDialogAndUnpaidStore() {
        startWithList("Work");
        click(R.id.button_ads);
        Dialog dialog = dialog();
        assertEquals("5.25\u20ac + VAT", text(dialog, R.id.price_2));
        click(dialog, R.id.donate_2);
        assertEquals(activity.getString(R.string.error_show_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isAdFreeActive(activity));
    }

    /** Once ad-free is on, the ads button thanks the user instead. */
    @Test
    public void adFreeShowsThanks() {
        holdPaidPurchase();
        startWithList("Work");
        click(R.id.button_list);
        click(R.id.button_ads);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textToast);
        assertEquals(activity.getString(R.string.grats_purchase), toast.getText().toString());
    }

    /** At start the banner tries AdMob then Audience Network, the interstitial AdMob,
     * Unity then Audience Network; the stand-ins have no ads, so each failure is stamped. */
    @Test
    public void adsAreRequestedFromEachNetworkInTurn() {
        startWithList("Work");
        for (String stamp : AD_STAMPS) {
            assertTrue(stamp, prefs().getLong(stamp, 0) > 0);
        }
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_main)).getChildCount());
    }

    /** isTablet: a screen wider than widthButton6 (in dp) gets the tablet banner, whatever its density. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void isTabletComparesDpWithDp() {
        startWithList("Work");
        assertTrue(AdsDuhnn.isTablet(activity));
    }

    /** Ads: while ad-free is on, no banner or interstitial is requested from any network. */
    @Test
    public void nothingLoadsWhileAdFree() {
        holdPaidPurchase();
        startWithList("Work");
        assertTrue(MainActivity.isAdFreeActive(activity));
        clearAdStamps();
        prefs().edit().putLong("app_opened", 0).putLong("last_purchase_check", System.currentTimeMillis()).commit();

        activity.loadAdMain(activity);
        activity.show_inters();
        new AdsDuhnn().load_inters_fb(activity);
        idle();
        for (String stamp : AD_STAMPS) {
            assertEquals(stamp, 0, prefs().getLong(stamp, 0));
        }
        assertNull(activity.getIntersFb());
    }

    /** Interstitials after an edit wait first_inter after start, then inters_interval between shows. */
    @Test
    public void interstitialsWaitFirstInterThenInterval() {
        startWithList("Work");
        addEvent("one");
        long now = System.currentTimeMillis();
        prefs().edit().putLong("last_adsense_inter_fail", now).putLong("last_unity_int_fail", 0).commit();

        row(0).findViewById(R.id.text_container).performClick();
        click(dialog(), R.id.dialogButtonOK);
        assertEquals(0, prefs().getLong("last_unity_int_fail", 0));

        prefs().edit().putLong("app_opened", now - 100000).putLong("inter_shown", now - 10000).commit();
        row(0).findViewById(R.id.text_container).performClick();
        click(dialog(), R.id.dialogButtonOK);
        assertEquals(0, prefs().getLong("last_unity_int_fail", 0));

        prefs().edit().putLong("inter_shown", now - 400000).commit();
        row(0).findViewById(R.id.text_container).performClick();
        click(dialog(), R.id.dialogButtonOK);
        assertTrue(prefs().getLong("last_unity_int_fail", 0) > 0);
    }

    /** Banner: past MAX_CLICKS recent clicks AdMob is skipped, and one more stops Audience Network. */
    @Test
    public void bannerClickCap() {
        startWithList("Work");
        clearAdStamps();
        prefs().edit().putInt("currentClicks", MainActivity.MAX_CLICKS)
                .putLong("lastClick", System.currentTimeMillis()).commit();
        activity.loadAdMain(activity);
        idle();
        assertEquals(0, prefs().getLong("last_ad_fail", 0));
        assertTrue(prefs().getLong("last_fb_banner_fail", 0) > 0);

        clearAdStamps();
        MainActivity.addUserClick(activity);
        activity.loadAdMain(activity);
        idle();
        assertEquals(0, prefs().getLong("last_fb_banner_fail", 0));
    }

    /** The remote show_fb_ads2 setting turns Audience Network interstitials off. */
    @Test
    public void remoteSettingTurnsAudienceNetworkInterstitialsOff() {
        startWithList("Work");
        prefs().edit().putLong("inters_fb_fail", 0).putInt("show_fb_ads2", 0).commit();
        new AdsDuhnn().load_inters_fb(activity);
        assertNull(activity.getIntersFb());

        prefs().edit().putInt("show_fb_ads2", 1).commit();
        new AdsDuhnn().load_inters_fb(activity);
        assertNotNull(activity.getIntersFb());
    }

    /** The served settings are stored at start, and valid_country follows their list. */
    @Test
    public void remoteSettingsAreStoredAndDecideTheCountry() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("ve");
        start();

        assertEquals(300000L, prefs().getLong("inters_interval", 0));
        assertEquals(90000L, prefs().getLong("first_inter", 0));
        assertEquals("co---eg---ja---ve", prefs().getString("not_valid_countries", ""));
        assertEquals("ve", prefs().getString("curr_country", ""));
        assertFalse(prefs().getBoolean("valid_country", true));
    }

    /** A token that the server marks paid is consumed, checked, and removes the ads. */
    @Test
    public void paidPurchaseIsConsumedAndRemovesAds() {
        holdPaidPurchase();
        start();

        assertTrue(MainActivity.isAdFreeActive(activity));
        assertTrue(server.notifiedTokens().contains("paid-token"));
        assertEquals("", prefs().getString("p_token", null));
        assertEquals(activity.getString(R.string.grats_purchase), ShadowToast.getTextOfLatestToast());
    }

    /** Purchases: a token that the server refuses leaves ads on. */
    @Test
    public void refusedPurchaseLeavesAdsOn() {
        BillingClient.setHeldPurchasesForTest(new Purchase("refused-token", Collections.singletonList("ad_free2")));
        start();
        assertFalse(MainActivity.isAdFreeActive(activity));
        assertFalse(server.notifiedTokens().contains("refused-token"));
    }

    /** Purchases: a refused token in the purchase history turns ads back on at the next check. */
    @Test
    public void refusedTokenInHistoryTurnsAdsBackOn() {
        server.markPaid("paid-token");
        BillingClient.setHeldPurchasesForTest(new Purchase("paid-token", Collections.singletonList("ad_free2")),
                new Purchase("refunded-token", Collections.singletonList("ad_free2")));
        start();
        assertTrue(MainActivity.isAdFreeActive(activity));

        prefs().edit().putLong("last_purchase_check", 0).commit();
        activity.check_old_purchases();
        idle();
        assertFalse(MainActivity.isAdFreeActive(activity));
    }
}
