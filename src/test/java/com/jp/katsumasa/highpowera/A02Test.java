/*
 * Plays A02's card game against Robolectric's clock. The board holds 25 of the 100 poems. The
 * activity types out one upper phrase at a time, in kanji or hiragana, and the player touches the
 * matching card. A miss marks the read card with an overlay and deals a replacement. After 25
 * cards the result text shows the time, and a new best goes to SORO_RESULT and SaveData.dat. An
 * optional dialog then sends that best time to the netrank backend, either creating a new record
 * or updating the saved one. The save file, database and backend come from AppFiles.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class A02Test {

    /**
     * The field order matters: AppFiles initializes the backend, and the test's database helper
     * uses the same application, before the activity is built.
     */
    private final AppFiles files = new AppFiles();
    private final DbOpenHelper helper = new DbOpenHelper(files.app);
    private final SQLiteDatabase db = helper.getWritableDatabase();
    private final A02 activity = Robolectric.buildActivity(A02.class).setup().get();
    private final TextView text = activity.findViewById(R.id.textView1);
    private final Button start = activity.findViewById(R.id.start2);
    /**
     * Both phrase forms map to the poem index, so whatever script is on screen identifies the
     * poem, while a half-typed phrase matches no key.
     */
    private final Map<String, Integer> poems = new HashMap<>();

    public A02Test() {
        for (int i = 0; i < 100; i++) {
            poems.put(Constant.kamik[i], i);
            poems.put(Constant.kamik2[i], i);
        }
    }

    private void idle(long millis) {
        // idleFor advances the scheduler's clock and runs every task due by then, so timed typing
        // progresses without real waiting.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<ImageView> board() {
        List<ImageView> cards = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // This resolves the IDs Image001 to Image025 by name, so 7 becomes "Image007".
            cards.add((ImageView) activity.findViewById(
                    activity.getResources().getIdentifier(String.format("Image%03d", i), "id", activity.getPackageName())));
        }
        return cards;
    }

    private static int image(ImageView card) {
        return shadowOf(card.getDrawable()).getCreatedFromResId();
    }

    /** Runs the clock until a whole upper phrase has been typed, and returns its poem. */
    private int awaitReading() {
        // Up to 300 steps of 100 ms allow 30 s of simulated time before the test fails.
        for (int i = 0; i < 300; i++) {
            idle(100);
            Integer poem = poems.get(text.getText().toString());
            if (poem != null) {
                return poem;
            }
        }
        throw new AssertionError("no poem was read: " + text.getText());
    }

    private ImageView card(int poem) {
        for (ImageView card : board()) {
            // Taken cards are invisible and marked cards hold a LayerDrawable, so neither can
            // match. The method returns null when the read poem is not on the board.
            if (card.getVisibility() == View.VISIBLE && !(card.getDrawable() instanceof LayerDrawable)
                    && image(card) == Constant.gazoR[poem]) {
                return card;
            }
        }
        return null;
    }

    private void touch(View card) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough, and the event starts and occurs at the same uptime.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // This runs whatever the touch posted to the main thread before the caller checks the
        // card.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Takes the 25 cards without a miss and returns the time shown. */
    private String playWholeGame() {
        // Each turn waits for a whole phrase, touches its card and expects that card to vanish.
        // All 25 turns end the game.
        start.performClick();
        for (int taken = 0; taken < 25; taken++) {
            ImageView card = card(awaitReading());
            touch(card);
            assertEquals(View.INVISIBLE, card.getVisibility());
        }
        // Group 1 is the time, such as "01分02秒003". The best-time line is optional because it
        // appears only when the run is not a new best.
        Matcher result = Pattern.compile("結果タイム：(\\d\\d分\\d\\d秒\\d\\d\\d) 不正解数：0(\\n最速タイム：.*)?")
                .matcher(text.getText());
        assertTrue(text.getText().toString(), result.matches());
        assertEquals("再戦", start.getText().toString());
        assertTrue(start.isEnabled());
        return result.group(1);
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void opensWith25DifferentCards() {
        Set<Integer> images = new HashSet<>();
        for (ImageView card : board()) {
            images.add(image(card));
        }
        // 25 distinct resource IDs, all drawn from gazoR, means no card is laid twice.
        assertEquals(25, images.size());
        assertTrue(Arrays.asList(Constant.gazoR).containsAll(images));
    }

    @Test
    public void readsTheOpeningPoemThenAPhraseInKanjiOrHiragana() {
        Button hirakan = activity.findViewById(R.id.hirakan);
        assertEquals("漢字", hirakan.getText().toString());
        start.performClick();
        // After 4 s of clock, the opening poem is on screen before any scored phrase.
        idle(3000 + 1000);
        assertTrue(text.getText().toString().startsWith("難波津に  咲く"));

        int poem = awaitReading();
        assertEquals(Constant.kamik[poem], text.getText().toString());
        assertNotNull(card(poem));

        // Toggling the button relabels it, and the phrase read after the next take comes from
        // kamik2 instead of kamik.
        hirakan.performClick();
        assertEquals("ひら", hirakan.getText().toString());
        touch(card(poem));
        assertEquals(Constant.kamik2[awaitReading()], text.getText().toString());
    }

    @Test
    public void missMarksTheReadCardAndDealsANewOneInItsPlace() {
        Set<Integer> laid = new HashSet<>();
        for (ImageView card : board()) {
            laid.add(image(card));
        }
        start.performClick();
        ImageView read = card(awaitReading());
        // This picks the first slot unless it holds the read card, in which case it picks the
        // second, so the touch is always a miss.
        ImageView other = board().get(board().get(0) == read ? 1 : 0);

        touch(other);

        // The miss marks the read card, not the one touched, and the touched card stays on the
        // board.
        assertTrue(read.getDrawable() instanceof LayerDrawable);
        assertEquals(View.VISIBLE, other.getVisibility());
        idle(2000);
        // After the 2 s mark, the read card's place shows an image that was not among the first
        // 25, so a new card was dealt.
        assertFalse(laid.contains(image(read)));
        assertNotNull(card(awaitReading()));
    }

    @Test
    public void bestTimeIsStoredSavedAndRegisteredOnRequest() throws Exception {
        // The saved best of "99分99秒999" is beaten by any game, and the save holds no IDs yet. One
        // other record is seeded so that the user's record lands at index 1.
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));
        files.seedNetrank("はなこ", 0, "00分50秒000");

        String time = playWholeGame();

        assertEquals(time, helper.getSoroRank(db, "SORO_RESULT").get(0).get("main"));
        assertEquals(time, files.readSaveData().getResultTime());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // With no saved objectId, accepting creates a second record with netUniqueId 1, and its
        // IDs are written back to the save file.
        AppFiles.assertNetrank(files.netrank().get(1), files.readSaveData(), "たろう", 1, time);

        // After the game, the start button finishes this activity and starts a fresh A02.
        start.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(A02.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredUserUpdatesTheSameRecord() throws Exception {
        NCMBObject mine = files.seedNetrank("たろう", 0, "99分99秒999");
        // The save file points at an existing record, so accepting must update it rather than add
        // one: the count stays 1 and the objectId is kept.
        files.writeSaveData(files.bean("たろう", "99分99秒999", mine.getString("objectId"), "0"));

        String time = playWholeGame();
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        List<NCMBObject> records = files.netrank();
        assertEquals(1, records.size());
        assertEquals(time, records.get(0).getString("resultTime"));
        assertEquals(mine.getString("objectId"), files.readSaveData().getObjectId());
    }

    @Test
    public void declinedRankingSendsNothing() throws Exception {
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));

        String time = playWholeGame();
        // Declining still leaves the new best in the save file, but the backend gets nothing.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(files.netrank().isEmpty());
        assertEquals(time, files.readSaveData().getResultTime());
    }

    @Test
    public void slowerTimeShowsTheBestTimeAndAsksNothing() throws Exception {
        // "00分00秒000" cannot be beaten, so the game is a slower run: the time is still stored as a
        // second row, no dialog appears and the saved best is unchanged.
        files.writeSaveData(files.bean("たろう", "00分00秒000", "", ""));
        helper.onInsert(db, "SORO_RESULT", "00分00秒000");

        playWholeGame();

        assertTrue(text.getText().toString().endsWith("\n最速タイム：00分00秒000"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, helper.getSoroRank(db, "SORO_RESULT").size());
        assertEquals("00分00秒000", files.readSaveData().getResultTime());
    }
}
