/*
 * Starts the app by hand and asserts nothing. The server runs before the class, so the app's first
 * requests reach it. After the launcher intent, the looper is advanced in steps of real time and
 * looper time, so that replies from OkHttp's threads and delayed start-up work both run. Only then
 * is the window measured, its text read and its picture drawn.
 */
package com.solrorel.live.yese;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the replacement server and IM
 * service on 127.0.0.1, starts the launcher activity with a MAIN/LAUNCHER intent as Android does, lets
 * the start-up window pass, prints the text the screen shows and writes target/start-screen.png.
 * Its name matches none of surefire's default includes, so the plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VshowApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The server runs before the app starts, so the app's first requests already go to it. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        // Called again only for its return value, the base URL; the server was already started by
        // startServer.
        String base = StubServer.start();
        System.out.println("Replacement server: " + base);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.solrorel.live.yese", "com.solrorel.live.yese.VshowActivity");
        ActivityController<VshowActivity> controller = Robolectric.buildActivity(VshowActivity.class, launch).setup();
        // 40 rounds of a 100 ms real sleep and 500 ms of looper time, about four seconds of wall
        // time and twenty seconds of posted delays.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        View root = controller.get().getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at the display size, so that the views have sizes before they are
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("The screen shows:\n" + text);
        // A bitmap of the full screen; draw renders the whole view tree into it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs lets the file open even when target does not exist yet.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible view is left out along with its whole subtree, so only what the screen
        // shows is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, and each text gets its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
