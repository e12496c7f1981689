/*
 * Drives MainActivity under Robolectric through its public view fields, then reads back texts,
 * visibilities and the resource ids that drawables were made from. Every test first registers the
 * sound and then starts through launch(). swipe plays one touch and drains the main looper, and
 * idling a further 700 ms lets a swipe's animation and sound finish. Default SharedPreferences
 * persist across launches within one test, which is how stored settings reach a new activity.
 */
package com.obritra.sabha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void registerSound() {
        // ShadowMediaPlayer fails on a data source it has no info for, so the rosa sound is
        // registered with an 80 ms duration and no preparation delay, which lets it complete
        // inside the 700 ms idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obritra.sabha/" + R.raw.rosa),
                new ShadowMediaPlayer.MediaInfo(80, 0));
    }

    private static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume, so its views are bound and
        // its preferences are read.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void storePreferences(String color, boolean soundOn) {
        // commit() writes synchronously, so the next launch sees the values; the keys must match
        // the ones MainActivity reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("color", color).putBoolean("soundOn", soundOn).commit();
    }

    /**
     * Both events share x 50 and time 0, and only y differs: a larger y2 moves down, a smaller one
     * moves up, and equal values don't move. The tests show that each case counts on release.
     */
    private static void swipe(MainActivity activity, float y1, float y2) {
        activity.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y1, 0));
        activity.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resId(Drawable drawable) {
        // Drawables are compared by the resource id Robolectric recorded when it created them.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void launchShowsTheStoredColourAndSoundSetting() {
        MainActivity activity = launch().get();
        assertEquals("0", activity.counterTxt.getText().toString());
        // With nothing stored, the count starts at 0, the background is the still frame r1_01 and
        // no supplication image is shown.
        assertEquals(R.drawable.r1_01, resId(activity.mesba7aLayout.getBackground()));
        assertEquals(View.INVISIBLE, activity.imgStr.getVisibility());
        // The sound button shows btn_sound_off while sound is on, and btn_sound_on once sound is
        // stored off.
        assertEquals(R.drawable.btn_sound_off, resId(activity.soundBtnBackGround.getBackground()));

        storePreferences("blue", false);
        activity = launch().get();
        assertEquals(R.drawable.b1_01, resId(activity.mesba7aLayout.getBackground()));
        assertEquals(R.drawable.btn_sound_on, resId(activity.soundBtnBackGround.getBackground()));
    }

    @Test
    public void eachReleaseCountsAndCyclesTheSupplications() {
        MainActivity activity = launch().get();

        // A downward swipe counts 1, shows str1 and runs the r1 animation with sound.
        swipe(activity, 100, 300);
        assertEquals("1", activity.counterTxt.getText().toString());
        assertEquals(View.VISIBLE, activity.imgStr.getVisibility());
        assertEquals(R.drawable.str1, resId(activity.imgStr.getDrawable()));
        assertEquals(R.drawable.r1, resId(activity.mesba7aLayout.getBackground()));
        assertTrue(((AnimationDrawable) activity.mesba7aLayout.getBackground()).isRunning());
        MediaPlayer player = activity.soundRosary;
        assertTrue(player.isPlaying());
        // Once the animation ends, the still frame returns, and the finished player has been
        // released (END).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(R.drawable.r1_01, resId(activity.mesba7aLayout.getBackground()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // An upward swipe plays r2 instead.
        swipe(activity, 300, 100);
        assertEquals(R.drawable.str2, resId(activity.imgStr.getDrawable()));
        assertEquals(R.drawable.r2, resId(activity.mesba7aLayout.getBackground()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        // A release without movement still counts, but it starts no animation and no player.
        swipe(activity, 200, 200);
        assertEquals("3", activity.counterTxt.getText().toString());
        assertEquals(R.drawable.str3, resId(activity.imgStr.getDrawable()));
        assertEquals(R.drawable.r1_01, resId(activity.mesba7aLayout.getBackground()));
        assertNull(activity.soundRosary);

        swipe(activity, 200, 200);
        assertEquals(R.drawable.str4, resId(activity.imgStr.getDrawable()));
        // The four images cycle with the count, so count 5 wraps back to str1, as count 1 did.
        swipe(activity, 200, 200);
        assertEquals("5", activity.counterTxt.getText().toString());
        assertEquals(R.drawable.str1, resId(activity.imgStr.getDrawable()));
    }

    @Test
    public void restartZeroesTheCountAndStartsTheSupplicationsOver() {
        MainActivity activity = launch().get();
        swipe(activity, 200, 200);
        swipe(activity, 200, 200);

        // Restart zeroes the count and hides the image, and the next count begins again at str1,
        // not str3.
        activity.btnRestart.performClick();
        assertEquals("0", activity.counterTxt.getText().toString());
        assertEquals(View.INVISIBLE, activity.imgStr.getVisibility());

        swipe(activity, 200, 200);
        assertEquals(R.drawable.str1, resId(activity.imgStr.getDrawable()));
    }

    @Test
    public void soundToggleIsStoredAndSilencesSwipes() {
        MainActivity activity = launch().get();
        // Toggling stores soundOn false and flips the icon; a moving swipe then creates no player.
        activity.btnSound.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("soundOn", true));
        assertEquals(R.drawable.btn_sound_on, resId(activity.soundBtnBackGround.getBackground()));
        swipe(activity, 100, 300);
        assertNull(activity.soundRosary);

        // The relaunch restores the off state from preferences, and a second click turns sound
        // back on.
        activity = launch().get();
        assertEquals(R.drawable.btn_sound_on, resId(activity.soundBtnBackGround.getBackground()));
        activity.btnSound.performClick();
        assertEquals(R.drawable.btn_sound_off, resId(activity.soundBtnBackGround.getBackground()));
    }

    @Test
    public void theCountSurvivesRecreation() {
        ActivityController<MainActivity> controller = launch();
        swipe(controller.get(), 200, 200);
        swipe(controller.get(), 200, 200);

        // recreate() destroys and rebuilds the activity, and the count of 2 must carry over.
        controller.recreate();
        assertEquals("2", controller.get().counterTxt.getText().toString());
    }

    @Test
    public void pausingPausesThePlayingSound() {
        ActivityController<MainActivity> controller = launch();
        swipe(controller.get(), 100, 300);
        assertTrue(controller.get().soundRosary.isPlaying());

        // Pausing stops playback but keeps the same player in soundRosary.
        controller.pause();
        MediaPlayer paused = controller.get().soundRosary;
        assertFalse(paused.isPlaying());

        controller.resume();
        // The next sounded swipe after resuming releases that paused player.
        swipe(controller.get(), 100, 300);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void backFinishes() {
        MainActivity activity = launch().get();
        // Only the down event is sent, so the activity must finish on it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAColourStoresAndShowsIt() {
        MainActivity activity = launch().get();
        activity.btnColor.performClick();
        // btnColor opens an AlertDialog whose exact title is asserted, so changing that text
        // breaks this test.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("تغيير لون المسبحة", shadowOf(dialog).getTitle().toString());

        // Picking blue closes the dialog, stores "blue" and switches the still frame to b1_01; the
        // next swipe then animates b1.
        dialog.findViewById(R.id.btnBlue).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("blue", PreferenceManager.getDefaultSharedPreferences(activity).getString("color", null));
        assertEquals(R.drawable.b1_01, resId(activity.mesba7aLayout.getBackground()));
        swipe(activity, 100, 300);
        assertEquals(R.drawable.b1, resId(activity.mesba7aLayout.getBackground()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        activity.btnColor.performClick();
        // Cancelling the dialog leaves the chosen colour as it was.
        ShadowAlertDialog.getLatestDialog().cancel();
        assertEquals(R.drawable.b1_01, resId(activity.mesba7aLayout.getBackground()));
    }

    @Test
    public void aStoredColourWithNoCaseLeavesTheLayoutsBackground() {
        // A stored colour the activity has no case for leaves the layout without a background,
        // both before and after a swipe, while counting still works.
        storePreferences("purple", true);
        MainActivity activity = launch().get();
        assertNull(activity.mesba7aLayout.getBackground());

        swipe(activity, 100, 300);
        assertEquals("1", activity.counterTxt.getText().toString());
        assertNull(activity.mesba7aLayout.getBackground());
    }
}
