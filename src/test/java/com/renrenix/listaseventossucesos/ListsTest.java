/*
 * Tests start-up, the lists page and moving between pages through the shared helpers. Each test
 * checks what is on screen, the current list held in preferences (curr_goal_id, curr_goal and
 * curr_page) and what dbHandler stores. Some tests start the activity a second time on the same
 * database, either to act as a later launch or to receive text shared by another app through an
 * ACTION_SEND intent.
 */
package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.listaseventossucesos.localdb.Goal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Starting the app, the lists and moving between pages, and their rules. */
public class ListsTest extends AppTesting {

    /**
     * The intent that another app sends when it shares plain text.
     */
    private static Intent textFromAnotherApp(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * The adapter item at a position on the lists page, read as a Goal.
     */
    private Goal list(int position) {
        return (Goal) listView().getAdapter().getItem(position);
    }

    /** First launch: the info dialog, and once it is read, the new-list dialog. */
    @Test
    public void firstLaunchShowsInfoThenNewListDialog() {
        start();
        Dialog info = dialog();
        assertEquals(activity.getString(R.string.text_info), text(info, R.id.editTextBody));
        // Confirming the info dialog closes it, and the new-list dialog follows.
        click(info, R.id.button_understood);

        Dialog ask = dialog();
        assertEquals(activity.getString(R.string.set_goal), text(ask, R.id.dialogTitleSettings));
        assertFalse(info.isShowing());
    }

    /** Later launches: the loading dialog, then the last list's events page. */
    @Test
    public void laterLaunchLoadsThenOpensLastList() {
        startWithList("Work");
        addEvent("one");
        // This second start finds an existing list.
        start();

        // The last ProgressDialog among those shown is the loading dialog. It must be closed once
        // the events page has opened.
        ProgressDialog loading = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                loading = (ProgressDialog) shown;
            }
        }
        assertNotNull(loading);
        assertFalse(loading.isShowing());
        assertEquals("Work", text(R.id.tv_day_blessing));
        assertEquals("one", event(0).title);
        assertEquals("viewing_list", prefs().getString("curr_page", ""));
    }

    /** A named list is stored, becomes current and opens. */
    @Test
    public void createListOpensIt() {
        startWithList("Groceries");
        // With a single list, get(0) is that list, and its id becomes curr_goal_id.
        Goal goal = activity.dbHandler.getGoals().get(0);
        assertEquals("Groceries", goal.title);
        assertEquals(goal._id, prefs().getInt("curr_goal_id", 0));
        assertEquals("Groceries", text(R.id.tv_day_blessing));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.curr_event).getVisibility());
    }

    /** Tapping the open list's title renames it. */
    @Test
    public void renameOpenList() {
        startWithList("Work");
        // Tapping the title opens a rename dialog filled with the current name. The new name then
        // reaches the title, the stored list and curr_goal.
        click(R.id.tv_day_blessing);
        Dialog rename = dialog();
        assertEquals("Work", text(rename, R.id.editTextBody));
        ((EditText) rename.findViewById(R.id.editTextBody)).setText("Job");
        click(rename, R.id.dialogButtonOK);

        assertEquals("Job", text(R.id.tv_day_blessing));
        assertEquals("Job", activity.dbHandler.getGoals().get(0).title);
        assertEquals("Job", prefs().getString("curr_goal", ""));
    }

    /** Names: a new list needs 2 characters, a rename 1. */
    @Test
    public void nameChecksNeedTwoCharactersForNewListAndOneForRename() {
        start();
        click(dialog(), R.id.button_understood);
        // "W" has one character, too short for a new list: a toast shows and nothing is stored.
        // "Wo" then passes.
        createList("W");
        assertEquals(activity.getString(R.string.short_goal), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.dbHandler.getGoals().isEmpty());

        createList("Wo");
        click(R.id.tv_day_blessing);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editTextBody)).setText("");
        click(rename, R.id.dialogButtonOK);
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.editTextBody)).setText("J");
        click(rename, R.id.dialogButtonOK);
        assertEquals("J", activity.dbHandler.getGoals().get(0).title);
    }

    /** The lists page with counts, info panel and add buttons; a tap opens a list. */
    @Test
    public void listsPageShowsListsAndOpensOne() {
        startWithTwoLists("Home", "Work");
        addEvent("one");
        // button_list opens the lists page and sets curr_page to "lists".
        click(R.id.button_list);

        assertEquals("lists", prefs().getString("curr_page", ""));
        assertEquals(activity.getString(R.string.lists), text(R.id.tv_day_blessing));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_info).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.iv_img_info)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_add2).getVisibility());
        // Work, the newer list, is on top, and its count of 1 follows the amount label. Home is
        // row 1, and tapping it opens Home.
        View top = row(0);
        assertEquals("Work", ((TextView) top.findViewById(R.id.tv_goal)).getText().toString());
        assertEquals(activity.getString(R.string.amount) + " 1", ((TextView) top.findViewById(R.id.tv_events)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.destroy_icon).getVisibility());

        row(1).findViewById(R.id.main_linear).performClick();
        idle();
        assertEquals("Home", text(R.id.tv_day_blessing));
        assertEquals("viewing_list", prefs().getString("curr_page", ""));
    }

    /** Deleting a list after the confirm dialog; the icon is gone for the last list. */
    @Test
    public void deleteListAfterConfirm() {
        startWithTwoLists("Home", "Work");
        click(R.id.icon_lists);
        // The delete icon first shows a confirm dialog that names Work. After OK one list is left,
        // and its delete icon is gone.
        row(0).findViewById(R.id.destroy_icon).performClick();
        idle();
        Dialog confirm = dialog();
        assertEquals("Work", text(confirm, R.id.tv_body));
        click(confirm, R.id.dialogButtonOK);

        assertEquals(1, listView().getAdapter().getCount());
        assertEquals("Home", list(0).title);
        assertEquals(View.GONE, row(0).findViewById(R.id.destroy_icon).getVisibility());
    }

    /** deleteGoal removes the list's events; deletedGoal makes the first remaining list current. */
    @Test
    public void deletingCurrentListRemovesItsEventsAndMakesFirstCurrent() {
        startWithTwoLists("Home", "Work");
        addEvent("one");
        // Work's id is noted before the deletion, so that its events and its record can be checked
        // as gone afterwards.
        int workId = prefs().getInt("curr_goal_id", 0);
        click(R.id.icon_lists);
        row(0).findViewById(R.id.destroy_icon).performClick();
        idle();
        click(dialog(), R.id.dialogButtonOK);

        assertTrue(activity.dbHandler.getProgress(workId).isEmpty());
        assertNull(activity.dbHandler.getGoal(workId));
        // Home, the first remaining list, becomes current by both name and id.
        assertEquals("Home", prefs().getString("curr_goal", ""));
        assertEquals(list(0)._id, prefs().getInt("curr_goal_id", 0));
    }

    /** With several lists, shared text goes to the list picked, which then opens. */
    @Test
    public void sharedTextGoesToPickedList() {
        startWithTwoLists("Home", "Work");
        // With two lists, the shared text brings up a picker of both. The text is saved in the
        // list tapped, which then opens with it on top.
        start(textFromAnotherApp("from the web"));

        ListView lists = dialog().findViewById(R.id.list_choose);
        assertEquals(2, lists.getAdapter().getCount());
        Goal picked = (Goal) lists.getAdapter().getItem(1);
        lists.getAdapter().getView(1, null, lists).findViewById(R.id.text_container).performClick();
        idle();
        assertEquals(picked.title, text(R.id.tv_day_blessing));
        assertEquals("from the web", event(0).title);
    }

    /** Shared text: ignored with no list set yet; with one list it is saved there and it opens. */
    @Test
    public void sharedTextWithNoListOrOneList() {
        // With no list yet, shared text ends on the lists page and no list is created.
        start(textFromAnotherApp("too early"));
        assertEquals("lists", prefs().getString("curr_page", ""));
        assertTrue(activity.dbHandler.getGoals().isEmpty());

        startWithList("Home");
        // With one list there is no picker: the text goes straight into Home, which opens with
        // that single event.
        start(textFromAnotherApp("from the web"));
        assertEquals("Home", text(R.id.tv_day_blessing));
        assertEquals("from the web", event(0).title);
        assertEquals(1, listView().getAdapter().getCount());
    }

    /** Back goes from a list to the lists page, and from there closes the app. */
    @Test
    public void backGoesToListsThenCloses() {
        startWithList("Work");
        // The first back press returns to the lists page without finishing the activity; the
        // second back press finishes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("lists", prefs().getString("curr_page", ""));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
