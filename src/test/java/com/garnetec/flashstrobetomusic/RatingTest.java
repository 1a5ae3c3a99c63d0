/*
 * Tests the rating dialog and the "more games" link on MainActivity under Robolectric. The dialog
 * is reached through the rate button or, after enough counted screen changes, by itself. Low
 * ratings ask for feedback, and high ratings open the store page and save that the app was rated.
 * Helpers find the dialog by tag "dialog_rating" and idle the main looper after each tap, so its
 * dismissal has happened before assertions.
 */
package com.garnetec.flashstrobetomusic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garnetec.flashstrobetomusic.MainScreenTest.click;
import static com.garnetec.flashstrobetomusic.MainScreenTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Before
    public void resetCounters() {
        // countADS is static, so each test starts from zero and no interstitial shows.
        MainActivity.countADS = 0;
    }

    private static DialogRaitingFragment rating(MainActivity activity) {
        return (DialogRaitingFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_rating");
    }

    private static void tap(MainActivity activity, int id) {
        rating(activity).getView().findViewById(id).performClick();
        MainScreenTest.idle();
    }

    private static int background(View view) {
        // Star and button states are checked by the resource their background was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fewStarsAskForFeedbackAndSendClosesTheDialog() {
        MainActivity activity = launch();
        click(activity, R.id.imageViewRate);
        tap(activity, R.id.btn_star2);
        // The test taps the dialog background between the star and the checks.
        tap(activity, R.id.dialogLayout); // the background does nothing
        View view = rating(activity).getView();
        // A rating of 2 fills stars 1 and 2 (star1) and leaves 3 on empty (star0).
        assertEquals(R.drawable.star1, background(view.findViewById(R.id.btn_star2)));
        assertEquals(R.drawable.star0, background(view.findViewById(R.id.btn_star3)));
        assertEquals(R.drawable.bcg2, background(view.findViewById(R.id.dialogLayout)));
        // Below a threshold the dialog asks for written feedback, showing the text field and the
        // send button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.Edit_text).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_send).getVisibility());

        // The reference is kept because the dialog is gone from the fragment manager after
        // sending.
        DialogRaitingFragment dialog = rating(activity);
        tap(activity, R.id.btn_send);
        assertTrue(shadowOf(dialog.sp).wasResourcePlayed(R.raw.send));
        assertEquals(R.drawable.send2, background(view.findViewById(R.id.btn_send)));
        assertEquals(activity.getString(R.string.send), ShadowToast.getTextOfLatestToast());
        assertNull(rating(activity));
    }

    @Test
    public void manyStarsRateTheAppAndOpenItsStorePage() {
        MainActivity activity = launch();
        click(activity, R.id.imageViewRate);
        View view = rating(activity).getView();
        tap(activity, R.id.btn_star4);
        // A rating of 4 fills up to the fourth star, closes the dialog and starts a view intent
        // for the store page.
        assertEquals(R.drawable.star1, background(view.findViewById(R.id.btn_star4)));
        assertEquals(R.drawable.star0, background(view.findViewById(R.id.btn_star5)));
        assertNull(rating(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garnetec.flashstrobetomusic", store.getDataString());
        // The rated flag is stored in the activity's private preferences under "isRated".
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false));
    }

    private static void playAndLeaveGame(MainActivity activity) {
        click(activity, R.id.btn_start);
        MainActivity.countADS = 0;
        click(activity, R.id.btn_types_1);
        back(activity);
    }

    /** Back from the game or modes screen, with no ad on the way. */
    private static void back(MainActivity activity) {
        // countADS 1 keeps the ad gate shut, so Back switches screens at once.
        MainActivity.countADS = 1;
        activity.onBackPressed();
        MainScreenTest.idle();
    }

    @Test
    public void dialogOpensByItselfAfterCountedActionsUntilBackSaysDontAskAgain() {
        MainActivity activity = launch();
        // A later Back and a second round push the count past the threshold, and the dialog
        // appears by itself.
        playAndLeaveGame(activity); // 3 counted actions: not yet
        assertNull(rating(activity));
        back(activity);
        playAndLeaveGame(activity);
        assertTrue(rating(activity).isAdded());

        // btn_back closes the dialog and keeps it from opening by itself again.
        tap(activity, R.id.btn_back);
        assertNull(rating(activity));
        back(activity);
        playAndLeaveGame(activity); // 4 more counted actions, but rated now
        assertNull(rating(activity));
    }

    @Test
    public void moreGamesOpensTheMarketOrFallsBackToTheWeb() {
        MainActivity activity = launch();
        click(activity, R.id.btn_more);
        // Robolectric does not check intents by default, so the market intent starts as is.
        assertEquals(activity.getString(R.string.market_app), shadowOf(activity).getNextStartedActivity().getDataString());

        // From here, starting an intent that no activity resolves fails, so the app must fall back
        // to the web intent. That intent is registered below with a browser entry.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_web)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(activity, R.id.btn_more);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
