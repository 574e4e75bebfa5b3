/*
 * Background tasks built on AsyncTask. They run CallPhpServer requests in doInBackground and apply
 * the answers in onPostExecute on the UI thread. They share state through the default
 * SharedPreferences: the click counter kept by InsertClick and read by CheckUserClicks, the stored
 * purchase token, and the ad settings written by CheckAds. Many of them cast their Activity to
 * MainActivity to turn ads on or off or to show content. Server answers are JSON objects whose
 * "error" field picks the action, and 0 is treated as success. loadAds places the bottom banner,
 * and CreateLoadingTask shows a loading dialog before the current goal appears.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.renrenix.listaseventossucesos.MainActivity;
import com.renrenix.listaseventossucesos.R;
import com.renrenix.listaseventossucesos.UtilMethods;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import org.json.JSONObject;

public class AsynkTasks {

    public static final String adUnitBanner = "YOUR_ADMOB_BANNER_UNIT_ID";
    /**
     * Log tag shared by the log output of both utility classes.
     */
    public static final String tag = "c.d.conseguirobjetivos";

    /**
     * Progress dialog with the CustomProgressDialog style whose message text uses the dream.ttf
     * font from the app assets.
     */
    public static class ProgressDialogEx extends ProgressDialog {
        Context context = null;
        Typeface typeface = null;
        public ProgressDialogEx(Context context) {
            // Use a custom theme for the dialog.

            super(context, R.style.CustomProgressDialog);
            this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The font is loaded again each time the dialog is created; a missing asset makes
            // createFromAsset throw here.
            typeface =
                    Typeface.createFromAsset(context.getAssets(),
                            "dream.ttf");
            super.onCreate(savedInstanceState);
            // The message view exists only after super.onCreate has built the layout, so the
            // lookup comes after it, and the null check covers layouts without that id.
            TextView text = findViewById(android.R.id.message);
            if (text != null) {
                text.setTypeface(typeface);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog as soon as it is constructed, so it must be created
     * on the UI thread. A dot is added about once per second. After 2 or 3 seconds it marks
     * appOpened, calls showCurrentGoal and dismisses the dialog.
     */
    public static class CreateLoadingTask extends AsyncTask<String, Integer, String> {

        Activity activity;
        ProgressDialog pd;
        String message = "";

        /**
         * Draws a number from 0 to 99 to pick a message. 0–32 selects seeking_blessings1, 33–65
         * selects seeking_blessings2 and 66–99 selects seeking_blessings3, so the third has 34
         * chances in 100. For example, 50 picks the second.
         */
        public CreateLoadingTask(Activity activity) {
            this.activity = activity;
            pd = new ProgressDialogEx(activity);
            pd.setIndeterminate(true);

            pd.setCancelable(false);
            int rand = new Random().nextInt(100);
            if (rand < 33) {
                this.message = activity.getResources().getString(R.string.seeking_blessings1);
            } else if (rand < 66) {
                this.message = activity.getResources().getString(R.string.seeking_blessings2);
            } else {
                this.message = activity.getResources().getString(R.string.seeking_blessings3);
            }
            pd.setMessage(this.message);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each update adds one dot to the message chosen in the constructor; the isShowing
            // check skips the update once the dialog is gone.
            message += ".";
            if (pd != null && pd.isShowing()) {
                pd.setMessage(message);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The bound is drawn again on every check, yet the loop still runs 2 or 3 times. At i
            // = 0 and 1 any bound (2 or 3) passes, at i = 2 only a bound of 3 does, and at i = 3
            // none does.
            for (int i = 0; i < new Random().nextInt(2) + 2; i++) {
                try {
                    Thread.sleep(1000);
                    publishProgress();
                } catch (Exception e) {
                }
            }
            // The result is curr_goal, or "" when none is stored.
            String curr_goal = UtilMethods.getDefaultSharedPrefecences(activity).getString("curr_goal", "");
            return curr_goal;
        }

        protected void onPostExecute(String curr_goal) {
            if (activity != null) {
                // appOpened is committed before showCurrentGoal. The dialog is dismissed even if
                // showCurrentGoal throws.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("appOpened", true).commit();
                try {
                    ((MainActivity) activity).showCurrentGoal();
                } catch (Exception e) {
                }
                try {
                    if (pd != null) {
                        pd.setCancelable(true);
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reads the click counter off the UI thread and adds a bottom banner only while fewer than 4
     * clicks are recorded.
     */
    public static class CheckUserClicks extends AsyncTask<String, Integer, Integer> {
        Activity activity;
        AdView adView;
        RelativeLayout layout;

        public CheckUserClicks(Activity activity, AdView adView) {
            this.activity = activity;
            this.adView = adView;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            int curr_clicks = prefs.getInt("currentClicks", 0);
            return curr_clicks;
        }

        protected void onPostExecute(Integer curr_clicks) {
            if (curr_clicks < 4) {
                // A new AdView is built here in place of the one given to the constructor.
                adView = new AdView(activity);
                loadAds(adView, activity);
            }
        }
    }

    /**
     * Does nothing when offline. Otherwise it builds a standard banner, adds it at the bottom of
     * relLayoutMain, requests an ad, and then attaches a listener that links the banner to the
     * click counter and to MainActivity.
     */
    private static void loadAds(final AdView adView, final Activity activity) {
        if (CallPhpServer.isOnline(activity)) {
            adView.setAdUnitId("YOUR_ADMOB_BOTTOM_BANNER_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            RelativeLayout relativeLayout = activity.findViewById(R.id.relLayoutMain);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            relativeLayout.addView(adView, layoutParams);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Opening the ad counts a click through InsertClick and then destroys the
                    // banner, so this view yields no further clicks.
                    new InsertClick(activity).execute();
                    adView.destroy();
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    try {
                        // Stores the banner's height in pixels under last_ad_width. Failures are
                        // ignored so the rest of onAdLoaded still runs.
                        UtilMethods.getDefaultSharedPrefecences(activity).edit().putInt("last_ad_width", adView.getHeight()).commit();
                    } catch (Exception e) {
                    }
                    // Raises the banner above its siblings in the RelativeLayout, then hands it to
                    // MainActivity.
                    adView.bringToFront();
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.setAdView(adView);
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Registers this install with the server off the UI thread and logs any non-null answer.
     */
    public static class insertNewUser extends AsyncTask<String, Integer, String> {
        Activity activity;

        public insertNewUser(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.insertNewUser();
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                Log.d(tag, result);

            }
        }
    }

    /**
     * Updates the local click counter and reports the click to the server, both in the background.
     */
    public static class InsertClick extends AsyncTask<String, Integer, String> {
        Activity activity;

        public InsertClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            // A click more than 180,000 ms (3 minutes) after the previous one restarts the
            // counter. Clicks at 0, 60 s and 100 s give 3, while a click 4 minutes after the last
            // gives 1. lastClick is updated on every click, so the window slides rather than being
            // fixed.
            if (Math.abs(System.currentTimeMillis() - prefs.getLong("lastClick", 0)) > 180000) {
                prefs.edit().putInt("currentClicks", 0).commit();
            }
            // The increment reads the value committed just above, so a reset and the first new
            // click together give 1.
            prefs.edit().putInt("currentClicks", prefs.getInt("currentClicks", 0) + 1).commit();
            prefs.edit().putLong("lastClick", System.currentTimeMillis()).commit();

            String result = callPhpServer.insertClick();
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                Log.d(tag, result);

            }
        }
    }

    /**
     * Sends a purchase token and product id to the server. An answer with error 0 clears the
     * stored p_token; an answer that cannot be parsed is only logged.
     */
    public static class sendPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public sendPToken(Activity activity, String p_token, String product_id) {
            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.sendPToken(p_token, product_id);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        if (response.getInt("error") == 0) {
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("p_token", "").commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);

            }
        }
    }

    /**
     * Checks a token with the server; error 0 turns ads off through MainActivity.removeAds. A
     * missing error field or a parse failure leaves the ad state unchanged.
     */
    public static class checkPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;

        public checkPToken(Activity activity, String p_token, String product_id) {
            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        String product_id;

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.checkPToken(p_token, product_id);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        if (response.getInt("error") == 0) {
                            Log.d(tag, "User already unlocked free ads: " + p_token);
                            MainActivity mainActivity = (MainActivity) activity;
                            mainActivity.removeAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);

            }
        }
    }

    /**
     * Verifies the current purchase token with the server
     */
    public static class CheckValidToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;
        String product_id;

        public CheckValidToken(Activity activity, String p_token, String product_id) {
            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.checkValidToken(p_token, product_id);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    final JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        if (response.getInt("error") == 0) {
                            // onPostExecute already runs on the UI thread, so runOnUiThread runs
                            // this at once.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SharedPreferences prefs =
                                                PreferenceManager.getDefaultSharedPreferences(activity);
                                        // Only product ids containing ad_free2 are acted on; a
                                        // valid token for any other product changes nothing here.
                                        if (product_id.contains("ad_free2")) {
                                            ((MainActivity) activity).removeAds();
                                            // Stores the verified token under p_token and passes
                                            // it to sendPToken. hideDialog and the toast run only
                                            // if every earlier step succeeds, because any
                                            // exception skips the rest.
                                            prefs.edit().putString("p_token", p_token).commit();
                                            new sendPToken(activity, p_token, product_id).execute();
                                            MainActivity mainActivity = (MainActivity) activity;
                                            mainActivity.hideDialog();
                                            Toast.makeText(activity, ((MainActivity) activity).getResources().getString(R.string.grats_purchase), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Verifies the current purchase token with the server and consumes the purchase if it is valid
     */
    public static class CheckValidTokenNoAction extends AsyncTask<String, Integer, String> {
        Activity activity;
        Purchase purchase;
        String p_token;
        String product_id;

        /**
         * The Purchase is kept only to be handed to consume_purchase once the server accepts the
         * token.
         */
        public CheckValidTokenNoAction(Activity activity, String p_token, String product_id, Purchase purchase) {
            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
            this.purchase = purchase;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.checkValidToken(p_token, product_id);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    final JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        // The error value is read inside the runnable, so a value that is not an
                        // integer throws there and is caught without consuming.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (response.getInt("error") == 0) {
                                        ((MainActivity) activity).consume_purchase(purchase);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts on the opposite result from checkPToken: any nonzero error turns ads back on through
     * MainActivity.activateAds. Error 0 or a missing field leaves them as they are.
     */
    public static class checkPToken3 extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;

        public checkPToken3(Activity activity, String p_token, String product_id) {
            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        String product_id;

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.checkPToken(p_token, product_id);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        if (response.getInt("error") != 0) {
                            Log.d("purchases", "User removeads no longer valid");
                            MainActivity mainActivity = (MainActivity) activity;
                            mainActivity.activateAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);

            }
        }
    }

    /**
     * Fetches remote ad settings and, on an error 0 answer, copies each field that is present into
     * the preferences. Keys absent from the answer keep their stored values.
     */
    public static class CheckAds extends AsyncTask<String, Integer, String> {
        Activity activity;

        public CheckAds(Activity activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... values) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            return callPhpServer.checkAds();
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has("error")) {
                        if (response.getInt("error") == 0) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            if (response.has("inters_interval")) {
                                // These first four values arrive as int but are stored as long, so
                                // readers must use getLong; getInt on these keys throws
                                // ClassCastException.
                                prefs.edit().putLong("inters_interval", response.getInt("inters_interval")).commit();
                            }
                            if (response.has("first_inter")) {
                                prefs.edit().putLong("first_inter", response.getInt("first_inter")).commit();
                            }
                            if (response.has("reward_interval")) {
                                prefs.edit().putLong("reward_interval", response.getInt("reward_interval")).commit();
                            }
                            if (response.has("time_throw")) {
                                prefs.edit().putLong("time_throw", response.getInt("time_throw")).commit();
                            }
                            if (response.has("set_admob_layer")) {
                                prefs.edit().putInt("set_admob_layer", response.getInt("set_admob_layer")).commit();
                            }

                            if (response.has("show_amazon")) {
                                prefs.edit().putInt("show_amazon", response.getInt("show_amazon")).commit();
                            }

                            if (response.has("show_subs2")) {
                                prefs.edit().putInt("show_subs2", response.getInt("show_subs2")).commit();
                            }

                            if (response.has("not_valid_countries")) {
                                prefs.edit().putString("not_valid_countries", response.getString("not_valid_countries")).commit();
                            }

                            if (response.has("show_fb_ads2")) {
                                prefs.edit().putInt("show_fb_ads2", response.getInt("show_fb_ads2")).commit();
                            }

                            if (response.has("show_50_unity")) {
                                prefs.edit().putInt("show_50_unity", response.getInt("show_50_unity")).commit();
                            }
                            if (response.has("show_50_fb")) {
                                prefs.edit().putInt("show_50_fb", response.getInt("show_50_fb")).commit();
                            }
                        }
                        // Runs for any answer that has an error field, even a nonzero one, and
                        // after the settings above, so a newly received not_valid_countries list
                        // takes effect at once.
                        AdsDuhnn adsDuhnn = new AdsDuhnn();
                        adsDuhnn.checkValidCountry(activity);

                    } else {
                        Log.d(tag, "Error fetching json ads");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notifies the server of a share in the background; the answer is ignored.
     */
    public static class NotifySharedDream extends AsyncTask<String, Integer, String> {
        Activity activity;

        public NotifySharedDream(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer callPhpServer = new CallPhpServer(activity);
            String result = callPhpServer.notifyShared();
            return result;
        }

        protected void onPostExecute(String result) {
        }
    }
}
