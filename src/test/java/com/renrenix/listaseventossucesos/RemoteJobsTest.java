package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The jobs of JOBS.md that rest on the app's server: remote ad settings and purchase checks. */
public class RemoteJobsTest extends AppTesting {

    /** Job 20: the served settings are stored at start, and valid_country follows their list. */
    @Test
    public void job20RemoteSettingsAreStoredAndDecideTheCountry() {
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

    /** Job 18: a token that the server marks paid is consumed, checked, and removes the ads. */
    @Test
    public void job18PaidPurchaseIsConsumedAndRemovesAds() {
        server.markPaid("paid-token");
        BillingClient.setHeldPurchasesForTest(new Purchase("paid-token", Collections.singletonList("ad_free2")));
        start();

        assertTrue(MainActivity.isAdFreeActive(activity));
        assertTrue(server.notifiedTokens().contains("paid-token"));
        assertEquals("", prefs().getString("p_token", null));
        assertEquals(activity.getString(R.string.grats_purchase), ShadowToast.getTextOfLatestToast());
    }

    /** Job 18: a token that the server refuses leaves ads on, or turns them back on. */
    @Test
    public void job18RefusedPurchaseKeepsOrTurnsAdsOn() {
        BillingClient.setHeldPurchasesForTest(new Purchase("refused-token", Collections.singletonList("ad_free2")));
        start();
        assertFalse(MainActivity.isAdFreeActive(activity));
        assertFalse(server.notifiedTokens().contains("refused-token"));

        prefs().edit().putInt("wachuplin", 1027).putLong("last_purchase_check", 0).commit();
        activity.check_old_purchases();
        idle();
        assertFalse(MainActivity.isAdFreeActive(activity));
    }
}
