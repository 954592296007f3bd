/*
 * Checks A03's fixed-order game. The deck array is read from the activity, and its first 25 cards
 * are laid. Cards are then read in deck order, and each tap is judged with "正解" or "不正解" on the
 * start button. Every answered place is refilled with the next unused card, deck[25], then
 * deck[26], and so on. The test walks through a right tap, a wrong tap and an early tap, advancing
 * Robolectric's clock between them.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class A03Test {

    private final A03 activity = Robolectric.buildActivity(A03.class).setup().get();
    private final TextView text = activity.findViewById(R.id.textView1);
    private final Button start = activity.findViewById(R.id.start2);
    /** The deck, in the order the cards are read; its first 25 are laid at the start. */
    private final int[] deck = ReflectionHelpers.getField(activity, "randNum");

    private ImageView slot(int i) {
        return activity.findViewById(activity.getResources().getIdentifier(
                String.format("Image%03d", i), "id", activity.getPackageName()));
    }

    private ImageView card(int poem) {
        for (int i = 1; i <= 25; i++) {
            ImageView card = slot(i);
            // The LayerDrawable check skips marked cards, whose drawable no longer matches a plain
            // resource. A missing card fails the test at once.
            if (!(card.getDrawable() instanceof LayerDrawable)
                    && shadowOf(card.getDrawable()).getCreatedFromResId() == Constant.gazoR[poem]) {
                return card;
            }
        }
        throw new AssertionError("card " + poem + " is not on the board");
    }

    private void idle(long millis) {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the reading of one card. */
    private void awaitReading(int poem) {
        // The loop has no limit, so a phrase that never appears hangs the test instead of failing
        // it.
        while (!text.getText().toString().equals(Constant.kamik[poem])) {
            idle(150);
        }
    }

    @Test
    public void tapsAreJudgedAndEachAnsweredPlaceGetsTheNextCardOfTheDeck() {
        Set<Integer> laid = new HashSet<>();
        for (int i = 1; i <= 25; i++) {
            laid.add(shadowOf(slot(i).getDrawable()).getCreatedFromResId());
        }
        assertEquals(25, laid.size());

        start.performClick();
        awaitReading(deck[0]);
        ImageView first = card(deck[0]);
        first.performClick();
        assertEquals("正解", start.getText().toString());
        assertTrue(first.getDrawable() instanceof LayerDrawable);

        awaitReading(deck[1]);
        // The first answered place now shows the 26th card of the deck.
        assertEquals(Constant.gazoR[deck[25]].intValue(), shadowOf(first.getDrawable()).getCreatedFromResId());
        ImageView second = card(deck[1]);
        (second == slot(1) ? slot(2) : slot(1)).performClick();
        assertEquals("不正解", start.getText().toString());
        assertTrue(second.getDrawable() instanceof LayerDrawable);

        // The mark shows for 2 s, then the next reading shows the card dealt in the second
        // place: the deck's 27th.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(second.getDrawable() instanceof LayerDrawable);
        idle(2000);
        // The second answered place received deck[26], the next card after the one dealt for the
        // first place.
        assertEquals(Constant.gazoR[deck[26]].intValue(), shadowOf(second.getDrawable()).getCreatedFromResId());

        // A card taken before its phrase is whole starts one new reading, at the usual pace.
        ImageView third = card(deck[2]);
        // Waiting for two characters makes the tap land while the phrase is still being typed.
        while (text.getText().length() < 2) {
            idle(150);
        }
        third.performClick();
        idle(1900);
        // At 1.9 s the mark is still up.
        assertTrue(third.getDrawable() instanceof LayerDrawable);
        idle(5000);
        // After the mark, the line is cleared before the next phrase starts, and deck[3] is read
        // next, so the early tap produced one new reading and not two.
        assertEquals("", text.getText().toString());
        awaitReading(deck[3]);
    }
}
