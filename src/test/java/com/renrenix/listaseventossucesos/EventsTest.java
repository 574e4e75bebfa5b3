/*
 * Tests the events page of one list through the shared helpers. Each test creates a list as a user
 * would and adds events with the typing box and send icon. It then checks two things: the rows
 * that the ListView's adapter builds, and the rows that activity.dbHandler returns for the list id
 * held in preferences. Some tests work the edit dialog opened by tapping a row's text. Others
 * change preferences or call database methods directly, to pin down rules such as date splitting,
 * upgrading an older schema, swapping rows and passing on last_written. Time moves with tick on
 * the looper, plus real sleeps where the wall clock itself must change.
 */
package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.listaseventossucesos.localdb.Progress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** What a user does on the events page of a list, and the rules it rests on. */
public class EventsTest extends AppTesting {

    /**
     * Reads events from the database for the list whose id is stored under curr_goal_id, so
     * assertions see what was saved rather than what the adapter shows. Index 0 is the newest
     * event.
     */
    private List<Progress> stored() {
        return activity.dbHandler.getProgress(prefs().getInt("curr_goal_id", 0));
    }

    /**
     * Returns the text of the primary clip's first item, so it needs a copy action to have run
     * first.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Clicks the text area of a freshly built row, then idles the main looper so the edit dialog
     * is shown before dialog() asserts that it is.
     */
    private Dialog edit(int position) {
        row(position).findViewById(R.id.text_container).performClick();
        idle();
        return dialog();
    }

    /** An event typed into the open list is stored with the time typing began, on top. */
    @Test
    public void addEventStoresItWithItsDateAndTime() {
        startWithList("Work");
        ((EditText) activity.findViewById(R.id.curr_event)).setText("Bought bread");
        // One tick lets the clock refresh after typing began. The text read here must equal " " +
        // folder + " " + hour of the saved event, and hour starts with a newline.
        tick(1);
        String shown = text(R.id.curr_time);
        click(R.id.send_icon);

        Progress saved = stored().get(0);
        assertEquals("Bought bread", saved.title);
        assertEquals(shown, " " + saved.folder + " " + saved.hour);
        assertEquals("Bought bread", event(0).title);
        // Sending also empties the typing box.
        assertEquals("", text(R.id.curr_event));
    }

    /** save_shared: the folder splits into year, month and day; empty text is "-"; newest on top. */
    @Test
    public void saveSharedSplitsTheDateAndStoresEmptyTextAsDash() {
        startWithList("Work");
        addEvent("first");
        // Sending empty text stores "-" as the title.
        addEvent("");

        Progress dash = stored().get(0);
        assertEquals("-", dash.title);
        // folder is today's date as yyyy/MM/dd. The separate year, month and day fields rebuild it
        // with the year padded to four digits and the month and day to two.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), dash.folder);
        assertEquals(dash.folder, String.format("%04d/%02d/%02d", dash.year, dash.month, dash.day));
        assertTrue(dash.hour.matches("\n\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-", event(0).title);
        assertEquals("first", event(1).title);
        // getLastProgress for the list returns the event just added, matched by its permalink.
        assertEquals(dash.permalink, activity.dbHandler.getLastProgress(dash.goal_id).permalink);
    }

    /** onUpgrade: a database installed at version 9 gets title_main, so new events are stored. */
    @Test
    public void databaseFromVersion9TakesNewEvents() {
        // Builds the version-9 tables by hand in the goals database file before the app opens it.
        // The progress table has no title_main column, so storing an event only works if the app
        // adds that column on opening.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("goals"), null);
        old.execSQL("CREATE TABLE goals(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date DATETIME DEFAULT CURRENT_TIMESTAMP, progress INTEGER DEFAULT 0, active INTEGER DEFAULT 0, permalink TEXT UNIQUE)");
        old.execSQL("CREATE TABLE progress(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date DATETIME DEFAULT CURRENT_TIMESTAMP, goal_id INTEGER, done INTEGER DEFAULT 1, permalink TEXT UNIQUE, day INTEGER, month INTEGER, year INTEGER, folder TEXT, hour TEXT, last_written TINYINT(1) DEFAULT 0)");
        // Stores 9 as the file's user version, so the app sees an existing old install rather than
        // a new file.
        old.setVersion(9);
        old.close();

        startWithList("Work");
        addEvent("after the update");
        assertEquals("after the update", stored().get(0).title);
    }

    /** getDateTime: the clock ticks each second, and stops while an event is typed. */
    @Test
    public void clockTicksAndFreezesWhileTyping() throws Exception {
        startWithList("Work");
        ((TextView) activity.findViewById(R.id.curr_time)).setText("");
        tick(1);
        assertTrue(text(R.id.curr_time).matches(" \\d{4}/\\d\\d/\\d\\d \n\\d\\d:\\d\\d:\\d\\d"));

        ((EditText) activity.findViewById(R.id.curr_event)).setText("typing");
        // Once the box holds text, the clock must stop.
        tick(1);
        String frozen = text(R.id.curr_time);
        // The real sleep carries the wall clock past the next second, so an unchanged text after
        // the tick means the clock is frozen, not just less than a second later.
        Thread.sleep(1100);
        tick(1);
        assertEquals(frozen, text(R.id.curr_time));

        // Sending clears the box, and the clock then moves on again.
        click(R.id.send_icon);
        Thread.sleep(1100);
        tick(1);
        assertNotEquals(frozen, text(R.id.curr_time));
    }

    /** Date headers, shortened links that open whole, starred events, event titles. */
    @Test
    public void eventsPageShowsHeadersLinksStarsAndTitles() {
        startWithList("Work");
        // The address is longer than 40 characters, so its row shows the first 40 followed by
        // "...", while the link icon opens the whole address.
        String url = "https://example.com/a/long/path/that/goes/on/and/on";
        addEvent(url);
        addEvent("plain");
        // edit(0) edits "plain", the newest event. Starring it turns its text yellow, and the
        // title shows above.
        Dialog dialog = edit(0);
        ((EditText) dialog.findViewById(R.id.event_title)).setText("Title");
        click(dialog, R.id.starred);
        click(dialog, R.id.dialogButtonOK);

        View top = row(0);
        // The top row shows the date header; the second row, added the same day, has it gone.
        assertEquals(View.VISIBLE, top.findViewById(R.id.folder_title).getVisibility());
        assertEquals("Title", ((TextView) top.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Color.YELLOW, ((TextView) top.findViewById(R.id.tv_goal)).getCurrentTextColor());

        View link = row(1);
        assertEquals(View.GONE, link.findViewById(R.id.folder_title).getVisibility());
        assertEquals(url.substring(0, 40) + "...", ((TextView) link.findViewById(R.id.tv_goal)).getText().toString());
        link.findViewById(R.id.ico_link).performClick();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The show_time switch hides the time column; show_move shows the arrows and delete icons. */
    @Test
    public void showTimeAndShowMoveSwitchTheRowControls() {
        startWithList("Work");
        addEvent("one");
        addEvent("two");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_move).getVisibility());

        // Committed preferences take effect on the next rows built, with no restart. The top row
        // has no up arrow and the last row no down arrow.
        prefs().edit().putBoolean("show_time", false).putBoolean("show_move", true).commit();
        View top = row(0);
        assertEquals(View.GONE, top.findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.icon_destroy).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.move_up).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.move_down).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.move_down).getVisibility());
    }

    /** Editing an event's title and detail is saved. */
    @Test
    public void editEventSavesTitleAndDetail() {
        startWithList("Work");
        addEvent("draft");
        Dialog dialog = edit(0);
        ((EditText) dialog.findViewById(R.id.event_title)).setText("Shopping");
        ((EditText) dialog.findViewById(R.id.editTextBody)).setText("");
        click(dialog, R.id.dialogButtonOK);

        // OK closes the dialog. The title goes to title_main, and the cleared detail is stored as
        // "-".
        assertFalse(dialog.isShowing());
        Progress saved = stored().get(0);
        assertEquals("Shopping", saved.title_main);
        assertEquals("-", saved.title);
    }

    /** Star and unstar, then delete, from the edit dialog. */
    @Test
    public void starUnstarAndDeleteEvent() {
        startWithList("Work");
        addEvent("keep");
        addEvent("gone");
        // Row 1 is the older event "keep". done is 1 unstarred and 0 starred, and each click
        // changes it in the database at once.
        Dialog dialog = edit(1);
        click(dialog, R.id.starred);
        assertEquals(0, stored().get(1).done);
        click(dialog, R.id.starred);
        assertEquals(1, stored().get(1).done);

        // Deleting the top event from its dialog leaves only "keep", both stored and in the
        // adapter.
        dialog = edit(0);
        click(dialog, R.id.delete_record);
        assertEquals(1, stored().size());
        assertEquals("keep", stored().get(0).title);
        assertEquals(1, listView().getAdapter().getCount());
    }

    /** Copy to the clipboard, share, and copy the event into another list. */
    @Test
    public void copyShareAndForwardEvent() {
        // Work is open, and Home is the only other list, so the forward picker lists one entry.
        startWithTwoLists("Home", "Work");
        addEvent("call Ann");
        Dialog dialog = edit(0);
        ((EditText) dialog.findViewById(R.id.event_title)).setText("Phone");

        click(dialog, R.id.copy_clip);
        // Both the clipboard and the shared text join the title and the detail with " - ".
        assertEquals("Phone - call Ann", clipboard());
        click(dialog, R.id.btn_share);
        assertEquals("Phone - call Ann", sharedText(shadowOf(activity).getNextStartedActivity()));

        click(dialog, R.id.forward);
        ListView lists = dialog().findViewById(R.id.list_choose);
        assertEquals(1, lists.getAdapter().getCount());
        lists.getAdapter().getView(0, null, lists).findViewById(R.id.text_container).performClick();
        idle();
        assertEquals(activity.getString(R.string.copied_to_list), ShadowToast.getTextOfLatestToast());
        // The copy is read from the second list that getGoals returns; it keeps the detail "call
        // Ann".
        List<Progress> copied = activity.dbHandler.getProgress(activity.dbHandler.getGoals().get(1)._id);
        assertEquals("call Ann", copied.get(0).title);
    }

    /** A long press puts "title - detail" on the clipboard. */
    @Test
    public void longPressCopiesEvent() {
        startWithList("Work");
        // The detail is "-". The long press below copies "Meeting - ", so a "-" detail is copied
        // as empty text.
        addEvent("-");
        Dialog dialog = edit(0);
        ((EditText) dialog.findViewById(R.id.event_title)).setText("Meeting");
        click(dialog, R.id.dialogButtonOK);

        row(0).findViewById(R.id.text_container).performLongClick();
        assertEquals("Meeting - ", clipboard());
        assertEquals(activity.getString(R.string.copied_to_cb), ShadowToast.getTextOfLatestToast());
    }

    /** In reorder mode an arrow swaps two events, in the list and in the database. */
    @Test
    public void reorderSwapsEvents() {
        startWithList("Work");
        addEvent("older");
        addEvent("newer");
        // button_move turns on reorder mode. The up arrow on row 1, "older", swaps it with "newer"
        // on screen and in the stored order.
        click(R.id.button_move);
        row(1).findViewById(R.id.move_up).performClick();
        idle();

        assertEquals("older", event(0).title);
        assertEquals("older", stored().get(0).title);
        assertEquals("newer", stored().get(1).title);

        // The delete icon on the new top row removes "older" and leaves "newer".
        row(0).findViewById(R.id.icon_destroy).performClick();
        idle();
        assertEquals(1, stored().size());
        assertEquals("newer", stored().get(0).title);
    }

    /** switchPositions keeps both rows, with their texts, and swaps their ids. */
    @Test
    public void switchPositionsKeepsBothRowsAndSwapsTheirOrder() {
        startWithList("Work");
        addEvent("a");
        addEvent("b");
        addEvent("c");
        List<Progress> rows = stored();
        int idC = rows.get(0)._id;
        int idA = rows.get(2)._id;
        // The rows read c, b, a before the call. Afterwards the id that held c is still first but
        // holds a, and the id that held a is last and holds c. The count stays 3, and only the
        // texts trade places.
        activity.dbHandler.switchPositions(rows.get(2), rows.get(0));

        List<Progress> after = stored();
        assertEquals(3, after.size());
        assertEquals("a", after.get(0).title);
        assertEquals("b", after.get(1).title);
        assertEquals("c", after.get(2).title);
        assertEquals(idC, after.get(0)._id);
        assertEquals(idA, after.get(2)._id);
    }

    /** delete_record: deleting the first event hands last_written on to the new first one. */
    @Test
    public void deleteRecordHandsLastWrittenOn() {
        startWithList("Work");
        addEvent("one");
        addEvent("two");
        // Reloading the page marks the newest event with last_written 1.
        activity.updateList();
        assertEquals(1, event(0).last_written);

        // Deleting the marked first event moves the mark to "one", which is now first.
        click(edit(0), R.id.delete_record);
        assertEquals("one", event(0).title);
        assertEquals(1, event(0).last_written);
    }

    /** delete_record: deleting a later event that holds last_written keeps the page on one list. */
    @Test
    public void deletingALaterMarkedEventKeepsThePageWhole() {
        startWithList("Work");
        addEvent("one");
        addEvent("two");
        // Here "two" gets the mark. "three" is added after it, so the mark sits on a later row,
        // and the reorder delete icon on row 1 removes "two".
        activity.updateList();
        addEvent("three");
        click(R.id.button_move);
        row(1).findViewById(R.id.icon_destroy).performClick();
        idle();

        // After "four" the page must hold exactly three rows, with "four" on top and "one" at the
        // bottom, rather than a repeated or split list.
        addEvent("four");
        assertEquals(3, listView().getAdapter().getCount());
        assertEquals("four", event(0).title);
        assertEquals("one", event(2).title);
    }

    /** The clock button hides the clock and the time column, and shows them again. */
    @Test
    public void clockToggle() {
        startWithList("Work");
        addEvent("one");
        // The clock button stores show_time as false and hides both the clock and the time column.
        // A second click shows them again.
        click(R.id.button_timer);
        assertFalse(prefs().getBoolean("show_time", true));
        assertEquals(View.GONE, activity.findViewById(R.id.curr_time).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_date).getVisibility());

        click(R.id.button_timer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.curr_time).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_date).getVisibility());
    }

    /** The open list goes to the share chooser as CSV text. */
    @Test
    public void exportSharesCsv() {
        startWithList("Work");
        addEvent("one");
        click(R.id.button_export);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The row for "one" ends with an empty quoted title, the quoted text and starred 0, then
        // ";" and CRLF.
        assertTrue(sharedText(chooser).endsWith(",\"\",\"one\",0;\r\n"));
    }

    /** exportData: the header, the starred column, and a missing date rebuilt from folder and hour. */
    @Test
    public void exportRowsHaveHeaderStarAndRebuiltDate() {
        startWithList("Work");
        addEvent("plain");
        addEvent("star me");
        click(edit(0), R.id.starred);
        Progress starred = stored().get(0);
        Progress plain = stored().get(1);
        // The export starts with the header, then rows newest first. The starred row's date is
        // built from folder with dashes and hour with its newline trimmed; the plain row uses its
        // stored date as it is.
        click(R.id.button_export);

        String[] lines = sharedText(shadowOf(activity).getNextStartedActivity()).split("\r\n");
        assertEquals("date,title,text,starred;", lines[0]);
        assertEquals(starred.folder.replace('/', '-') + " " + starred.hour.trim() + ",\"\",\"star me\",1;", lines[1]);
        assertEquals(plain.date + ",\"\",\"plain\",0;", lines[2]);
    }
}
