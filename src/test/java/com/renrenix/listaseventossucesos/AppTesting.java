package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.renrenix.listaseventossucesos.localdb.Progress;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import server.PhpServer;

/**
 * What the tests share: the app started as its host starts it, with the stand-in server, and the
 * steps a user takes. AsyncTasks run their background part at once, so each test is repeatable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTesting {

    protected PhpServer server;
    protected MainActivity activity;

    @Before
    public void startHost() throws Exception {
        server = PhpServer.start();
        BillingClient.setHeldPurchasesForTest();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Fresh install: the info dialog (unless a purchase check closed it), then the new-list dialog. */
    protected void startWithList(String name) {
        start();
        if (dialog().findViewById(R.id.button_understood) != null) {
            click(dialog(), R.id.button_understood);
        }
        createList(name);
    }

    /** Two lists made as a user makes them; the second is open. */
    protected void startWithTwoLists(String first, String second) {
        startWithList(first);
        click(R.id.icon_lists);
        click(R.id.button_add);
        createList(second);
    }

    protected void createList(String name) {
        Dialog ask = dialog();
        ((EditText) ask.findViewById(R.id.editTextBody)).setText(name);
        click(ask, R.id.dialogButtonOK);
    }

    protected void addEvent(String text) {
        ((EditText) activity.findViewById(R.id.curr_event)).setText(text);
        click(R.id.send_icon);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run for this many seconds of its looper's time. */
    protected static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected ListView listView() {
        return activity.findViewById(R.id.list_events);
    }

    /** The row that the page's adapter makes for this position, as the ListView shows it. */
    protected View row(int position) {
        return listView().getAdapter().getView(position, null, listView());
    }

    protected Progress event(int position) {
        return (Progress) listView().getAdapter().getItem(position);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The newest dialog, which must be showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        assertTrue("visible: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The text that a share chooser hands on. */
    protected static String sharedText(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
