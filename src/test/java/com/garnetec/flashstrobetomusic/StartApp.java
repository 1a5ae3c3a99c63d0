package com.garnetec.flashstrobetomusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the host would do it: launches the launcher activity, runs the main
 * looper's clock, starts each activity the app starts in turn, presses Accept on the policy screen
 * as a first-time user does, and saves each screen to target/screens/.
 * Not a test: run it alone with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create through visible, so the decor view is attached and sized before save
        // draws it.
        Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        save(activity, activity.getClass().getSimpleName());
        // Null without an Accept button; the click must start an activity or the loop ends at
        // once.
        findButton(activity.getWindow().getDecorView(), "Accept").performClick();
        while ((activity = startNext(activity)) != null) {
            save(activity, activity.getClass().getSimpleName());
            // Six seconds of main-looper time let posted ad callbacks run and start the following
            // activity.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
    }

    /** Builds and shows the activity that the given one started last, or returns null. */
    static Activity startNext(Activity activity) throws Exception {
        // Taken off the record, so each start is followed once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Needs an explicit component; the intent is passed on so its extras reach the activity.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An unsized view gives width 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
