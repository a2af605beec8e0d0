/*
 * Builds the launcher activity and waits for the Parse installation to be saved on the server. It
 * then prints the action-bar title and each visible tile's category label. Finally it renders the
 * window with native graphics into a PNG.
 */
package com.bribezo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): BribezoApplication and the launcher MainActivity against the local
 * Parse server; prints the home screen and writes target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called only for its waits; the returned installation is not used.
        StartupTest.savedInstallation();
        System.out.println("Bribezo home screen: " + activity.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Counts only tiles the `RecyclerView` has laid out, not every item its adapter holds.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  tile " + (i + 1) + ": "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.title_category)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // `createBitmap` throws if the decor view has zero width or height, so the activity must
        // be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the `target` directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }
}
