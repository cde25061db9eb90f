/*
 * Runs one Robolectric test with native graphics. It walks the activity chain: it builds each
 * activity through create, start, postCreate and resume, then drains the main looper. It takes the
 * next intent that activity started and repeats the walk until no further start is recorded, then
 * reports the final state and renders it.
 */
package com.zalrinix.digx.mobile;

import static com.zalrinix.digx.mobile.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.android.SplashActivity;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app the way Android's launcher does (MAIN/LAUNCHER
 * intent to SplashActivity) against the bank stand-in, follows each activity it starts, prints
 * where it ends and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started before any activity so the app's first requests find a server; the finally block
        // stops it even when an activity fails.
        BankServer bank = TestSupport.bank();
        try {
            // postCreate(null) means the activity starts with no saved state, as on a fresh
            // launch.
            Activity current = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().start().postCreate(null).resume().get();
            // Runs the work posted to the main looper, so any startActivity the activity posts is
            // recorded before the loop reads it.
            idle();
            // getNextStartedActivity removes the intent it returns, so each start is followed once
            // and the loop stops when the current activity started nothing.
            for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + next.getComponent().getClassName());
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).create().start().postCreate(null).resume().get();
                idle();
            }
            System.out.println("ends in: " + current.getClass().getName());
            // Only MainActivity hosts the WebView whose loaded URL is printed.
            if (current instanceof MainActivity) {
                System.out.println("WebView loaded: " + TestSupport.loadedUrl((MainActivity) current));
            }
            System.out.println("dialog: " + TestSupport.dialogText());
            // Drawn in software, off the window, as the window's frame loop never settles here.
            View root = current.getWindow().getDecorView();
            // EXACTLY specs force a 480 by 800 layout whatever the content asks for, matching the
            // bitmap so the drawing fills it.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory; FileOutputStream throws if the target
            // folder is missing. PNG is lossless, so the quality of 100 has no effect.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            bank.stop();
        }
    }
}
