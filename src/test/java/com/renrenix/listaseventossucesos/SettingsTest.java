/*
 * Robolectric tests that drive the settings, info and share buttons and check the resulting
 * backgrounds, button and title colours, stored preferences and started intents. Each test first
 * calls startWithList("Work"). Drawables are compared by the resource id they were created from,
 * not as objects.
 */
package com.renrenix.listaseventossucesos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** The settings, info and share buttons, and the settings' rules. */
public class SettingsTest extends AppTesting {

    /**
     * Robolectric's shadow records the resource id a drawable was inflated from, so assertions can
     * compare against R.drawable ids.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Background, colour, and the switch that opens the last list at start. */
    @Test
    public void settingsChangeBackgroundColourAndStartPage() {
        startWithList("Work");
        click(R.id.button_settings);
        click(dialog(), R.id.bg_3);
        assertEquals(R.drawable.bg3, resId(activity.findViewById(R.id.relLayoutMain).getBackground()));

        click(R.id.button_settings);
        click(dialog(), R.id.color_3);
        assertEquals(R.drawable.custom_btn_red, resId(activity.findViewById(R.id.button_info).getBackground()));

        // The dialog is held in a variable because the switch's icon is read from that same dialog
        // after the click.
        click(R.id.button_settings);
        Dialog settings = dialog();
        click(settings, R.id.icon_startup_list);
        assertEquals(R.drawable.btn_off, resId(((ImageView) settings.findViewById(R.id.icon_startup_list)).getDrawable()));
        // After start(), curr_page is "lists" and bg3 still applies, so the switch and the
        // background both outlast the restart.
        start();
        assertEquals("lists", prefs().getString("curr_page", ""));
        assertEquals(R.drawable.bg3, resId(activity.findViewById(R.id.relLayoutMain).getBackground()));
    }

    /** Colours 1 to 4 are yellow, green, red and white, for titles and buttons alike. */
    @Test
    public void colourSettingRecoloursTitlesAndButtons() {
        startWithList("Work");
        addEvent("one");
        int[] titles = {R.color.yellow, R.color.green, R.color.red, R.color.white};
        int[] buttons = {R.drawable.custom_btn_yellow, R.drawable.custom_btn_green, R.drawable.custom_btn_red, R.drawable.custom_btn_white};
        // Colour n selects view id color_n and array slot n - 1; for example, n = 3 gives color_3,
        // R.color.red and custom_btn_red.
        for (int colour = 1; colour <= 4; colour++) {
            click(R.id.button_settings);
            // The view ids color_1 to color_4 are looked up by name so that one loop covers all
            // four.
            click(dialog(), activity.getResources().getIdentifier("color_" + colour, "id", activity.getPackageName()));
            TextView header = row(0).findViewById(R.id.folder_title);
            assertEquals(activity.getColor(titles[colour - 1]), header.getCurrentTextColor());
            assertEquals(buttons[colour - 1], resId(activity.findViewById(R.id.button_settings).getBackground()));
        }
    }

    /** The info dialog, its "understood", and its share button once a list exists. */
    @Test
    public void infoDialog() {
        startWithList("Work");
        click(R.id.button_info);
        Dialog info = dialog();
        assertEquals(activity.getString(R.string.text_info), text(info, R.id.editTextBody));
        assertEquals(View.VISIBLE, info.findViewById(R.id.button_share).getVisibility());
        // The share button is visible with a list present, and the intent it starts carries the
        // viewdIn2 text.
        click(info, R.id.button_share);
        assertEquals(activity.getString(R.string.viewdIn2), sharedText(shadowOf(activity).getNextStartedActivity()));

        click(info, R.id.button_understood);
        assertFalse(info.isShowing());
    }

    /** The share button of the lists page shares the app's text. */
    @Test
    public void shareApp() {
        startWithList("Work");
        click(R.id.button_list);
        click(R.id.button_share);
        // The share goes through a chooser, so the started intent's action is ACTION_CHOOSER, with
        // the app text inside.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.viewdIn2), sharedText(chooser));
    }
}
