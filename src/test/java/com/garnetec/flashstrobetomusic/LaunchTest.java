/*
 * Walks the launch chain from the policy screen through the splash to MainActivity under
 * Robolectric. It does this twice: a first launch with a network, then a later launch offline. At
 * each step it takes the next activity from StartApp.startNext. Each run ends by checking that
 * MainActivity shows only its start screen.
 */
package com.garnetec.flashstrobetomusic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchAcceptsPolicyThenLaterLaunchGoesStraightThroughSplash() throws Exception {
        Activity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // Before Accept is clicked, no next activity exists.
        assertNull(StartApp.startNext(policy));
        StartApp.findButton(policy.getWindow().getDecorView(), "Accept").performClick();
        Activity splash = StartApp.startNext(policy);
        assertTrue(splash instanceof SplashScreen);
        // With a network the interstitial loads, shows and closes at once: MainActivity follows.
        shadowOf(splash.getMainLooper()).idle();
        assertStartScreen(StartApp.startNext(splash));

        // Later launch, offline: no policy, and the splash moves on after its 5 s fallback.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // The policy was accepted in the first half, so this time the policy activity finishes
        // without waiting for a click.
        assertTrue(policy.isFinishing());
        splash = StartApp.startNext(policy);
        // 4900 ms stays just short of the 5 s fallback, so no activity follows yet; the next 100
        // ms reaches it.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(StartApp.startNext(splash));
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStartScreen(StartApp.startNext(splash));
    }

    private static void assertStartScreen(Activity main) {
        assertTrue(main instanceof MainActivity);
        // The other two screens must be INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_start).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.screen_types).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.screen_game).getVisibility());
    }
}
