package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the manifest's launcher activity, run in Robolectric with the system's part played
 * by AndroidSystem. Prints what the screen shows and saves a PNG of the window under target/.
 * With -Drow=N it then taps row N and shows that playlist screen too. The stream stand-in runs
 * meanwhile on localhost:8765, where the shipped data of Audio106593 points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        try (StreamStandInProcess standIn = new StreamStandInProcess(8765)) {
            AndroidSystem system = new AndroidSystem();
            Activity launcher = system.launcher().get();
            show(launcher, "launcher");
            // Without -Drow, or with an empty value, only the launcher is shown; a non-numeric
            // value makes parseInt throw NumberFormatException.
            String row = System.getProperty("row");
            if (row != null && !row.isEmpty()) {
                Activity screen = system.startScreen(Integer.parseInt(row)).get();
                system.settle();
                show(screen, screen.getClass().getSimpleName());
            }
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + activity.getTitle() + " (" + name + ")");
        ListView list = activity.findViewById(android.R.id.list);
        // The null check sits in the loop condition, so a screen without android.R.id.list prints
        // no rows. getView gets no convertView, so each row is built anew rather than read from
        // the on-screen list.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + (i + 1) + ". " + text(row));
        }
        View decor = activity.getWindow().getDecorView();
        // Both sizes are kept at least 1 because createBitmap rejects a zero width or height,
        // which a decor view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The file is named after the caller's label, so every run overwrites target/launcher.png,
        // and a second screen is saved under its class's simple name.
        File png = new File("target", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  window saved to " + png.getPath());
    }

    /**
     * Collects visible text depth-first. A TextView, or a subclass such as Button, returns its own
     * text. A ViewGroup joins its children's non-empty texts with " | ", and any other view gives
     * "". For example, children "A", "" and a group holding "B" yield "A | B".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String part = text(group.getChildAt(i));
                if (!part.isEmpty()) {
                    all.append(all.length() > 0 ? " | " : "").append(part);
                }
            }
        }
        return all.toString();
    }
}
