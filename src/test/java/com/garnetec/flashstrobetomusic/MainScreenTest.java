/*
 * Exercises MainActivity's three screens under Robolectric: screen switches, locked-mode dialogs,
 * unlocking by rewarded video, Back navigation with ads in between, and the icon ad. The static
 * countADS gate decides whether an ad comes before a switch: the tests set it to 0 or 1 for no ad
 * and to 2 to open the gate. Most steps idle the main looper so that posted callbacks, such as a
 * closing ad, run before assertions. launch, click, idle and assertImage are shared with the other
 * test classes.
 */
package com.garnetec.flashstrobetomusic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appache.appacheads.AdsIcon;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Exactly one of these three screens is visible at a time.
     */
    private static final int[] SCREENS = {R.id.screen_start, R.id.screen_types, R.id.screen_game};

    @Before
    public void resetCounters() {
        // Static fields keep their values from test to test, so both counters start from zero
        // here.
        MainActivity.countADS = 0;
        MainActivity.actionCounter = 0;
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running posted work lets ads that load at startup be ready before a test clicks
        // anything.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void assertScreen(MainActivity activity, int screen) {
        for (int id : SCREENS) {
            // A hidden screen must be INVISIBLE; GONE would fail this check.
            assertEquals(id == screen ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startOpensModesAtOnceOrAfterTheInterstitialCloses() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        assertScreen(activity, R.id.screen_types);

        activity = launch();
        MainActivity.countADS = 1; // past the gate: the loaded interstitial shows first
        // No idle here, so the start screen can be seen while the interstitial is still up.
        activity.findViewById(R.id.btn_start).performClick();
        assertScreen(activity, R.id.screen_start);
        idle(); // the ad closes
        assertScreen(activity, R.id.screen_types);
    }

    @Test
    public void normalModeOpensGameWithFirstVisualizerAndLockedModesShowTheirDialog() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        // Mode 2 is locked on a fresh install, so clicking it leaves the modes screen and adds
        // fastDialog instead.
        click(activity, R.id.btn_types_2);
        assertScreen(activity, R.id.screen_types);
        assertTrue(activity.fastDialog.isAdded());
        // btn_first on a lock dialog only dismisses it, without unlocking.
        activity.fastDialog.getView().findViewById(R.id.btn_first).performClick();
        idle();
        assertFalse(activity.fastDialog.isAdded());

        click(activity, R.id.btn_types_3);
        assertTrue(activity.slowDialog.isAdded());
        activity.slowDialog.getView().findViewById(R.id.btn_first).performClick();
        idle();

        MainActivity.countADS = 0; // no interstitial in the way
        click(activity, R.id.btn_types_1);
        assertScreen(activity, R.id.screen_game);
        assertEquals(View.VISIBLE, activity.visualizerView1.getVisibility());
        // Mode 1 shows only the first visualizer; the other two are GONE, not INVISIBLE.
        assertEquals(View.GONE, activity.visualizerView2.getVisibility());
        assertEquals(View.GONE, activity.visualizerView3.getVisibility());
    }

    @Test
    public void watchedVideoUnlocksTheModeWhoseDialogWasShown() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        // No ad ready: a toast, and the mode stays locked.
        click(activity, R.id.btn_types_3);
        activity.slowDialog.getView().findViewById(R.id.btn_second).performClick();
        idle();
        assertEquals(activity.getString(R.string.not_download), ShadowToast.getTextOfLatestToast());
        // An empty string means the mode-3 unlock key "0.8" was never saved.
        assertEquals("", activity.dataKeeper.loadText("0.8"));

        // A skipped ad unlocks nothing.
        UnityAds.setTestAd(UnityAds.FinishState.SKIPPED);
        click(activity, R.id.btn_types_3);
        activity.slowDialog.getView().findViewById(R.id.btn_second).performClick();
        idle();
        assertEquals("", activity.dataKeeper.loadText("0.8"));

        UnityAds.setTestAd(UnityAds.FinishState.COMPLETED);
        click(activity, R.id.btn_types_3);
        activity.slowDialog.getView().findViewById(R.id.btn_second).performClick();
        idle();
        // A completed video saves "true" only under mode 3's key; mode 2's key "1.2" stays empty
        // and its lock image stays.
        assertEquals("true", activity.dataKeeper.loadText("0.8"));
        assertEquals("", activity.dataKeeper.loadText("1.2"));
        assertImage(activity, R.id.lock_3, R.mipmap.empty);
        assertImage(activity, R.id.lock_2, R.drawable.lock);

        MainActivity.countADS = 0;
        click(activity, R.id.btn_types_3);
        assertScreen(activity, R.id.screen_game);
        assertEquals(View.VISIBLE, activity.visualizerView3.getVisibility());
        // A freshly launched activity reads the stored unlock, so mode 3 stays unlocked.
        assertImage(launch(), R.id.lock_3, R.mipmap.empty);
    }

    @Test
    public void lockDialogRecreatedWithTheActivityStillUnlocksItsMode() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(controller.get(), R.id.btn_start);
        click(controller.get(), R.id.btn_types_3);
        // Recreating the activity restores the lock dialog; it is then found by its tag "SD" in
        // the framework fragment manager.
        MainActivity activity = controller.recreate().get();
        idle();
        UnityAds.setTestAd(UnityAds.FinishState.COMPLETED);
        Dialog dialog = (Dialog) activity.getFragmentManager().findFragmentByTag("SD");
        dialog.getView().findViewById(R.id.btn_second).performClick();
        idle();
        // The restored dialog must still reach the new activity, closing itself and saving the
        // unlock.
        assertFalse(dialog.isAdded());
        assertEquals("true", activity.dataKeeper.loadText("0.8"));
        assertEquals("", activity.dataKeeper.loadText("1.2"));
    }

    static void assertImage(MainActivity activity, int imageView, int drawable) {
        // getCreatedFromResId tells which resource the ImageView's drawable was loaded from.
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dialogTextSizeFollowsScreenSizeBucket() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        String[] buckets = {"small", "normal", "large", "xlarge"};
        // The text size for 20 dp grows by 1.5 per bucket: 20, 30, 45, 67.5. At mdpi, 1 dp is 1
        // px.
        float[] sizes = {20f, 30f, 45f, 67.5f};
        for (int i = 0; i < buckets.length; i++) {
            RuntimeEnvironment.setQualifiers(buckets[i] + "-mdpi");
            Dialog.setTextSizesDpi(text, 20, RuntimeEnvironment.getApplication());
            // The bucket name is the failure message, so a failing check names its bucket.
            assertEquals(buckets[i], sizes[i], text.getTextSize(), 0.01f);
        }
    }

    @Test
    public void backGoesFromGameToModesToStartAlternatingInnerAndGoogleAds() {
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        MainActivity.countADS = 0;
        click(activity, R.id.btn_types_1);
        click(activity, R.id.btn_start_game);
        // The start button in game mode starts the sampler, so leaving the game must stop it.
        assertTrue(activity.recordingSampler.isRecording());

        // Game to modes: the gate is open (countADS 2), so the inner ad shows first.
        MainActivity.countADS = 2;
        activity.onBackPressed();
        idle();
        // While the inner ad, a support fragment tagged "tag", is shown, the game screen stays.
        assertScreen(activity, R.id.screen_game);
        DialogFragment inner = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(inner.isAdded());
        inner.dismiss();
        idle();
        // The switch and the microphone stop happen only when the inner ad is dismissed.
        assertFalse(activity.recordingSampler.isRecording());
        assertScreen(activity, R.id.screen_types);

        // Modes to start, with the gate open again: now the Google interstitial shows.
        MainActivity.countADS = 2;
        activity.onBackPressed();
        // The screen stays until the looper runs; the Google interstitial is the ad this time, so
        // no "tag" fragment appears.
        assertScreen(activity, R.id.screen_types);
        idle();
        assertScreen(activity, R.id.screen_start);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));

        // Without ads in the way, Back switches at once.
        click(activity, R.id.btn_start);
        MainActivity.countADS = 1;
        // With countADS 1 the gate is shut, so Back switches at once without idling.
        activity.onBackPressed();
        assertScreen(activity, R.id.screen_start);
    }

    @Test
    public void backMovesOneScreenWhenTheAdOfTheTurnIsMissingAndLeavesFromStartOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The current network is kept so it can be restored after the offline launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch(); // offline: no ad loads
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_types_1);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Loads only the inner ad, now that the network is back.
        activity.appacheADS.LoadAd("key", activity);
        idle();

        // The gate opens on Google's turn, but only the inner ad is loaded.
        activity.ads = 2;
        MainActivity.countADS = 2;
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertScreen(activity, R.id.screen_types);

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertScreen(activity, R.id.screen_start);
        // Back from the start screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iconAdShowsOnceLoadedOpensOnTouchAndStopsPollingWhenStopped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View text = activity.findViewById(R.id.textViewIcon);
        ImageView icon = (ImageView) activity.findViewById(R.id.imageViewIcon);
        // 500 ms lets the icon ad load and show its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, text.getVisibility());
        // -1 means the drawable came from no resource, so it is the ad's bitmap.
        assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId()); // the ad's bitmap

        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressing down on the icon plays the click sound.
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.click_2));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // Releasing the touch opens the ad as an AdsIcon fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag") instanceof AdsIcon);

        controller.pause().stop();
        // After stop, nothing should make this text visible again, so 2 s more of looper time
        // tests that polling has stopped.
        text.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, text.getVisibility());
    }
}
