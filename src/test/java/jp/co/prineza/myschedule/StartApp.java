/*
 * Drives the app's start-up in Robolectric. It starts the stub server and providers, builds the
 * splash activity through its whole lifecycle, then runs up to ten rounds. In each round the main
 * looper advances one simulated second, and any activity started in that time is built with its
 * intent and becomes the current screen. Each screen reached is printed with its visible texts,
 * which come from a depth-first walk of the view tree. The last screen's decor view is drawn into
 * a bitmap and saved as a PNG.
 */
package jp.co.prineza.myschedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.SplashActivity;
import jp.co.prineza.myschedule.job.AppDriver;
import stubserver.StubServer;

/**
 * Starts the app the way Android would: the replacement server, then the manifest's launcher
 * activity, letting its timers run. Prints each screen reached (activity class and visible texts)
 * and writes a PNG of the last screen to target/start-screen.png.
 * Run with {@code mvn -B test -Dtest=StartApp}; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        AppDriver.startProviders();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity current = controller.get();
        print(current);
        // Ten one-second rounds cover ten simulated seconds, so an activity started later than
        // that is not followed. A round with no new intent changes nothing.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // The intent must name an explicit component; otherwise getComponent() is null and the
            // test fails here.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, next).setup();
            current = controller.get();
            // Posted work of the new screen runs before its texts are collected.
            ShadowLooper.idleMainLooper();
            print(current);
        }
        View root = current.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured view gets a 1x1
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: " + png.getAbsolutePath());
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any parent is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text comes first; an empty field with a hint is listed as "(hint)".
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so texts appear in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
