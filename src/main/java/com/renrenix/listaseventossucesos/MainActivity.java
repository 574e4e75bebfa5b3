/*
 * Runs the app's main screen, which keeps named lists (Goal rows) and their time-stamped entries
 * (Progress rows) in DbHandler and switches one layout between a view of all lists and a view of
 * one list's entries. Most methods share state through the default SharedPreferences: curr_goal
 * and curr_goal_id name the open list, curr_page records which view or dialog is up, and
 * last_event_time freezes the clock while an entry is typed. onCreate seeds those preferences,
 * wires the toolbar, starts the ad SDKs and BillingClient, then either handles text shared from
 * another app or opens the startup list. Banner and interstitial ads fall back between AdMob,
 * Audience Network and Unity Ads, limited by stored failure times and a session click count, and a
 * one-time purchase turns them all off. A repeating CountDownTimer refreshes the clock text every
 * second while the activity is in the foreground.
 */
package com.renrenix.listaseventossucesos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrenix.listaseventossucesos.localdb.DbHandler;
import com.renrenix.listaseventossucesos.localdb.Goal;
import com.renrenix.listaseventossucesos.localdb.Progress;
import com.renrenix.listaseventossucesos.util.AdsDuhnn;
import com.renrenix.listaseventossucesos.util.AsynkTasks;
import com.renrenix.listaseventossucesos.util.CustomAdapter;
import com.renrenix.listaseventossucesos.util.CustomAdapterGoals;
import com.renrenix.listaseventossucesos.util.CustomAdapterProgress;
import com.renrenix.listaseventossucesos.util.DuhnnApps;
import com.renrenix.listaseventossucesos.util.NetworkStateReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * One activity serves both views, and the curr_page preference ("lists", "viewing_list", a
 * "dialog_" name or empty) records which one is up so execute_onback knows whether back should
 * close the app or return to the list of lists.
 */
public class MainActivity extends AppCompatActivity {
    //Local constants
    public static final boolean TESTING = false;
    /**
     * Session ad-click limit. loadAdMain requests AdMob banners only while the count is below 5,
     * load_banner_fb allows up to and including 5, and each banner's click handler destroys it
     * once the count goes past 5.
     */
    public static final int MAX_CLICKS = 5;
    /**
     * Log tag for this class's debug output; the Unity listeners log under their own tag instead.
     */
    public static final String tag = "c.d.conseguirobjetivos";
    /**
     * Grace period in milliseconds that show_inters uses when the first_inter preference is unset;
     * it is measured from the app_opened time written in onCreate.
     */
    public static final int TIME_FIRST_INT = 90000;
    public static final int TIME_INTER = 45000;
    /**
     * Game id handed to UnityAds.initialize, with TESTING as the test-mode flag.
     */
    public static final String unity_game_id="YOUR_UNITY_GAME_ID";
    public static final String curr_app="listas-eventos";
    /**
     * Product id of the one-time ad-free purchase. billing_request_items matches it exactly, while
     * purchase updates and the purchase-history check accept any sku that contains it.
     */
    public static final String sku_free="ad_free2";
    /**
     * Placement used by both UnityAds.load and UnityAds.show, so the ad a load reports as ready is
     * the one a later show plays.
     */
    static String placement_inters_unity = "video";
    public static String screen_name = "main-listas";
    public static String project_id = "com.renrenix.listaseventossucesos";

    /**
     * 10,000,000 ms is about 2 h 47 min; check_old_purchases compares it with the time since
     * last_purchase_check.
     */
    static final int TIME_CHECK_PURCH = 10000000; //Interval between checks of old purchases
    /**
     * Value that StayFocus2 returns from its background work.
     */
    int step = 0;
    /**
     * Set true in onPause and false in onResume; the clock timer's onFinish starts a new timer
     * only while this is false, so the chain of timers ends once the activity leaves the
     * foreground.
     */
    boolean screen_out = false;
    /**
     * Store details of the ad-free product, filled by billing_request_items. While it is null the
     * remove-ads button shows an error and rebuilds the billing client instead of launching a
     * purchase.
     */
    public SkuDetails freeSkuDetails;
    /**
     * Clock timer; createTimer cancels any previous one before starting the next, and onPause and
     * onDestroy cancel it.
     */
    CountDownTimer timer;
    /**
     * Price text shown in the remove-ads dialog; billing_request_items replaces it with the
     * store's localized price once the product details arrive.
     */
    public String price_free = "5.25\u20ac + VAT"; //Initial price
    /**
     * Reference to this activity, reassigned in onCreate and onResume, that is passed to the
     * helpers and static ad methods that take an Activity.
     */
    Activity activity = this;
    /**
     * Sends the system back action to execute_onback; onCreate registers it as its last step.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            execute_onback();
        }
    };
    /**
     * Goal whose entries are on screen. showCurrentGoal, ask_goal and updateCurrentGoal set it,
     * the send button saves into it, and save_shared compares its id to decide whether a new entry
     * goes into the visible list.
     */
    public Goal goal;
    /**
     * Database helper for goals and entries, created in onCreate and closed in onDestroy.
     */
    public DbHandler dbHandler;
    /**
     * Default SharedPreferences, assigned in onCreate before any helper that reads it runs.
     * Several methods declare a local of the same name that opens the same default store.
     */
    SharedPreferences sp;
    /**
     * Ready AdMob interstitial, or null. It is cleared once shown and after a failed show, so
     * show_inters then asks create_inters for a fresh one.
     */
    public InterstitialAd mInterstitialAd;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Dialog that hideDialog dismisses. The info, new-list, remove-ads and settings dialogs are
     * stored here; the edit-name and choose-list dialogs use locals, so hideDialog does not reach
     * them.
     */
    Dialog dialog;
    /**
     * AdMob banner built by loadAdMain; ad_top is only paused, resumed and destroyed by the
     * lifecycle methods.
     */
    AdView adView,ad_top;
    /**
     * Audience Network banner used when AdMob is throttled or fails. Each banner's onAdLoaded
     * destroys the other one, so after a load only the newer banner remains.
     */
    com.facebook.ads.AdView adViewFb;
    /**
     * Text field of the current ask_goal dialog, kept in a field so that dialog's click, focus and
     * dismiss listeners and its delayed tap can reach it.
     */
    TextView body;
    NetworkStateReceiver receiver;
    /**
     * Play Billing client from create_billing_client; the query methods create one when it is
     * null.
     */
    private BillingClient mBillingClient;
    AdView adView5, adView4;
    /**
     * Entries of the open list as last read by updateList; addToList builds a new adapter over it
     * when the list view has no progress adapter.
     */
    public ArrayList<Progress> progressList;


    /**
     * Called from onCreate and from every onResume. AdMob gets its test-device list and is
     * initialized on each call, while Audience Network and Unity Ads are started only when their
     * SDK reports it is not yet initialized.
     */
    public void initialize_admob(Activity activity){
        List<String> list = new ArrayList<>();
        list.add("16E44D7F77F6EF03AAB22A701169ACFB");
        list.add("6A7A1CB75EC88E48C7D59E62C2EA3997");
        list.add("7B90E871F47E28E25CB7AEFD70755971");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(list).build();
        MobileAds.setRequestConfiguration(configuration);

        // The completion callback is where the first interstitial is requested, because an ad can
        // only be loaded once AdMob has finished initializing.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(tag,"Admob initialized: "+initializationStatus.toString());
                // A held interstitial is kept, so a resume does not throw away an ad that is ready
                // to show.
                if(mInterstitialAd==null) {
                    create_inters();
                }
            }
        });

        // The test device is added only together with the first Audience Network initialization in
        // the process.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.initialize(activity);
            AdSettings.addTestDevice("d18a6b82-4f05-4d10-94e3-559e14a8e434");
        }

        if(!UnityAds.isInitialized()) {
            initialize_unity(activity);
        }
    }


    /**
     * Starts Unity Ads with the application context. Exceptions are printed and swallowed, so a
     * failed start leaves the app running without Unity ads.
     */
    public void initialize_unity(Activity activity){
        try {
            if(!UnityAds.isInitialized()) {
                UnityAds.initialize(activity.getApplicationContext(), unity_game_id, TESTING);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //Show int unity
    public void show_inters_unity(Activity activity){
        // Plays the Unity interstitial only when unit_ad_loaded says a load has completed;
        // otherwise it just starts a load so that a later call has an ad to play.
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean load_unit = sp.getBoolean("unit_ad_loaded", false);

            if (load_unit) {
                UnityAds.show(activity, placement_inters_unity, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                        // A failed show clears the ready flag and starts both a new Unity load and
                        // an Audience Network load as a backup.
                        sp.edit().putBoolean("unit_ad_loaded", false).commit();
                        load_unity_inters(activity);
                        AdsDuhnn ads = new AdsDuhnn();
                        ads.load_inters_fb(activity);
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        // Writing inter_shown makes show_inters wait out its interval, and the
                        // ready flag is cleared because a played ad cannot be shown again.
                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).putBoolean("unit_ad_loaded", false).commit();
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
                        // Clicks on Unity ads count toward the same session total that limits the
                        // banners.
                        MainActivity.addUserClick(activity);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
                    }
                });
            } else {
                load_unity_inters(activity);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static so that ad callbacks holding only an Activity can call it. It loads only when no ad
     * is flagged ready and the last load failure is more than 30 s old: after a failure at time t,
     * a call at t+20 s does nothing and a call at t+31 s loads. Math.abs turns a stored time in
     * the future into a distance as well.
     */
    public static void load_unity_inters(Activity activity){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        long since_fail = Math.abs(sp.getLong("last_unity_int_fail", 0) - System.currentTimeMillis());
        boolean unit_ad_loaded = sp.getBoolean("unit_ad_loaded", false);

        // Both conditions are needed: the flag prevents a second load while an ad waits, and the
        // 30 s gap keeps a failing network from being retried on every call.
        if (!unit_ad_loaded && since_fail > 30000) {

            IUnityAdsLoadListener load_listener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    // show_inters_unity reads this flag; onCreate clears it at every launch, so it
                    // only reflects loads made since then.
                    sp.edit().putBoolean("unit_ad_loaded", true).commit();
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                    sp.edit().putLong("last_unity_int_fail",System.currentTimeMillis()).commit();
                    AdsDuhnn ads = new AdsDuhnn();
                    ads.load_inters_fb(activity);
                }
            };
            UnityAds.load(placement_inters_unity, load_listener);
        }

    }
    /**
     * Pins fontScale to 1 and sets scaledDensity to 1 × density, so sp text sizes render like dp
     * and ignore the user's system font size. For example, with density 2.75 and a user font scale
     * of 1.3, scaledDensity becomes 2.75 rather than 3.575.
     */
    public void adjustFontScale(Configuration configuration) {

        configuration.fontScale = 1;

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(metrics);
        // The metrics were just refreshed from the display, so the density used here is the
        // screen's current one.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Order matters. Orientation and font scale are fixed around setContentView, sp is assigned
     * before any helper reads it, preferences are seeded, every toolbar button is wired, ads and
     * billing are started, and only then does checkIntentShare choose between handling shared text
     * and opening the startup list. The back callback is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics=FirebaseAnalytics.getInstance(this);

        //Portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity=this;

        //Keep font scale fixed at 1
        Configuration configuration = getResources().getConfiguration();
        adjustFontScale(configuration);

        setContentView(R.layout.activity_main);
        adjustFontScale(getResources().getConfiguration());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dbHandler = new DbHandler(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // show_inters measures its first-interstitial grace period from this launch time.
        sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();
        AdsDuhnn ad_config = new AdsDuhnn();
        ad_config.check_remote_settings(activity);

        // A missing uid is set once to the first 18 characters of a random UUID, which covers the
        // first three groups and their hyphens (8+1+4+1+4).
        if(sp.getString("uid","")==""){
            String random = UUID.randomUUID().toString().substring(0, 18);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uid", random);
            editor.commit();
            Log.d(tag,"User new id: "+random);
        }

        // Colour 4 is the default theme; check_button_color maps it to white buttons with black
        // text.
        if(sp.getInt("selected_color",-1)==-1){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("selected_color", 4);
            editor.commit();
        }

        // The language is rewritten at every launch from the device's display-language name: a
        // name starting with "es", such as "español" on a Spanish device, gives "es", and anything
        // else gives "en".
        if(Locale.getDefault().getDisplayLanguage().toLowerCase().startsWith("es")) {
            sp.edit().putString("language","es").commit();
        }else{
            sp.edit().putString("language","en").commit();
        }

        // The header text is seeded only when empty, in the language chosen just above.
        if(sp.getString("curr_blessing","").equals("")){
            sp.edit().putString("curr_blessing","Benditos los pasos que des hoy!").commit();
            if(!sp.getString("language","es").equals("es")){
                sp.edit().putString("curr_blessing","You are blessed today. Enjoy and have fun!").commit();
            }
        }


        AdsDuhnn ads = new AdsDuhnn();
        ads.checkValidCountry(activity);

        // The Unity ready flag and move mode are reset at each launch, so neither carries over
        // from a previous run.
        sp.edit().putBoolean("unit_ad_loaded",false).commit();
        sp.edit().putBoolean("show_move",false).commit();


        Typeface face = UtilMethods.getDefaultTypeface(this);

        TextView body_toolbar = (TextView) findViewById(R.id.tv_day_blessing);

        body_toolbar.setTypeface(face);

        TextView body3 = (TextView) findViewById(R.id.curr_time);
        body3.setTypeface(UtilMethods.getMonoTypeface(activity));

        receiver = new NetworkStateReceiver();
        receiver.setActivity(activity);

        initialize_admob(activity);

        check_curr_bg();

        ImageView button_info = (ImageView) this.findViewById(R.id.button_info);
        button_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDialogInfo();
            }
        });

        ImageView button_timer = (ImageView) this.findViewById(R.id.button_timer);
        button_timer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switchTimers();
            }
        });
        ImageView button_move = (ImageView) this.findViewById(R.id.button_move);
        button_move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switchMove();
            }
        });

        ImageView button_export = (ImageView) this.findViewById(R.id.button_export);
        button_export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                exportData();
            }
        });
        ImageView button_list = (ImageView) this.findViewById(R.id.button_list);
        button_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                show_goal_list();
            }
        });
        View button_keyboard = this.findViewById(R.id.button_keyboard);
        button_keyboard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving focus to the container takes it away from the entry field, whose focus
                // listener then hides the keyboard.
                findViewById(R.id.main_container).requestFocus();

            }
        });

        check_timers();

        // Clearing last_event_time lets the clock start live instead of frozen at a time left over
        // from an earlier session.
        findViewById(R.id.main_container).requestFocus();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_event_time", "").commit();

        //Share button
        this.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareRaw(activity);

            }
        });

        //Settings button
        this.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSettings();
            }
        });


        ImageView btn_ads = (ImageView) this.findViewById(R.id.button_ads);

        btn_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogRemoveAds();

            }
        });


        // Once ads are off the remove-ads button is hidden; otherwise it is shown only for a
        // valid_country, and if neither holds it keeps the visibility set in the layout.
        if(isAdFreeActive(activity)){
            btn_ads.setVisibility(View.GONE);
        }else if(sp.getBoolean("valid_country", false)) {
            btn_ads.setVisibility(View.VISIBLE);
        }

        //Lets load main ad banner
        loadAdMain(activity);

        //Billing client
        create_billing_client();

        //Intent share
        checkIntentShare();

        // Paints the toolbar buttons in the stored colour before the screen is first shown.
        check_main_buttons();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Bound to this activity's lifecycle, so the callback stops receiving back events once the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Builds a CSV of the open list's entries and hands it to a share chooser. The header is
     * "date,title,text,starred;", every row ends in ";\r\n", and both text fields are quoted.
     */
    public void exportData(){
        ArrayList<Progress> data = dbHandler.getProgress(sp.getInt("curr_goal_id", 1));

        String text = "date,title,text,starred;\r\n";
        for(int i=0; i<data.size(); i++){

            Progress prog = data.get(i);
            int star=0;

            // The star column is inverted from done: done 0 exports as 1. save_shared stores new
            // entries with done 1, so they export as 0.
            if(prog.done==0){
                star=1;
            }
            // A quote inside a quoted field is doubled.
            String title_main = prog.title_main.replace("\"", "\"\"");
            String title = prog.title.replace("\"", "\"\"");
            // Without a stored date, the column is rebuilt from folder and hour: "yyyy/MM/dd"
            // becomes "yyyy-MM-dd", and the newline that save_shared leaves at the front of hour
            // is removed.
            if(prog.date==null||prog.date=="null"){
                String datef = prog.folder.replaceAll("/","-")+" "+prog.hour.replaceAll("\n","");
                text=text+datef+",\""+title_main+"\",\""+title+"\","+star+";\r\n";

            }else {
                text = text + prog.date + ",\"" + title_main + "\",\"" + title + "\"," + star + ";\r\n";

            }
        }

        // The whole CSV travels as plain EXTRA_TEXT, so the receiving app decides whether it
        // becomes a file.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(shareIntent, "CSV format"));
    }

    /**
     * Applies the show_time preference, which defaults to on. With it on, the input area stacks
     * vertically, the clock is visible and the field gets the max_width dimension. With it off,
     * the area runs horizontally, the clock is hidden and the field gets three quarters of
     * relLayoutMain's width: 1080 px gives 1080 − 270 = 810. The rows are then redrawn.
     */
    public void check_timers(){
        Log.d(tag,"Checking timers");

        ImageView button_timer = (ImageView) this.findViewById(R.id.button_timer);
        TextView curr_time = findViewById(R.id.curr_time);
        boolean show_time = sp.getBoolean("show_time", true);

        if(show_time){
            LinearLayout layout_progress_bar = (LinearLayout)findViewById(R.id.layout_add_data);
            layout_progress_bar.setOrientation(LinearLayout.VERTICAL);

            button_timer.setImageDrawable(getResources().getDrawable(R.drawable.timer));
            curr_time.setVisibility(View.VISIBLE);

            int minWidth = getResources().getDimensionPixelOffset(R.dimen.max_width);
             LinearLayout.LayoutParams params_edit = (LinearLayout.LayoutParams) findViewById(R.id.curr_event).getLayoutParams();
            params_edit.width =minWidth;
            findViewById(R.id.curr_event).setLayoutParams(params_edit);
        }else{

            LinearLayout layout_progress_bar = (LinearLayout)findViewById(R.id.layout_add_data);
            layout_progress_bar.setOrientation(LinearLayout.HORIZONTAL);

            button_timer.setImageDrawable(getResources().getDrawable(R.drawable.timer2));
            curr_time.setVisibility(View.GONE);

            // getWidth gives the width from the last layout pass at the time of the call.
            int width = findViewById(R.id.relLayoutMain).getWidth();
            int minWidth = width-width/4;

            LinearLayout.LayoutParams params_edit = (LinearLayout.LayoutParams) findViewById(R.id.curr_event).getLayoutParams();
            params_edit.width =minWidth;
            findViewById(R.id.curr_event).setLayoutParams(params_edit);
        }

        ListView list_view = (ListView) findViewById(R.id.list_events);
        try {
            // The cast is guarded because in the list-of-lists view list_events holds a
            // CustomAdapter; the ClassCastException is caught and nothing is refreshed.
            CustomAdapterProgress adapter = (CustomAdapterProgress) list_view.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Flips show_time, whose default is on, and reapplies the layout at once.
     */
    public void switchTimers(){

        boolean show_time = sp.getBoolean("show_time", true);
        if(show_time){
            sp.edit().putBoolean("show_time",false).commit();
        }else{
            sp.edit().putBoolean("show_time", true).commit();
        }

        check_timers();
    }

    /**
     * Sets the move icon from show_move and redraws the rows after the value changes. As in
     * check_timers, the guarded cast skips the refresh when the list of lists is shown.
     */
    public void check_move(){

        ImageView button_move = (ImageView) this.findViewById(R.id.button_move);
        if(sp.getBoolean("show_move", false)){
            button_move.setImageDrawable(getResources().getDrawable(R.drawable.move2));
        }else{
            button_move.setImageDrawable(getResources().getDrawable(R.drawable.move));

        }

        ListView list_view = (ListView) findViewById(R.id.list_events);
        try {
            CustomAdapterProgress adapter = (CustomAdapterProgress) list_view.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Flips show_move, whose default is off; onCreate clears it at every launch.
     */
    public void switchMove(){

        boolean show_move = sp.getBoolean("show_move", false);
        if(show_move){
            sp.edit().putBoolean("show_move",false).commit();
        }else{
            sp.edit().putBoolean("show_move", true).commit();
        }
        check_move();
    }
    /**
     * Closes any tracked dialog first, then shows the app name and the info text. The share button
     * appears only once a current list exists. Dismissing with no current list opens ask_goal, so
     * on first launch check_curr_list's ask_goal is closed by this method's hideDialog and reopens
     * when the info dialog goes away.
     */
    public void showDialogInfo(){
        hideDialog();
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_show_info);
        dialog.setCanceledOnTouchOutside(true);
        Typeface type = UtilMethods.getDefaultTypeface(activity);

        TextView title = (TextView)dialog.findViewById(R.id.dialogTitleSettings);

        title.setText(getResources().getText(R.string.app_name));
        title.setTypeface(type);
        check_color_title(title);

        TextView body_share = (TextView)dialog.findViewById(R.id.editTextBody);
        body_share.setTypeface(type);
        body_share.setText(getResources().getString(R.string.text_info));

        Button dialogRec = (Button) dialog.findViewById(R.id.button_understood);
        dialogRec.setTypeface(type);
        dialogRec.setText(getResources().getString(R.string.understood));

        dialogRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button dialogToggle = (Button) dialog.findViewById(R.id.button_share);
        dialogToggle.setTypeface(type);

        dialogToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.shareRaw(activity);
            }
        });
        check_button_color(dialogToggle);
        check_button_color(dialogRec);

        // An empty curr_goal means no list has been created yet.
        String curr_goal = sp.getString("curr_goal","");
        if(curr_goal.length()==0){
            dialogToggle.setVisibility(View.GONE);
        }else{
            dialogToggle.setVisibility(View.VISIBLE);

        }
        ImageView i_ad = (ImageView) dialog.findViewById(R.id.iv_dialog);
        i_ad.setVisibility(View.GONE);

        // Runs however the dialog closes: by its button, its close icon or a tap outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String curr_goal = sp.getString("curr_goal","");
                if(curr_goal.length()==0){
                    ask_goal();
                }
            }
        });
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.close_dialog);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                }catch (Exception e){

                }
            }
        });

        dialog.show();
    }





    /**
     * Hides and frees the adView4 banner and clears the field so the lifecycle methods skip it.
     */
    public void destroyAd4(){
        try {
            if (adView4 != null) {
                adView4.setVisibility(View.GONE);
                adView4.destroy();
                adView4=null;
            }
        }catch (Exception e){
        }
    }

    /**
     * Adds a cross-promotion card for a randomly chosen app from getDuhnnApps to a LinearLayout.
     * The card is built only when ad_square is null; the layout argument is then the container,
     * and with a non-null ad_square the method only logs. Tapping the card opens that app's store
     * page.
     */
    public void showAdDuhnn(View ad_square, LinearLayout layout){

        LinearLayout container = null;
        if(ad_square==null){
            container=layout;
        }

        // failed_square and ad_rect_call are one-shot flags: each is read and then reset to false
        // before the card is built, so they affect only this call.
        boolean failed_square = sp.getBoolean("failed_square",false);
        sp.edit().putBoolean("failed_square",false).commit();

        boolean called_ad_rect = sp.getBoolean("ad_rect_call",false);
        sp.edit().putBoolean("ad_rect_call",false).commit();

        if(container!=null){

            Log.d(tag,"Loading duhnn ads");

            try {

                Typeface type = UtilMethods.getDefaultTypeface(activity);

                //Renrenix Ads
                ArrayList<DuhnnApps> list_apps = getDuhnnApps();

                // nextInt(size) returns 0 to size−1, and getDuhnnApps returns 29 entries, so
                // indexes 0 to 28 are chosen with equal chance.
                DuhnnApps app = list_apps.get(new Random().nextInt(list_apps.size()));

                int pad2 = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                int desired_size = getResources().getDimensionPixelOffset(R.dimen.curr_progress);

                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setBackground(getResources().getDrawable(R.drawable.custom_btn_white));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity=Gravity.CENTER;

                // After an ad_rect_call the card gets twice the button padding above and below;
                // otherwise it gets one padding above only.
                if(called_ad_rect){
                    params.setMargins(0,2*pad2,0,2*pad2);
                }else {
                    params.setMargins(0, pad2, 0, 0);
                }

                ll.setLayoutParams(params);
                ImageView iv = new ImageView(this);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(desired_size,desired_size);
                params2.gravity=Gravity.CENTER;
                params2.setMargins(0,0,pad2,0);

                iv.setLayoutParams(params2);

                // The icon is looked up by resource name at run time. A name with no drawable
                // gives id 0, getDrawable then throws, the catch below handles it, and no card is
                // added.
                int imageResource = getResources().getIdentifier(app.drawable_name, "drawable", getPackageName());
                iv.setImageDrawable(getResources().getDrawable(imageResource));

                ll.addView(iv);

                LinearLayout ll2 = new LinearLayout(this);
                ll2.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params_ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params_ll2.gravity=Gravity.CENTER;
                params_ll2.setMargins(0,pad2,0,pad2);

                ll2.setLayoutParams(params_ll2);

                TextView tv = new TextView(this);

                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams5.gravity = Gravity.CENTER;
                layoutParams5.setMargins(0, 0, 0, pad2/2);

                tv.setPadding(pad2,0,pad2,0);
                tv.setTextColor(0xFF000000);
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(type);
                tv.setLayoutParams(layoutParams5);

                // setTextSize expects sp, so the pixel dimension is divided by density. Because
                // fontScale is pinned to 1, sp equals dp: a 48 px dimension on a density-3 screen
                // gives a text size of 16.
                float text_size = activity.getResources().getDimension(R.dimen.fab_margin)/ activity.getResources().getDisplayMetrics().density;
                tv.setTextSize(text_size);

                String body_tv = getResources().getString(R.string.app_down);
                tv.setText(body_tv);

                TextView tv2 = new TextView(this);

                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams6.gravity = Gravity.CENTER;
                layoutParams6.setMargins(0, 0, 0, 0);

                tv2.setTextColor(0xFF000000);
                tv2.setPadding(0,0,pad2,0);
                tv2.setTypeface(type,Typeface.BOLD);

                tv2.setGravity(Gravity.CENTER);
                tv2.setLayoutParams(layoutParams6);

                float text_size2 = activity.getResources().getDimension(R.dimen.default_margin)/ activity.getResources().getDisplayMetrics().density;
                tv2.setTextSize(text_size2);

                String curr_language = sp.getString("language","en");

                String body = app.app_name;
                if(curr_language.equals("es")){
                    body = app.app_name_es;
                }
                tv2.setText(body);

                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goto_googleplay(app.package_name,activity);
                    }
                });


                ll2.addView(tv);
                ll2.addView(tv2);

                ll.addView(ll2);
                // After a failed square ad the card goes in as the container's second child (index
                // 1); otherwise it is appended at the end.
                if(failed_square){
                    container.addView(ll,1);
                }else{
                    container.addView(ll);
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Log.d(tag,"Container for duhnn ad null");
        }
    }

    public static void goto_googleplay(String package_name, Activity activity){
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));

        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    /**
     * Builds a new list on every call, with entries in a fixed order. Each entry holds an English
     * name, a Spanish name, a store package id and a drawable name that showAdDuhnn resolves at
     * run time.
     */
    public static ArrayList<DuhnnApps> getDuhnnApps(){
        ArrayList<DuhnnApps> list_apps = new ArrayList<DuhnnApps>();

        DuhnnApps martial = new DuhnnApps("Martial Arts","Artes Marciales","com.renrenix.martialartscombat","app_martial");
        DuhnnApps memes = new DuhnnApps("Meme Collection","Memes","com.renrenix.memesfunny","app_memes");
        DuhnnApps app2 = new DuhnnApps("Drawing","Dibujo y pintura","com.renrenix.drawingpaintinglessons","app_draw");
        DuhnnApps app3 = new DuhnnApps("Percussion","Percusión","com.renrenix.percusionejercicios","app_percu");
        DuhnnApps app4 = new DuhnnApps("Yoga","Yoga y Meditación","com.renrenix.yogameditation","app_yoga");
        DuhnnApps app5 = new DuhnnApps("Spells & Magic","Hechizos y Magia","blessings.renrenix.com.blessings_bendiciones","app_bless");
        DuhnnApps app6 = new DuhnnApps("Wish","Deseos","renrenix.com.wishesanddesires","app_wish");
        DuhnnApps app7 = new DuhnnApps("Drums","Batería","com.renrenix.drumsdrummerslearn","app_drums");
        DuhnnApps wh40k = new DuhnnApps("Miniatures 40k","Miniaturas 40k","com.renrenix.warhammer40000","app_wh40k");
        DuhnnApps crochet = new DuhnnApps("Crochet","Crochet","com.renrenix.crochetknittingtejer","app_crochet");
        DuhnnApps chess = new DuhnnApps("Chess","Ajedrez","com.renrenix.chesslearnajedrez","app_chess");
        DuhnnApps battle = new DuhnnApps("Battle Arena","Battle Arena","com.renrenix.battlearena","app_battle");
        DuhnnApps kittens = new DuhnnApps("Kittens","Gatitos","com.renrenix.catskittensgatos","app_kittens");
        DuhnnApps candles = new DuhnnApps("Candles","Velitas","com.renrenix.candlesvelitas","app_candles");
        DuhnnApps origami = new DuhnnApps("Origami","Origami","com.renrenix.origamipapiroflexia","app_origami");
        DuhnnApps evader = new DuhnnApps("Queen Bee","Reina Abeja","com.renrenix.nubermaph","app_evader");
        DuhnnApps flamenco_baile = new DuhnnApps("Flamenco Dancing","Baile Flamenco","com.renrenix.flamencobaileycante","app_flam_baile");

        DuhnnApps philo = new DuhnnApps("Philosophy Lectures","Filosofía Lecciones","com.renrenix.philosphyfilosofia","app_philo");
        DuhnnApps math = new DuhnnApps("Math tutorials","Matemáticas - Lecciones","com.renrenix.learnmathtutorials","app_math2");
        DuhnnApps phys = new DuhnnApps("Physics Lectures","Física - Lecciones","com.renrenix.learnphysicstutorials","app_phys");
        DuhnnApps prog = new DuhnnApps("Programming","Programación","com.renrenix.programmingprogramacion","app_prog");
        DuhnnApps buda = new DuhnnApps("Buddhism","Budismo","com.renrenix.budismbudismo","app_buda");

        DuhnnApps words = new DuhnnApps("Words game","Palabras - Juego","renrenix.com.wordspalabras","app_words");
        DuhnnApps frames = new DuhnnApps("Picture Frames","Marcos para fotos","com.renrenix.framesmarcospicture","app_frames");
        DuhnnApps scroll = new DuhnnApps("Autoscroller","Autoscroller","renrenix.com.autoscrollerdocument","app_scroll");
        DuhnnApps chem = new DuhnnApps("Chemistry Lectures","Química Lecciones","com.renrenix.chemistryquimica","app_chem");
        DuhnnApps bio = new DuhnnApps("Biology","Biología","com.renrenix.biologybiologia","app_bio");
        DuhnnApps por = new DuhnnApps("Learn Portuguese","Aprender Português","com.renrenix.learnportuguese","app_por");
        DuhnnApps spa = new DuhnnApps("Learn Spanish","Aprender Español","com.renrenix.learnspanish","app_spa");

        list_apps.add(martial);
        list_apps.add(memes);
        list_apps.add(app2);
        list_apps.add(app3);
        list_apps.add(app4);
        list_apps.add(app5);
        list_apps.add(app6);
        list_apps.add(app7);

        list_apps.add(wh40k);
        list_apps.add(crochet);
        list_apps.add(chess);
        list_apps.add(battle);
        list_apps.add(kittens);
        list_apps.add(candles);
        list_apps.add(origami);
        list_apps.add(evader);
        list_apps.add(flamenco_baile);
        list_apps.add(philo);
        list_apps.add(math);
        list_apps.add(phys);
        list_apps.add(prog);
        list_apps.add(buda);
        list_apps.add(words);
        list_apps.add(frames);
        list_apps.add(scroll);
        list_apps.add(chem);
        list_apps.add(bio);
        list_apps.add(por);
        list_apps.add(spa);

        return list_apps;
    }

    /**
     * Shows the main banner unless ads are turned off. AdMob is tried only when its last failure
     * is more than 25 s old and the session has fewer than MAX_CLICKS clicks; otherwise the
     * Audience Network banner is used. After an AdMob failure at time t, a call at t+10 s goes
     * straight to load_banner_fb and a call at t+30 s tries AdMob again.
     */
    public void loadAdMain(Activity activity){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        if(!isAdFreeActive(activity)) {

            // Called from onCreate, onResume, onConfigurationChanged and activateAds, so the
            // throttle stops each of them from re-requesting a failing AdMob banner.
            long since_fail = Math.abs(sp.getLong("last_ad_fail", 0) - System.currentTimeMillis());
            if (since_fail > 25000 && getUserClicks(activity) < MAX_CLICKS) {
                if(adView==null){

                    AdRequest adRequest = new AdRequest.Builder().build();

                    adView = new AdView(activity);

                    adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
                    adView.setAdSize(getAdSize());
                    adView.loadAd(adRequest);
                    // The new banner stays hidden and detached until onAdLoaded adds it to
                    // ad_main, so an empty slot never takes up space.
                    adView.setVisibility(View.GONE);

                    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    adView.setAdListener( new AdListener(){

                        @Override
                        public void onAdOpened(){
                            super.onAdOpened();

                            // Opening the ad counts as a click; past the limit the banner is
                            // dropped, and loadAdMain then skips AdMob until getUserClicks resets
                            // the count.
                            MainActivity.addUserClick(activity);
                            if(getUserClicks(activity)>MAX_CLICKS){
                                destroyAd();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            try {
                                LinearLayout main_layout = (LinearLayout) activity.findViewById(R.id.ad_main);

                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params2.gravity = Gravity.CENTER;

                                main_layout.addView(adView, params2);

                                adView.setVisibility(View.VISIBLE);
                                adView.resume();
                                adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                // Whichever banner loads last is the one kept.
                                if(adViewFb!=null){
                                    destroyAdFb();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            sp.edit().putLong("last_ad_fail", System.currentTimeMillis()).commit();

                            // The failure time written just above makes later loadAdMain calls
                            // skip AdMob for the next 25 s.
                            destroyAd();
                            load_banner_fb();
                        }

                    } );

                }else{
                    // A banner that already exists is reused and shown again instead of being
                    // requested anew.
                    adView.setVisibility(View.VISIBLE);
                    adView.resume();
                    if(adViewFb!=null){
                        destroyAdFb();
                    }
                }
            }else {
                load_banner_fb();
            }
        }
    }

    /**
     * Adaptive banners take their width in dp: pixel width divided by density, truncated. For
     * example, 1080 px at density 2.75 is 392.7, so 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);

    }

    /**
     * Requires an initialized Audience Network SDK and a show_fb_ads2 value other than 0 (the
     * default is 1). It then also needs ads on, at most MAX_CLICKS session clicks and more than 35
     * s since the last banner failure. An existing banner is reshown; otherwise a new one is
     * requested.
     */
    public void load_banner_fb(){
        if (AudienceNetworkAds.isInitialized(activity)&&sp.getInt("show_fb_ads2",1)!=0) {
            if (!isAdFreeActive(activity)&&getUserClicks(activity)<=MAX_CLICKS) {
                // A failure at time t blocks new requests until t+35 s.
                boolean no_fails = Math.abs(sp.getLong("last_fb_banner_fail",0) - System.currentTimeMillis())>35000;

                if(no_fails) {
                    if (adViewFb == null) {
                        // Tablets get the 90 dp tall banner; other devices get the 50 dp one.
                        com.facebook.ads.AdSize fb_ad = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                        if (AdsDuhnn.isTablet(activity)) {
                            fb_ad = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                        }
                        adViewFb = new com.facebook.ads.AdView(activity, "YOUR_FB_BANNER_PLACEMENT_ID", fb_ad);

                        com.facebook.ads.AdListener listener_banner = new com.facebook.ads.AdListener() {

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Log.d(tag, "Error loading fb banner ad " + adError.getErrorMessage());
                                // The failure time written here feeds the 35 s wait checked above.
                                sp.edit().putLong("last_fb_banner_fail", System.currentTimeMillis()).commit();
                                destroyAdFb();
                            }

                            @Override
                            public void onAdLoaded(final Ad ad) {
                                // Ad loaded callback
                                Log.d(tag, "OK loading fb banner ad.");
                                try {
                                    LinearLayout main_layout = (LinearLayout) activity.findViewById(R.id.ad_main);

                                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params2.gravity = Gravity.CENTER;

                                    main_layout.addView(adViewFb, params2);

                                    adViewFb.setVisibility(View.VISIBLE);

                                    // Replaces any AdMob banner, keeping a single banner in
                                    // ad_main.
                                    if(adView!=null){
                                        destroyAd();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                                MainActivity.addUserClick(activity);

                                if (MainActivity.getUserClicks(activity) > MAX_CLICKS) {
                                    destroyAdFb();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };

                        // Request an ad
                        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(listener_banner).build());

                    } else {
                        // Makes the slot visible again in case it was hidden while the banner
                        // already existed.
                        activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                        adViewFb.setVisibility(View.VISIBLE);
                        if (adView != null) {
                            destroyAd();
                        }
                    }
                }

            }
        }else{
            Log.d(tag,"Error loading fb banner ad. Not initialized or disabled");
        }
    }

    /**
     * Errors from destroy are ignored, and the field is cleared in every case so the next
     * load_banner_fb builds a new banner.
     */
    public void destroyAdFb(){
        try {
            if (adViewFb != null) {
                adViewFb.setVisibility(View.GONE);
                adViewFb.destroy();
            }
        }catch (Exception e){
        }
        adViewFb=null;
    }

    /**
     * Clearing adView makes the next loadAdMain build and request a new AdMob banner instead of
     * reshowing this one.
     */
    public void destroyAd(){
        try {

            if (adView != null) {

                adView.setVisibility(View.GONE);

                adView.destroy();

            }
        }catch (Exception e){

        }
        adView=null;
    }

    public void destroyAd5(){
        try {
            if (adView5 != null) {
                adView5.setVisibility(View.GONE);
                adView5.destroy();
            }
        }catch (Exception e){

        }
        adView5=null;
    }

    /**
     * Switches to the list-of-lists view. Controls that only apply to a single list are hidden,
     * list_events gets a CustomAdapter over all goals, the header shows the lists title, both add
     * buttons open ask_goal, and curr_page becomes "lists" so the next back press closes the app.
     */
    public void show_goal_list(){
        ImageView send_icon = findViewById(R.id.send_icon);
        send_icon.setVisibility(View.GONE);
        findViewById(R.id.actions_container).setVisibility(View.GONE);
        this.findViewById(R.id.button_timer).setVisibility(View.GONE);
        this.findViewById(R.id.button_move).setVisibility(View.GONE);
        this.findViewById(R.id.button_export).setVisibility(View.GONE);
        this.findViewById(R.id.button_share).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_list).setVisibility(View.GONE);

        ArrayList<Goal> list_goals = dbHandler.getGoals();


        // With fewer than three lists an info panel with a rounded image is shown; with three or
        // more it is hidden.
        if(list_goals.size()<3) {
            findViewById(R.id.linear_info).setVisibility(View.VISIBLE);
            TextView tv_info = (TextView) findViewById(R.id.tv_info);
            tv_info.setTypeface(UtilMethods.getDefaultTypeface(activity));

            show_image_glide3((ImageView) findViewById(R.id.iv_img_info),R.drawable.share_4);
        }else{
            findViewById(R.id.linear_info).setVisibility(View.GONE);

        }

        ListView list_view = (ListView) findViewById(R.id.list_events);
        CustomAdapter adapter = new CustomAdapter(activity,list_goals, dbHandler);
        list_view.setAdapter(adapter);

        TextView body_toolbar = (TextView) findViewById(R.id.tv_day_blessing);
        body_toolbar.setText(getResources().getString(R.string.lists));
        // The empty listener replaces the rename listener that showCurrentGoal puts on the header,
        // so tapping the title does nothing in this view.
        body_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.button_add).setVisibility(View.VISIBLE);
        findViewById(R.id.button_add2).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_lists).setVisibility(View.GONE);

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ask_goal();
                }
        });

        findViewById(R.id.button_add2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask_goal();
            }
        });

        findViewById(R.id.button_settings).setVisibility(View.VISIBLE);
        sp.edit().putString("curr_page","lists").commit();

        if(sp.getBoolean("valid_country",false)&&findViewById(R.id.button_ads)!=null){
            findViewById(R.id.button_ads).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the list named by curr_goal. With no name it asks for a new list and hides the main
     * area. Otherwise it loads the Goal for curr_goal_id, fills the entries, wires the send
     * button, the back arrow and the rename tap, restarts the clock and sets curr_page to
     * "viewing_list".
     */
    public void showCurrentGoal(){
        check_timers();
        String goal_main = sp.getString("curr_goal","");
        findViewById(R.id.linear_info).setVisibility(View.GONE);

        findViewById(R.id.button_add2).setVisibility(View.GONE);
        findViewById(R.id.button_add).setVisibility(View.GONE);

        TextView day_blessing = (TextView)findViewById(R.id.tv_day_blessing);
        day_blessing.setText(goal_main);
        day_blessing.setShadowLayer(4, 1, 1, 0xFF000000);

        // An empty name means there is no list to show, so ask_goal takes over and the main area
        // stays hidden until a list exists.
        if(goal_main.length()==0){
            ask_goal();
            findViewById(R.id.main_container).setVisibility(View.GONE);
        }else{

            findViewById(R.id.main_container).setVisibility(View.VISIBLE);
            sp.edit().putString("curr_page","viewing_list").commit();

            findViewById(R.id.button_add).setVisibility(View.GONE);

            ImageView send_icon = findViewById(R.id.send_icon);
            send_icon.setVisibility(View.VISIBLE);
            findViewById(R.id.actions_container).setVisibility(View.VISIBLE);

            int selected_goal_id = sp.getInt("curr_goal_id", 1);
            goal = dbHandler.getGoal(selected_goal_id);

            updateList();

            EditText curr_progress_edittext = findViewById(R.id.curr_event);

            View layout_progress_bar = findViewById(R.id.layout_add_data);
            layout_progress_bar.setVisibility(View.VISIBLE);
            curr_progress_edittext.setVisibility(View.VISIBLE);

            // Closes the soft keyboard whenever the entry field loses focus, for example through
            // the keyboard button.
            curr_progress_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {
                      try {
                          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                          inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                      }catch (Exception e){
                      }
                    }
                }
            });
            send_icon.setVisibility(View.VISIBLE);
            send_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText text_edit = (EditText) findViewById(R.id.curr_event);
                    String text_save = text_edit.getText().toString();
                    // An empty field is saved as "-", so a tap with no text still records a
                    // time-stamped entry.
                    if (text_save.length() == 0) {
                        text_save = "-";
                    }

                    // The field goal is read when the tap happens, so the entry goes to the list
                    // open at that moment; change_curr_goal is false, so the view stays as it is
                    // and the entry is appended on screen.
                    save_shared(text_save, goal,"",false);
                    text_edit.setText("");
                    SharedPreferences.Editor editor = sp.edit();
                    // Clearing the frozen time lets the clock run live again for the next entry.
                    editor.putString("last_event_time", "").commit();

                    findViewById(R.id.button_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_timer).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_move).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_export).setVisibility(View.VISIBLE);

                }
            });

            ImageView back_arrow = findViewById(R.id.icon_lists);
            back_arrow.setVisibility(View.VISIBLE);
            back_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_goal_list();
                }
            });

            findViewById(R.id.tv_day_blessing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_dialog_edit_event();
                }
            });

            findViewById(R.id.main_container).requestFocus();

            this.findViewById(R.id.button_share).setVisibility(View.GONE);
            this.findViewById(R.id.button_move).setVisibility(View.VISIBLE);

            this.findViewById(R.id.button_export).setVisibility(View.VISIBLE);
            this.findViewById(R.id.button_list).setVisibility(View.VISIBLE);
            createTimer();
            check_timers();

            // The goal is read again and passed to updateCurrentGoal, which rewrites curr_goal and
            // curr_goal_id from the database row; if no row matches, the stored values stay as
            // they are.
            Goal goal_main2 = dbHandler.getGoal(sp.getInt("curr_goal_id", 0));
            if (goal_main2 != null) {
                updateCurrentGoal(goal_main2);
            }
        }
    }

    public void showToast(String word){
        Toast.makeText(activity, String.valueOf(word), Toast.LENGTH_LONG).show();
    }

    /**
     * Renames the open list. The field starts with curr_goal, and OK accepts a single character
     * where ask_goal needs two. The preference, the database row and the header change only when a
     * goal exists for curr_goal_id. The dialog is a local, so hideDialog does not close it.
     */
    public void show_dialog_edit_event(){
        final Dialog dialog2 = new Dialog(activity, R.style.FullHeightDialog);
        dialog2.setContentView(R.layout.custom_dialog_askgoal);
        dialog2.setCanceledOnTouchOutside(true);
        Typeface face = UtilMethods.getDefaultTypeface(activity);

        TextView title = (TextView) dialog2.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(face);

        title.setText(activity.getResources().getString(R.string.edit_event));
        check_color_title((TextView) dialog2.findViewById(R.id.dialogTitleSettings));

        final EditText body = (EditText) dialog2.findViewById(R.id.editTextBody);
        body.setTypeface(face);

        String curr_goal = String.valueOf(sp.getString("curr_goal", ""));
        body.setText(curr_goal);

        Button dialogRec = (Button) dialog2.findViewById(R.id.dialogButtonOK);
        dialogRec.setTypeface(face);
        check_button_color(dialogRec);

        dialogRec.setText(activity.getResources().getString(R.string.update_progress));

        dialogRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                //Get string
                String goal_string = String.valueOf(body.getText().toString());
                // Rejects only an empty name; any single character is accepted.
                if (goal_string.length() < 1) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.short_goal), Toast.LENGTH_LONG).show();
                } else {

                    // curr_goal is written only after the goal is found, so a missing row leaves
                    // the stored name unchanged.
                    Goal goal = dbHandler.getGoal(sp.getInt("curr_goal_id",1));
                    if(goal!=null){
                        sp.edit().putString("curr_goal", goal_string).commit();
                        goal.title=goal_string;
                        dbHandler.updateGoal(goal);
                        TextView day_blessing = (TextView)findViewById(R.id.tv_day_blessing);
                        day_blessing.setText(String.valueOf(goal.title));
                    }

                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v2.getWindowToken(), 0);
                    }catch (Exception e){

                    }
                    dialog2.dismiss();

                    findViewById(R.id.main_container).requestFocus();


                }
            }
        });
        body.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }catch (Exception e){

                    }
                }else{
                    // Keeps the soft keyboard open while the field has focus.
                    dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // The keyboard is hidden however the dialog closes.
        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(body.getWindowToken(), 0);
                }catch (Exception e){

                }

            }
        });

        ImageView iv_close = (ImageView) dialog2.findViewById(R.id.close_dialog);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog2.dismiss();
                }catch (Exception e){

                }
            }
        });

        //Simulate a tap on the field to open the keyboard
        new Handler().postDelayed(new Runnable() {
            // This runnable is posted before dialog2.show() and runs 200 ms later, after the
            // dialog is on screen; the DOWN and UP pair at (0,0) focuses the field the way a real
            // tap would.
            public void run() {
                body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);

        dialog2.show();


    }

    /**
     * Replaces the adapter with a new one read from the database for curr_goal_id (default 1), so
     * the list matches the stored entries after a switch of lists.
     */
    public void updateList(){
        ListView list_view = (ListView) findViewById(R.id.list_events);

        progressList = dbHandler.getProgress(sp.getInt("curr_goal_id",1));

        Log.d(tag,"Curr goal id: "+sp.getInt("curr_goal_id",1));

        Log.d(tag,"Size of list: "+progressList.size());

        CustomAdapterProgress adapter = new CustomAdapterProgress(activity,progressList,dbHandler);
        list_view.setAdapter(adapter);
        list_view.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one entry to the current progress adapter. When the list holds no adapter, or a
     * different type whose cast fails and is caught, a new adapter is built over progressList
     * instead.
     */
    public void addToList(Progress prog){
        ListView list_view = (ListView) findViewById(R.id.list_events);

        CustomAdapterProgress adapter = null;
        try {
            adapter = (CustomAdapterProgress) list_view.getAdapter();
        }catch (Exception e){

        }

        // The adapter is null here either when none is set or when the cast above failed.
        if(adapter==null){
            adapter = new CustomAdapterProgress(activity,progressList,dbHandler);
            list_view.setAdapter(adapter);
        }else{
            adapter.addToList(prog);
        }

    }

    /**
     * Creates a new list. With no current list the dialog cannot be cancelled by back or an
     * outside tap, so the user has to create one; otherwise an outside tap closes it.
     */
    public void ask_goal(){
        hideDialog();

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_askgoal);

        String curr_goal = String.valueOf(sp.getString("curr_goal", ""));

        // Closing is blocked only on first use, when no curr_goal is stored yet.
        if(curr_goal.length()==0){
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }else{
            dialog.setCanceledOnTouchOutside(true);

        }
        Typeface face = UtilMethods.getDefaultTypeface(activity);

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        title.setText(activity.getResources().getString(R.string.set_goal));
        title.setTypeface(face);
        check_color_title(title);

        body = (EditText) dialog.findViewById(R.id.editTextBody);
        body.setTypeface(face);


        Button dialogRec = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogRec.setTypeface(face);
        check_button_color((Button) dialog.findViewById(R.id.dialogButtonOK));

        dialogRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                //Get string
                String goal_string = String.valueOf(body.getText().toString());
                // Names shorter than two characters are refused with a toast and the dialog stays
                // open.
                if (goal_string.length() < 2) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.short_goal), Toast.LENGTH_LONG).show();
                } else {

                    sp.edit().putString("curr_goal", goal_string).commit();

                    Goal goal = new Goal();
                    goal.title=goal_string;
                    goal.progress=0;
                    // The permalink is the first 15 characters of a random UUID (8+1+4+1+1), used
                    // just below to find the new row.
                    goal.permalink = UUID.randomUUID().toString().substring(0, 15);
                    goal.active=sp.getInt("active_id_edit", 2);

                    dbHandler.addGoal(goal);

                    // The database assigns the id on insert, so the goal is read back by permalink
                    // to learn it before curr_goal_id is stored.
                    Goal goal_last = dbHandler.getGoal(goal.permalink);
                    int goal_id = goal_last._id;

                    sp.edit().putInt("curr_goal_id",goal_id).commit();
                    // active_id_edit is a rising counter: the new goal took its current value,
                    // starting at 2, and the counter moves to the next value, for example from 2
                    // to 3.
                    sp.edit().putInt("active_id_edit", sp.getInt("active_id_edit",2)+1).commit();
                    Log.d(tag,"Curr goal id: "+goal_id);

                    MainActivity.this.goal=goal_last;
                    // showCurrentGoal runs before dismiss. The dismiss listener then closes the
                    // keyboard.
                    showCurrentGoal();

                    dialog.dismiss();

                    findViewById(R.id.main_container).requestFocus();

                }
            }
        });

        body.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }catch (Exception e){

                    }

                }else{
                    // Keeps the soft keyboard visible while the name field has focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                }

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(body.getWindowToken(), 0);
                }catch (Exception e){

                }
            }
        });

        dialog.show();

        //Simulate a tap on the field to open the keyboard
        new Handler().postDelayed(new Runnable() {
            // Runs 200 ms after dialog.show(), by which time the field is laid out and can take
            // the synthetic tap that raises the keyboard.
            public void run() {
                body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    /**
     * Hands in an AdMob banner from elsewhere; loadAdMain then shows and resumes it instead of
     * building its own.
     */
    public void setAdView(AdView adView){
        this.adView=adView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returning false keeps the options menu from being displayed, so the inflated menu never
     * appears.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Frees every banner that exists, closes the database and cancels the clock timer; failures
     * while closing are ignored so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }

        if (adView4 != null) {
            adView4.destroy();
        }

        if (ad_top != null) {
            ad_top.destroy();
        }

        if (adViewFb != null) {
            adViewFb.destroy();
        }



        try {
            if(dbHandler!=null) {
                dbHandler.close();
            }
        }catch (Exception e){
        }

        if(timer!=null) {
            try {
                timer.cancel();
            }catch (Exception e){}
        }
        super.onDestroy();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Pauses the banners and stops the clock. screen_out is set before the timer is cancelled so
     * no new timer is chained from onFinish.
     */
    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        if (adView4 != null) {
            adView4.pause();
        }

        if (ad_top != null) {
            ad_top.pause();
        }

        // Read by the timer's onFinish to decide whether to start the next timer.
        screen_out=true;
        if(timer!=null) {
            try {
                timer.cancel();
            }catch (Exception e){}
        }

        super.onPause();

    }


    /**
     * Reverses onPause by resuming the banners, clearing screen_out and restarting the clock, then
     * re-runs the ad SDK setup and the banner load.
     */
    @Override
    protected void onResume() {
        activity=this;

        if (adView != null) {
            adView.resume();
        }

        if (adView4 != null) {
            adView4.resume();
        }

        if (ad_top != null) {
            ad_top.resume();
        }

        screen_out=false;
        createTimer();

        // An empty field means no entry is in progress, so any frozen time is dropped and the
        // clock shows the live time again.
        try {
            EditText curr_progress_edittext = (EditText) findViewById(R.id.curr_event);
            if (curr_progress_edittext != null) {
                if (curr_progress_edittext.getText().toString().length() == 0) {
                    sp.edit().putString("last_event_time", "").commit();
                }
            }
        }catch (Exception e){}


        // initialize_admob also requests an interstitial once AdMob finishes initializing, if none
        // is held.
        initialize_admob(activity);
        loadAdMain(activity);

        super.onResume();

    }


    /**
     * Ads count as off when either the wachuplin or the wetrislo preference equals 1027. removeAds
     * writes 1027 to wachuplin and activateAds writes 0, which turns ads back on unless wetrislo
     * still holds 1027.
     */
    public static boolean isAdFreeActive(Activity activity){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if(sp.getInt("wachuplin",0)==1027||sp.getInt("wetrislo",0)==1027){
            return true;

        }else{
            return false;
        }
    }
    /**
     * Loads an AdMob interstitial unless ads are off or the last interstitial load failure is
     * under 25 s old. A loaded ad is stored with callbacks that clear it once shown or after a
     * failed show. A failed load records its time and starts Unity and Audience Network loads as
     * fallbacks.
     */
    public void create_inters(){
        try {

            if(isAdFreeActive(activity)){
                return;
            }

            // After a failure at time t, calls before t+25 s do nothing, and show_inters uses the
            // same 25 s window to pick a fallback network.
            long since_fail = Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis());
            if (since_fail > 25000) {

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
                        adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                // Both callbacks null the field, because an interstitial can be
                                // shown only once; show_inters then loads the next one.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        super.onAdShowedFullScreenContent();
                                        mInterstitialAd = null;

                                    }
                                });
                            }

                            // adsense_inter_failed is set here, while the 25 s window depends on
                            // the failure time written next.
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                mInterstitialAd = null;
                                sp.edit().putBoolean("adsense_inter_failed", true).commit();
                                sp.edit().putLong("last_adsense_inter_fail", System.currentTimeMillis()).commit();
                                MainActivity.load_unity_inters(activity);
                                AdsDuhnn ads = new AdsDuhnn();
                                ads.load_inters_fb(activity);
                            }
                        });
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }
    /**
     * Decides whether an interstitial plays now. Nothing happens when ads are off or during the
     * launch grace period. After that, an ad plays only once more than inters_interval (default
     * 300,000 ms, 5 min) has passed since inter_shown: with the default, an ad shown 4 min ago
     * blocks this one and one shown 6 min ago does not.
     */
    public void show_inters() {

        if(isAdFreeActive(activity)){
            return;
        }

        if(mInterstitialAd==null){
            create_inters();
        }

        // With the default first_inter of TIME_FIRST_INT (90 s), no interstitial appears in the
        // first 90 s after onCreate.
        if(Math.abs(sp.getLong("app_opened",0)-System.currentTimeMillis())<sp.getLong("first_inter",TIME_FIRST_INT)){
            return;
        }

        // inter_shown is written by the AdMob and Unity show callbacks, so the interval counts
        // from the last ad that actually played.
        long since_shown = Math.abs(sp.getLong("inter_shown",0) - System.currentTimeMillis());
        if (since_shown>sp.getLong("inters_interval",300000)) {

            com.facebook.ads.InterstitialAd inters_fb = getIntersFb();
            // An Audience Network interstitial is used only when it has loaded and show_fb_ads2
            // equals exactly 1, a stricter test than load_banner_fb's non-zero check.
            boolean load_fb = inters_fb!=null&&inters_fb.isAdLoaded()&&sp.getInt("show_fb_ads2",1)==1;

            long since_fail = Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis());
            // Within 25 s of an AdMob failure the AdMob path is skipped: Audience Network plays if
            // ready, otherwise Unity, which only starts a load when it has no ad.
            if (since_fail<25000) {
                if(load_fb) {
                    AdsDuhnn ads = new AdsDuhnn();
                    ads.show_inters_fb(activity);
                }else{
                    show_inters_unity(activity);
                }
            }else{

                // With no AdMob ad held, a load is started for next time and this turn falls back
                // to Audience Network or Unity; a held ad is shown directly.
                try {
                    if (mInterstitialAd == null) {
                        create_inters();

                        if(load_fb) {
                            AdsDuhnn ads = new AdsDuhnn();
                            ads.show_inters_fb(activity);
                        }else{
                            show_inters_unity(activity);
                        }
                    } else {
                        mInterstitialAd.show(activity);

                    }
                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Holder for an Audience Network interstitial handed in from outside; show_inters reads it
     * through getIntersFb.
     */
    public void setIntersFb(com.facebook.ads.InterstitialAd inters){
        interstitialAd=inters;
    }

    public com.facebook.ads.InterstitialAd getIntersFb(){
        return interstitialAd;
    }

    /**
     * Null until setIntersFb is called; show_inters treats null as not loaded.
     */
    com.facebook.ads.InterstitialAd interstitialAd = null;

    /**
     * Consumes a completed purchase so the product can be bought again, then, once the store
     * confirms, starts a CheckValidToken task for each product in it. Purchases in any state other
     * than PURCHASED, such as pending ones, are left alone.
     */
    public void consume_purchase(Purchase purchase){
        try {
            if (purchase != null) {

                // Only completed purchases may be consumed.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    String pToken = purchase.getPurchaseToken();
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {

                        @Override
                        public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // AsyncTask.execute must be called on the main thread, so the
                                // token checks are posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> skuList = purchase.getProducts();
                                        for (String skul : skuList) {

                                            new AsynkTasks.CheckValidToken(activity, purchase.getPurchaseToken(), skul).execute();

                                        }
                                    }
                                });
                            }
                        }
                    };
                    mBillingClient.consumeAsync(consumeParams, listener);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the ad-free value, drops both banners, closes the remove-ads dialog when it is the
     * open page, and hides the remove-ads button.
     */
    public void removeAds(){
        try {
            sp.edit().putInt("wachuplin", 1027).commit();
            destroyAd();
            destroyAdFb();
            // curr_page holds "dialog_donate" only while showDialogRemoveAds' dialog is the open
            // page.
            if(sp.getString("curr_page","")=="dialog_donate"){
                hideDialog();
            }
            ((ImageView) this.findViewById(R.id.button_ads)).setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the ad-free value to 0 and requests a banner again straight away.
     */
    public void activateAds(){
        try {
            sp.edit().putInt("wachuplin", 0).commit();
            loadAdMain(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void create_billing_client(){

        try {
            // Builds the client with the purchase listener, then connects. Play Billing requires
            // enablePendingPurchases before build. Once setup reports OK, the price query, the
            // pending-purchase check and the purchase-history check run in that order.
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {

                        @Override
                        public void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            Log.d(tag, "Purchases updated");

                            try {
                                // New purchases of the ad-free product in PURCHASED state are
                                // passed with their token to CheckValidTokenNoAction; other skus
                                // in the update are ignored.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchases != null) {
                                    for (Purchase purchase : purchases) {

                                        Log.d(tag, "User purchased item " + purchase.getSkus());

                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            for (String sku : purchase.getSkus()) {
                                                if(sku.contains(sku_free)) {
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), sku, purchase).execute();
                                                }
                                            }
                                        }
                                    }
                                }

                                if(activity.findViewById(R.id.button_ads)!=null){
                                    if(sp.getBoolean("valid_country",false)) {
                                        activity.findViewById(R.id.button_ads).setVisibility(View.GONE);
                                    }else{
                                        activity.findViewById(R.id.button_ads).setVisibility(View.VISIBLE);
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).enablePendingPurchases().build();

        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // Connecting is asynchronous; none of the queries may run before
            // onBillingSetupFinished reports OK.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult) {

                    // Any setup result other than OK skips all three queries, and nothing here
                    // retries the setup.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Log.d(tag, "Billing Client ready to purchase");
                        billing_request_items();
                        check_pending_items();
                        check_old_purchases();
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; the client field keeps the disconnected
                    // instance.
                    Log.d(tag, "Billing disconnected");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks purchases the store still lists as owned, passing each completed product to
     * CheckValidTokenNoAction. With no client it builds one, whose successful setup calls this
     * method again.
     */
    public void check_pending_items(){
        try {
            // The null branch only builds the client; the query itself comes through the setup
            // callback.
            if(mBillingClient==null){
                create_billing_client();
            }else {
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull List<Purchase> purchases) {
                                for (Purchase purchase : purchases) {

                                    if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){

                                        List<String> skuList = purchase.getProducts();

                                        for (String skul : skuList) {
                                            Log.d(tag, "Checking pending purchases");
                                            new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), skul, purchase).execute();
                                        }
                                    }
                                }
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the purchase history at most once per TIME_CHECK_PURCH. Each record whose sku contains
     * sku_free and has a non-empty token is checked with checkPToken while ads are on, or with
     * checkPToken3 when ads are already off.
     */
    public void check_old_purchases(){
        try {
            // The gap is measured from last_purchase_check, which is 0 until the first run, so the
            // first call always queries.
            if (Math.abs(sp.getLong("last_purchase_check", 0) - System.currentTimeMillis()) > TIME_CHECK_PURCH) {
                ((MainActivity) activity).mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesHistoryList) {


                                try {
                                    if (purchasesHistoryList != null) {
                                        for (PurchaseHistoryRecord purchase : purchasesHistoryList) {

                                            for (String sku : purchase.getSkus()) {
                                                if (sku.contains(sku_free)) {
                                                    String pPurchase = purchase.getPurchaseToken();
                                                    // Records with an empty token are skipped.
                                                    if (pPurchase.length() > 0) {

                                                        // Which check runs depends on whether ads are
                                                        // currently off.
                                                        if (!isAdFreeActive(activity)) {
                                                            new AsynkTasks.checkPToken(activity, pPurchase, sku).execute();
                                                        } else {
                                                            new AsynkTasks.checkPToken3(activity, pPurchase, sku).execute();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The check time is stored even when the history list is null,
                                    // so the next query waits a full interval either way.
                                    sp.edit().putLong("last_purchase_check", System.currentTimeMillis()).commit();

                                }catch (Exception c){
                                    c.printStackTrace();
                                }


                            }
                        }
                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the store for the details and price of the ad-free product; with no client it builds
     * one first, and that client's setup calls this method again.
     */
    public void billing_request_items(){
        try {
            if(mBillingClient==null){
                create_billing_client();
            }else {

                //INAPP ITEMS
                List<String> skuList_act = new ArrayList<> ();
                skuList_act.add(sku_free);
                SkuDetailsParams.Builder params_act = SkuDetailsParams.newBuilder();
                params_act.setSkusList(skuList_act).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params_act.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull com.android.billingclient.api.BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        try {

                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            // Only an exact id match with a non-empty price is
                                            // stored, so the dialog keeps its initial price text
                                            // when the store returns nothing usable.
                                            if (price.length() > 0 && sku_free.equals(sku)) {
                                                freeSkuDetails = skuDetails;
                                                price_free=price;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the tracked dialog and clears the field, then sets curr_page to empty. Because
     * execute_onback closes the app only on "lists", a back press after this returns to the list
     * of lists.
     */
    public void hideDialog(){
        // Focus moves to the main container first, so no text field keeps focus after the dialog
        // closes.
        findViewById(R.id.main_container).requestFocus();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;

            }
        }catch (Exception e) {

        }

        // Cleared even when no dialog was showing.
        sp.edit().putString("curr_page","").commit();
    }

    /**
     * With ads already off, only a thank-you toast appears. Otherwise a dialog shows the price and
     * a buy button that launches the Play purchase flow; the result arrives in onPurchasesUpdated.
     */
    public void showDialogRemoveAds(){

        if (isAdFreeActive(activity)) {
            showCustomToast(getResources().getString(R.string.grats_purchase));
        }else {

            dialog = new Dialog(activity, R.style.FullHeightDialog);
            dialog.setContentView(R.layout.dialog_ad_free);
            dialog.setCanceledOnTouchOutside(true);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            Typeface face = UtilMethods.getDefaultTypeface(activity);

            TextView title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
            title.setTypeface(face);
            check_color_title((TextView) dialog.findViewById(R.id.dialogTitleSettings));

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.close_dialog);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            ((TextView)dialog.findViewById(R.id.days_2)).setTypeface(face);
            ((TextView)dialog.findViewById(R.id.desc_2)).setTypeface(face);
            ((TextView)dialog.findViewById(R.id.price_2)).setTypeface(face);
            ((TextView)dialog.findViewById(R.id.info_ads)).setTypeface(face);

            if(price_free.length()>0) {
                ((TextView)dialog.findViewById(R.id.price_2)).setText(String.valueOf(price_free));
            }

            check_button_color2(dialog.findViewById(R.id.donate_2));

            dialog.findViewById(R.id.donate_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isAdFreeActive(activity)){
                        showCustomToast(getResources().getString(R.string.grats_purchase));

                    }else {
                        // Without product details the flow cannot start; rebuilding the client
                        // makes its setup fetch them again for the next tap.
                        if (freeSkuDetails == null) {
                            Toast.makeText(activity, getResources().getString(R.string.error_show_purchase), Toast.LENGTH_LONG).show();
                            create_billing_client();
                        } else {
                            if (sp.getInt("wachuplin", 0) == 1027) {
                                showCustomToast(getResources().getString(R.string.ads_freed));
                            } else {
                                // launchBillingFlow returns after opening the store sheet; the
                                // purchase outcome arrives in onPurchasesUpdated.
                                BillingFlowParams flowParams1 = BillingFlowParams.newBuilder()
                                        .setSkuDetails(freeSkuDetails)
                                        .build();
                                com.android.billingclient.api.BillingResult responseCode1 = mBillingClient.launchBillingFlow(activity, flowParams1);

                                int subResponseCode = responseCode1.getResponseCode();

                            }
                        }
                    }
                }
            });

            // The page under the dialog is saved in on_dismiss unless it is itself a dialog page,
            // so opening one dialog over another does not overwrite it.
            if(!sp.getString("curr_page","").contains("dialog_")){
                sp.edit().putString("on_dismiss",sp.getString("curr_page","")).commit();
            }
            sp.edit().putString("curr_page","dialog_donate").commit();

            dialog.show();

        }

    }

    /**
     * Maps selected_color to a title colour: 2 is green, 3 red, 4 white, and 1 or any other value
     * yellow. A black glow is added so the text stays readable on the backgrounds.
     */
    public void check_color_title(TextView title){
        int curr_color = getResources().getColor(R.color.yellow);
        int selected_color = sp.getInt("selected_color",4);
        if(selected_color==2){
            curr_color = getResources().getColor(R.color.green);

        }else if(selected_color==3){
            curr_color = getResources().getColor(R.color.red);

        }else if(selected_color==4){
            curr_color = getResources().getColor(R.color.white);
        }
        title.setTextColor(curr_color);
        title.setShadowLayer(3, 0, 0, 0xFF000000);
    }

    /**
     * Tints an ImageView with the same colour mapping as check_color_title, multiplied into the
     * image.
     */
    public void check_color_iv(ImageView title){
        int curr_color = getResources().getColor(R.color.yellow);
        int selected_color = sp.getInt("selected_color",4);
        if(selected_color==2){
            curr_color = getResources().getColor(R.color.green);

        }else if(selected_color==3){
            curr_color = getResources().getColor(R.color.red);

        }else if(selected_color==4){
            curr_color = getResources().getColor(R.color.white);
        }
        title.setColorFilter(curr_color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Repaints the toolbar buttons in the stored colour; it runs in onCreate and again after a
     * colour is picked in settings.
     */
    public void check_main_buttons(){
        check_button_color2(this.findViewById(R.id.button_ads));
        check_button_color2(this.findViewById(R.id.button_settings));
        check_button_color2(this.findViewById(R.id.button_add2));
        check_button_color2(this.findViewById(R.id.button_share));
        check_button_color2(this.findViewById(R.id.button_list));
        check_button_color2(this.findViewById(R.id.button_keyboard));
        check_button_color2(this.findViewById(R.id.button_timer));
        check_button_color2(this.findViewById(R.id.button_move));
        check_button_color2(this.findViewById(R.id.button_export));
        check_button_color2(this.findViewById(R.id.button_timer));
        check_button_color2(this.findViewById(R.id.button_info));

    }

    /**
     * Uses the same mapping for button backgrounds. For colours 2 to 4 the text is set to black
     * with a white shadow; colour 1 or an unknown value gets the yellow background and leaves the
     * text colours as they are.
     */
    public void check_button_color(Button db){
        int selected_color = sp.getInt("selected_color",4);
        Drawable d = getResources().getDrawable(R.drawable.custom_btn_yellow);
        if(selected_color==2){
            d = getResources().getDrawable(R.drawable.custom_btn_green);
            db.setTextColor(getResources().getColor(R.color.black));
            db.setShadowLayer(2, 1, 1, 0xFFFFFFFF);

        }else if(selected_color==3){
            d = getResources().getDrawable(R.drawable.custom_btn_red);
            db.setTextColor(getResources().getColor(R.color.black));
            db.setShadowLayer(2, 1, 1, 0xFFFFFFFF);


        }else if(selected_color==4){
            d = getResources().getDrawable(R.drawable.custom_btn_white);
            db.setTextColor(getResources().getColor(R.color.black));
            db.setShadowLayer(2, 1, 1, 0xFFFFFFFF);
        }
        db.setBackground(d);
    }
    /**
     * Background-only version of check_button_color, for views that have no text.
     */
    public void check_button_color2(View db){
        int selected_color = sp.getInt("selected_color",4);
        Drawable d = getResources().getDrawable(R.drawable.custom_btn_yellow);
        if(selected_color==2){
            d = getResources().getDrawable(R.drawable.custom_btn_green);

        }else if(selected_color==3){
            d = getResources().getDrawable(R.drawable.custom_btn_red);


        }else if(selected_color==4){
            d = getResources().getDrawable(R.drawable.custom_btn_white);
        }
        db.setBackground(d);
    }

    /**
     * Builds the settings dialog: five background choices, four colour choices and a switch that
     * decides whether the last list opens at startup. Choosing a background or a colour closes the
     * dialog and applies the change at once. The choice views are found by id names built at run
     * time, so the layout must contain bg_1 to bg_5 and color_1 to color_4.
     */
    public void showDialogSettings()
    {

        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_settings);
        dialog.setCanceledOnTouchOutside(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        Typeface type = UtilMethods.getDefaultTypeface(activity);

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(type);
        ((TextView) dialog.findViewById(R.id.bg_settings)).setTypeface(type);
        ((TextView) dialog.findViewById(R.id.bg_settings2)).setTypeface(type);

        check_color_title(((TextView) dialog.findViewById(R.id.bg_settings2)));
        check_color_title(((TextView) dialog.findViewById(R.id.bg_settings)));

        ImageView iv_close = (ImageView) dialog.findViewById(R.id.close_dialog);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // The loop runs for i = 1 to 5, and each listener keeps its own final_i, so bg_3 stores 3.
        for(int i=1; i<6; i++){
            final int final_i=i;
            dialog.findViewById(getResources().getIdentifier("bg_"+i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("selected_bg", final_i).commit();
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    check_curr_bg();
                }
            });
        }
        // The loop runs for i = 1 to 4, matching the four values check_color_title knows.
        for(int i=1; i<5; i++){
            final int final_i=i;
            dialog.findViewById(getResources().getIdentifier("color_"+i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("selected_color", final_i).commit();
                    if(dialog!=null){
                        dialog.dismiss();
                    }

                    // Setting the list's own adapter again makes the list rebuild its rows, which
                    // picks up the new colour.
                    check_main_buttons();
                    ((ListView) findViewById(R.id.list_events)).setAdapter(((ListView) findViewById(R.id.list_events)).getAdapter());
                }
            });
        }

        ((TextView) dialog.findViewById(R.id.tv_startup_list)).setTypeface(type);
        // The switch defaults to on; check_curr_list reads it to choose between reopening the last
        // list and showing all lists.
        dialog.findViewById(R.id.icon_startup_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp.getBoolean("last_list_open",true)){
                    sp.edit().putBoolean("last_list_open", false).commit();
                    ((ImageView) dialog.findViewById(R.id.icon_startup_list)).setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
                }else{
                    sp.edit().putBoolean("last_list_open", true).commit();
                    ((ImageView) dialog.findViewById(R.id.icon_startup_list)).setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
                }
            }
        });

        if(sp.getBoolean("last_list_open",true)){
            ((ImageView) dialog.findViewById(R.id.icon_startup_list)).setImageDrawable(getResources().getDrawable(R.drawable.btn_on));
        }else{
            ((ImageView) dialog.findViewById(R.id.icon_startup_list)).setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
        }

        sp.edit().putString("curr_page","dialog_settings").commit();
        dialog.show();
    }

    /**
     * Sets the background drawable named "bg" plus the stored number, which defaults to 1: a
     * stored 3 loads bg3.
     */
    public void check_curr_bg(){
        int bg = sp.getInt("selected_bg",1);
        int imageResource = getResources().getIdentifier("bg"+bg, "drawable", getPackageName());
        findViewById(R.id.relLayoutMain).setBackground(getResources().getDrawable(imageResource));
    }

    /**
     * Closes the app when curr_page is "lists", or missing, since "lists" is the default; any
     * other value, including the empty string hideDialog writes, returns to the list of lists.
     */
    public void execute_onback(){
        if(sp.getString("curr_page","lists").equals("lists")){
            finish();
        }else {
            show_goal_list();
        }
    }

    /**
     * Shows a toast built from the custom toast layout at the top of the screen.
     */
    public void showCustomToast(String word) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textToast);
        text.setText(word);
        text.setTypeface(UtilMethods.getDefaultTypeface(activity));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Re-pins the font scale for the new configuration, then reloads the banner, whose adaptive
     * size depends on the screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        adjustFontScale(newConfig);
        super.onConfigurationChanged(newConfig);

        loadAdMain(activity);

    }

    /**
     * Runs the clock. A CountDownTimer of 3,200,000 ms (53 min 20 s) ticks every 1000 ms and
     * updates curr_time on each tick. onFinish updates the text once more and starts a new timer
     * unless the screen is out, so while in the foreground the clock never stops.
     */
    public void createTimer(){

        try {
            if(timer!=null){
                timer.cancel();
            }
        }catch (Exception e){
        }

        // Any previous timer was cancelled just above, so only one timer updates the clock at a
        // time.
        timer = new CountDownTimer(3200000, 1000) {
            // The clock view is looked up once, when the timer is created, and reused on every
            // tick.
            TextView curr_time = (TextView)findViewById(R.id.curr_time);

            public void onTick(long millisUntilFinished) {


                updateTime(curr_time);
            }

            // The final update is posted with a 1 ms delay to the main looper rather than done
            // inline.
            public void onFinish() {

                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TextView curr_time = (TextView)findViewById(R.id.curr_time);
                            updateTime(curr_time);
                            curr_time.invalidate();

                        }
                    }, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d(tag, "Created new timer");
                try {
                    // The chain ends here once onPause has set screen_out, and onResume starts it
                    // again.
                    if(!screen_out){
                        createTimer();
                    }
                }catch (Exception e){

                }
            }
        }.start();
    }

    public void updateTime(TextView curr_time){

        String time = getDateTime();
        curr_time.setText(time);

    }

    /**
     * Returns the text for the clock and the time stamp for new entries, in the format "
     * yyyy/MM/dd \nHH:mm:ss", which has a leading space and a space plus newline before the time.
     * While the field is empty the live time is returned. The first call that sees text freezes
     * that time into last_event_time, so an entry started at 10:15:00 and sent at 10:17:30 records
     * 10:15:00.
     */
    public String getDateTime(){

        String last_read_time = sp.getString("last_event_time","");
        String text_edit = ( (EditText) findViewById(R.id.curr_event)).getText().toString();

        // The keyboard-dismiss button is visible only while the entry field has focus; this runs
        // every second through the timer.
        if(findViewById(R.id.curr_event).hasFocus()) {
            findViewById(R.id.button_keyboard).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.button_keyboard).setVisibility(View.GONE);

        }
        // No time is frozen yet, so the current time is used and frozen only if typing has
        // started.
        if(last_read_time.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(" yyyy/MM/dd \nHH:mm:ss");
            Date date = new Date();
            // Text in the field means an entry is being written, so its start time is kept.
            if (text_edit.length() > 0) {
                sp.edit().putString("last_event_time", dateFormat.format(date)).commit();
                Log.d(tag, "Started to write. Date should stop");
            } else {
                sp.edit().putString("last_event_time", "").commit();
            }
            return dateFormat.format(date);
        }else{
            // Clearing the field releases the frozen time, so on the next tick the clock goes back
            // to the live time.
            if(text_edit.length()==0){
                sp.edit().putString("last_event_time", "").commit();
            }
            return last_read_time;
        }
    }

    /**
     * Loads custom_anim, sets an 800 ms duration, keeps the final frame after it ends and plays it
     * backwards through a reversed accelerate curve.
     */
    public void animateProgress(){

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.custom_anim);
        animation.setDuration(800);
        animation.setFillAfter(true);
        ReverseInterpolator revInterpolator = new ReverseInterpolator(
                new AccelerateInterpolator());
        animation.setInterpolator(revInterpolator);

    }

    /**
     * Turns another interpolator's curve around: the output is 1 − f(t), so the animation runs
     * from its end state back to its start.
     */
    class ReverseInterpolator implements Interpolator {
        private final Interpolator delegate;

        public ReverseInterpolator(Interpolator delegate) {
            this.delegate = delegate;
        }

        public ReverseInterpolator() {
            this(new LinearInterpolator());
        }

        /**
         * With AccelerateInterpolator, f(t) = t², so t = 0.5 gives 1 − 0.25 = 0.75. The
         * no-argument constructor uses a linear curve, which gives 1 − t.
         */
        @Override
        public float getInterpolation(float input) {
            return 1 - delegate.getInterpolation(input);
        }
    }

    /**
     * Opens a list chosen from elsewhere. An interstitial may play first, the single-list toolbar
     * buttons are shown, and the goal is stored as current before showCurrentGoal, which reads
     * curr_goal and curr_goal_id.
     */
    public void setCurrentGoal(Goal goal){
        show_inters();

        findViewById(R.id.button_add).setVisibility(View.GONE);
        findViewById(R.id.button_add2).setVisibility(View.GONE);
        findViewById(R.id.button_settings).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_timer).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_move).setVisibility(View.VISIBLE);

        updateCurrentGoal(goal);
        showCurrentGoal();
    }

    /**
     * Writes the goal's title and id to curr_goal and curr_goal_id and keeps it in the goal field,
     * so the stored values and the field point to the same list.
     */
    public void updateCurrentGoal(Goal goal){
        sp.edit().putString("curr_goal",goal.title).commit();

        sp.edit().putInt("curr_goal_id",goal._id).commit();
        Log.d(tag,"Curr goal is: "+goal.describe());
        this.goal = goal;
    }



    /**
     * When the deleted list was the current one, the first goal from getGoals becomes current. At
     * least one goal must remain, since element 0 is taken.
     */
    public void deletedGoal(Goal goal){

        if(sp.getInt("curr_goal_id",1)==goal._id){
            ArrayList<Goal> goals = dbHandler.getGoals();
            updateCurrentGoal(goals.get(0));
        }

    }

    /**
     * Returns the session click count and resets it to 0 when the last click is more than 250,000
     * ms (4 min 10 s) old: clicks ending at time t still count at t+200 s and are reset at t+300
     * s.
     */
    public static int getUserClicks(Activity activity){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        //Last click was a while ago. Resetting session clicks.
        if(Math.abs(System.currentTimeMillis()-sp.getLong("lastClick",0))>250000){
            sp.edit().putInt("currentClicks",0).commit();
        }
        return sp.getInt("currentClicks",0);
    }

    /**
     * Increments the count and stamps lastClick, which restarts the 250 s window in getUserClicks.
     */
    public static void addUserClick(Activity activity){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        int current_clicks = sp.getInt("currentClicks",0);
        current_clicks++;

        sp.edit().putInt("currentClicks",current_clicks).commit();
        sp.edit().putLong("lastClick",System.currentTimeMillis()).commit();
    }

    /**
     * AsyncTask that holds a ProgressBar; its background step returns the outer step value, and
     * its post-execute step does nothing.
     */
    public class StayFocus2 extends AsyncTask<String, Integer, Integer> {

        String message="";
        ProgressBar p_bar;

        public StayFocus2(ProgressBar p_bar){
            this.p_bar=p_bar;
        }

        @Override
        protected Integer doInBackground(String... t_text) {

                return step;
        }

        @Override
        protected void onPostExecute(Integer final_step) {

        }
    }

    /**
     * Handles an ACTION_SEND intent that has a MIME type by showing the list of lists, and, for
     * text/plain, passing the text to handleSendText. Any other launch clears last_parse_vid and
     * opens the startup list through check_curr_list.
     */
    public void checkIntentShare(){
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // A share with a type other than text/plain only shows the list of lists.
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            show_goal_list();

            if ("text/plain".equals(type)) {

                Log.d(tag,"Received intent share: "+intent.getStringExtra(Intent.EXTRA_TEXT));
                handleSendText(intent); // Handle text being sent
            }
        } else {
            // last_parse_vid is reset only on a normal launch.
            sp.edit().putString("last_parse_vid","").commit();

            check_curr_list();
        }


    }

    /**
     * On first use, ask_goal is opened and then replaced by the info dialog; closing the info
     * dialog reopens ask_goal. Otherwise appOpened is set, and the startup switch decides between
     * CreateLoadingTask and the list of lists.
     */
    public void check_curr_list(){

        //Check if there is a goal to load
        if(sp.getString("curr_goal","").length()==0){
            ask_goal();
            findViewById(R.id.main_container).setVisibility(View.GONE);
            showDialogInfo();
        }else{
            sp.edit().putBoolean("appOpened",true).commit();


            // The switch defaults to on, so by default CreateLoadingTask runs.
            if(sp.getBoolean("last_list_open",true)){
                AsynkTasks.CreateLoadingTask createLoadingTask = new AsynkTasks.CreateLoadingTask(this);
                createLoadingTask.execute();
            }else{
                show_goal_list();
            }
        }
    }

    /**
     * Adds shared text to a list. With more than one list, the text is saved under shared_text and
     * a chooser over all goals is shown. With exactly one list it is saved there and that list is
     * opened. With no lists nothing happens.
     */
    public void select_list(String shared_text){
        ArrayList<Goal> list = dbHandler.getGoals();
        // The chooser dialog is a local, so hideDialog does not close it.
        if(list.size()>1){

            sp.edit().putString("shared_text",shared_text).commit();
            final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
            dialog.setContentView(R.layout.dialog_choose_list);
            dialog.setCanceledOnTouchOutside(true);

            Typeface type = UtilMethods.getDefaultTypeface(activity);

            TextView title = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
            title.setTypeface(type);
            check_color_title(title);

            ListView list_view = (ListView) dialog.findViewById(R.id.list_choose);
            CustomAdapterGoals adapter = new CustomAdapterGoals(activity,list,dialog);
            list_view.setAdapter(adapter);

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.close_dialog);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){

                    }
                }
            });
            dialog.show();

        }else if(list.size()==1){
            // change_curr_goal is true, so after saving, the app switches to this list.
            save_shared(shared_text,list.get(0),"",true);
        }
    }

    /**
     * Stores a new entry. The text becomes "-" when empty, and title_main is set only when
     * non-empty. The goal id comes from the given goal or, when it is null, from curr_goal_id. The
     * time stamp is split into date and hour parts and parsed into year, month and day before the
     * row is added.
     */
    public void save_shared(String text_save, Goal goal, String title_main, boolean change_curr_goal){
        if (text_save.length() == 0) {
            text_save = "-";
        }

        Progress prog_new = new Progress();

        prog_new.title=text_save;

        if(title_main.length()>0){
            prog_new.title_main=title_main;
        }

        if(goal==null){
            prog_new.goal_id = sp.getInt("curr_goal_id", 1);
        }else{
            prog_new.goal_id = goal._id;
        }

        // The permalink is five UUID characters, a hyphen and the current milliseconds, so two
        // entries saved in the same millisecond still differ.
        String permalink = UUID.randomUUID().toString().substring(0, 5)+"-"+System.currentTimeMillis();
        prog_new.permalink=permalink;
        //New entries are not starred
        prog_new.done=1;
        // The default argument calls getDateTime on every save, even when a frozen time exists; an
        // empty result is then replaced by a second call.
        String time_record = sp.getString("last_event_time",getDateTime());
        if(time_record.length()==0){
            time_record=getDateTime();
        }
        // In " yyyy/MM/dd \nHH:mm:ss" the last space is the one after the date, so folder gets
        // "yyyy/MM/dd" without the leading space and hour gets "\nHH:mm:ss" with the newline that
        // exportData later removes.
        prog_new.folder=time_record.substring(1,time_record.lastIndexOf(" "));
        prog_new.hour=time_record.substring(time_record.lastIndexOf(" ")+1);

        // The date is parsed from folder around its two slashes: year before the first, month
        // between them, day after the second; Integer.parseInt drops leading zeros, so "07"
        // becomes 7.
        String year = prog_new.folder.substring(0,prog_new.folder.indexOf("/"));
        prog_new.year = Integer.parseInt(year);

        String month_day = prog_new.folder.substring(prog_new.folder.indexOf("/")+1);

        String month = month_day.substring(0,month_day.indexOf("/"));
        prog_new.month = Integer.parseInt(month);

        String day = month_day.substring(month_day.indexOf("/")+1);
        prog_new.day = Integer.parseInt(day);
        dbHandler.addProgress(prog_new);

        // The goal written to takes the next counter value unless it already holds the current
        // one, so the most recently used list carries the highest active value.
        if(goal!=null){
            if(goal.active!=sp.getInt("active_id_edit", 2)) {
                sp.edit().putInt("active_id_edit", sp.getInt("active_id_edit", 2) + 1).commit();
                goal.active = sp.getInt("active_id_edit", 2);
                dbHandler.updateGoal(goal);
            }

            // With change_curr_goal the app switches to this goal; otherwise the entry is appended
            // on screen only when this goal is the one being viewed.
            if(change_curr_goal) {
                setCurrentGoal(goal);
            }else{
                if(this.goal!=null&&goal._id == this.goal._id) {
                    addToList(prog_new);
                }
            }
        }

        // The frozen time has been used, so the clock goes back to live time.
        sp.edit().putString("last_event_time", "").commit();

    }
    /**
     * Reads EXTRA_TEXT and, when it is present and a list id has been stored, passes it to
     * select_list; without a stored curr_goal_id the text is only logged and dropped.
     */
    void handleSendText(Intent intent) {

        try {

                String shared_text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (shared_text != null) {
                    sp = PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d(tag, "Shared text: " + shared_text);

                    // -1 is the default for a missing curr_goal_id, which means no list has been
                    // created yet.
                    if(sp.getInt("curr_goal_id",-1)==-1){
                        Log.d(tag, "No list set yet");
                    }else{
                        select_list(shared_text);
                    }
                }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Loads a drawable resource as a bitmap, center-crops it, rounds its corners with a 20 px
     * radius and sets it on the view when ready; onLoadCleared does nothing, so the last bitmap
     * stays on the view.
     */
    public void show_image_glide3(final ImageView iv, int resource){

        Glide.with(activity)
                .asBitmap()
                .load(resource)
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),new RoundedCorners(20))
                )
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The null check guards only the view passed in; the loaded bitmap is used
                        // as it is.
                        if(iv!=null){
                            iv.setImageBitmap(resource);
                        }
                        return ;
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                        return ;
                    }
                });

    }
}
