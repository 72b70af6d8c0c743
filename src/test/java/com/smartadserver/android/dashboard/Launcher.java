/*
 * Starts the local ad server through AdServer, builds MainActivity through its full lifecycle,
 * prints the action bar title and the text of each drawer row, and renders the window's decor view
 * into target/start.png. NATIVE graphics mode makes Robolectric draw real pixels, so the saved
 * image shows the laid-out screen.
 */
package com.smartadserver.android.dashboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: brings up the ad server stand-in, launches MainActivity in Robolectric as on a fresh
 * install, prints the action bar title and the drawer rows, and saves target/start.png.
 * Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AdServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Runs pending main-thread work so that posted layout and adapter updates are done before
        // the drawer is read and the screen is measured.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is inflated fresh through the adapter with no recycled view, so rows that
            // would be off screen are printed too.
            System.out.println("Drawer: " + rowText(drawer.getAdapter().getView(i, null, drawer)));
        }
        View screen = activity.getWindow().getDecorView();
        // Relies on the decor view having been laid out; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    /**
     * Flattens a row depth-first, joining the text of every TextView under it with no separator; a
     * view that is neither a TextView nor a ViewGroup gives an empty string.
     */
    private static String rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) row).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
