/*
 * Drives the game board screen under Robolectric with a paused choreographer and a hand-advanced
 * main looper, so each test steps time in 10 ms frames and animations and delayed tasks fire as
 * elapsed time dictates. The tests check the dealt card images, the timed round (cards hidden,
 * second deal, back button shown, screen closing itself near 100 s), lifecycle cases, media player
 * release and the order of analytics log lines. The helpers open, idle and cards are shared by
 * every test, and setUp must run first so timing and static telemetry fields start from a known
 * state.
 */
package com.valvanor.mobile.gen.next.mindgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoardActivityTest {
    /**
     * Milliseconds the looper advances per idle step, and also the choreographer frame delay, so
     * each step delivers exactly one frame.
     */
    private static final long FRAME = 10;
    /**
     * Compared as sets, so the order in which cards are laid out does not matter.
     */
    private static final List<Integer> FIRST_DEAL = Arrays.asList(
            R.drawable.d13, R.drawable.c11, R.drawable.s13, R.drawable.h12, R.drawable.c12, R.drawable.h11);
    /**
     * Only five of these appear in the second deal; the sixth slot shows the empty drawable
     * instead.
     */
    private static final List<Integer> SECOND_DEAL = Arrays.asList(
            R.drawable.h13, R.drawable.s11, R.drawable.c13, R.drawable.d12, R.drawable.s12, R.drawable.d11);

    @Before
    public void setUp() {
        // Frames follow the clock, one frame for each idle step, and the player knows its media, as
        // on a device; the analytics state outlives a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(50, 0));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        // The field names must match TelemetryManager's static fields exactly, or setStaticField
        // throws.
        ReflectionHelpers.setStaticField(TelemetryManager.class, "init", false);
        ReflectionHelpers.setStaticField(TelemetryManager.class, "runningActivities", 0);
    }

    /**
     * setup() runs create, start, resume and visible, so the first deal is already on screen.
     */
    private static ActivityController<GameBoardActivity> open() {
        return Robolectric.buildActivity(GameBoardActivity.class).setup();
    }

    /**
     * Steps in whole frames, so a duration not divisible by FRAME rounds up: idle(15) runs two
     * steps, 20 ms.
     */
    private static void idle(long millis) {
        for (long time = 0; time < millis; time += FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        }
    }

    private static List<Integer> cards(GameBoardActivity activity) {
        List<Integer> cards = new ArrayList<>();
        for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3,
                R.id.imageView4, R.id.imageView5, R.id.imageView6}) {
            ImageView view = activity.findViewById(id);
            // A visible view yields the resource id its bitmap was decoded from; a hidden one
            // yields its visibility constant, so one list reports both.
            cards.add(view.getVisibility() == View.VISIBLE
                    ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId()
                    : view.getVisibility());
        }
        return cards;
    }

    @Test
    public void boardOpensWithTheFirstDealEachCardOnce() {
        List<Integer> dealt = cards(open().get());
        assertEquals(new HashSet<>(FIRST_DEAL), new HashSet<>(dealt));
        // Set equality alone would pass with a repeated card; the size check rules out duplicates.
        assertEquals(6, new HashSet<>(dealt).size());
    }

    @Test
    public void roundHidesTheDealDealsAgainShowsBackAndCloses() {
        GameBoardActivity activity = open().get();
        View back = activity.findViewById(R.id.back_button);
        idle(6500);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE),
                cards(activity));

        // At 7.5 s in total the second deal is on the board.
        idle(1000);
        List<Integer> dealt = cards(activity);
        assertEquals(R.drawable.empty, (int) dealt.get(5));
        assertEquals(5, new HashSet<>(dealt.subList(0, 5)).size());
        assertTrue(SECOND_DEAL.containsAll(dealt.subList(0, 5)));

        // Totals 9.5 s with the back button still hidden, then 10.5 s with it shown.
        idle(2000);
        assertEquals(View.INVISIBLE, back.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, back.getVisibility());

        // 10.5 s plus 89 s is 99.5 s, still open; one more second reaches 100.5 s, so the round
        // ends between those two times.
        idle(89000);
        assertFalse(activity.isFinishing());
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeLeaveOneClockRunning() {
        ActivityController<GameBoardActivity> controller = open();
        idle(2000);
        // Resuming at 2 s starts the countdown again: the screen is still open at 100.5 s and
        // closes by 102.5 s, which holds only if the clock from before the pause no longer runs.
        controller.pause().resume();
        idle(98500);
        assertFalse(controller.get().isFinishing());
        idle(2000);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backClickClosesTheScreen() {
        GameBoardActivity activity = open().get();
        // 10.5 s is the first point at which the other tests see the back button visible.
        idle(10500);
        assertTrue(activity.findViewById(R.id.back_button).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppedScreenDoesNotCloseItself() {
        ActivityController<GameBoardActivity> controller = open();
        controller.pause().stop();
        // 101 s is past the time at which a running screen closes itself.
        idle(101000);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void playFilePlaysTheAssetAndReleasesThePlayerBefore() {
        GameBoardActivity activity = open().get();
        activity.playFile("tap");
        MediaPlayer first = activity.mediaPlayer;
        assertEquals(State.STARTED, shadowOf(first).getState());

        // The earlier player ends up released, and the new one stays idle because "missing" never
        // starts.
        activity.playFile("missing");
        assertEquals(State.END, shadowOf(first).getState());
        assertNotSame(first, activity.mediaPlayer);
        assertEquals(State.IDLE, shadowOf(activity.mediaPlayer).getState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void heldPlayerIsReleasedWhenTheRoundEndsOrTheScreenStops() {
        GameBoardActivity ended = open().get();
        ended.playFile("tap");
        MediaPlayer player = ended.mediaPlayer;
        // 100.5 s is past the end of the round.
        idle(100500);
        assertEquals(State.END, shadowOf(player).getState());

        ActivityController<GameBoardActivity> stopped = open();
        stopped.get().playFile("tap");
        player = stopped.get().mediaPlayer;
        stopped.pause().stop();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void analyticsSessionSpansTheVisibleScreens() {
        ActivityController<GameBoardActivity> first = open();
        ActivityController<GameBoardActivity> second = open();
        // With two screens visible, stopping one must not close the session.
        first.pause().stop();
        assertFalse(analytics().contains("closeSession"));
        second.pause().stop();
        // Integrate and openSession appear once, and closeSession only after the last screen
        // stops.
        assertEquals(Arrays.asList("integrate YOUR_LOCALYTICS_APP_KEY", "tagScreen GameBoardActivity", "upload",
                "openSession", "tagEvent Tried", "upload",
                "tagScreen GameBoardActivity", "upload", "tagEvent Tried", "upload", "closeSession"), analytics());
    }

    /**
     * Collects, in log order, the messages written under the "Localytics" tag.
     */
    private static List<String> analytics() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
