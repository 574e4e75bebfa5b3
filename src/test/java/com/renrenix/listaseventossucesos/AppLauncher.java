package com.renrenix.listaseventossucesos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.TreeMap;

import server.PhpServer;

/**
 * Starts the app as its host would, under Robolectric, with the stand-in server: creates
 * MainActivity, lets its main looper run until start-up is over, then saves target/screen-main.png
 * (and target/screen-dialog-N.png for each dialog on top), prints the texts shown and the
 * preferences that the app stored. Not a test: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PhpServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runLooper(4000);
        save(activity.getWindow().getDecorView(), "target/screen-main.png");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), "target/screen-dialog-" + (++n) + ".png");
            }
        }
        System.out.println("== preferences");
        new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(activity).getAll())
                .forEach((key, value) -> System.out.println("  " + key + " = " + value));
    }

    /** Background tasks post their results to the main looper: keep running it for a while. */
    static void runLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + path);
        printTexts(root);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
