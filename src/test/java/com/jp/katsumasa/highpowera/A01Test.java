/*
 * Drives A01's reaction test through its buttons. Pressing start arms the round, a timer thread
 * later switches the signal image, and a press of tapStop is judged against that signal. The tests
 * then read the result text and the HIGH_RESULT table to check the outcome. Both outcomes must
 * return the screen to its idle state, so another round can start.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class A01Test {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity and
     * its own view lookups.
     */
    private final A01 activity = Robolectric.buildActivity(A01.class).setup().get();
    private final ImageView signal = activity.findViewById(R.id.signal);
    private final TextView result = activity.findViewById(R.id.result);

    /**
     * Returns the drawable resource the image was created from, so assertions compare it with
     * R.drawable IDs rather than with bitmaps.
     */
    private int signalImage() {
        return shadowOf(signal.getDrawable()).getCreatedFromResId();
    }

    private List<Map<String, String>> highResults() {
        DbOpenHelper helper = new DbOpenHelper(activity);
        return helper.getSoroRank(helper.getReadableDatabase(), "HIGH_RESULT");
    }

    /**
     * This is the state after any finished round: the idle signal is shown, start is enabled and
     * tapStop is disabled.
     */
    private void assertReadyForAnotherStart() {
        assertEquals(R.drawable.btn045_01, signalImage());
        assertTrue(activity.findViewById(R.id.start1).isEnabled());
        assertFalse(activity.findViewById(R.id.tapStop).isEnabled());
    }

    @Test
    public void tapAfterTheSignalShowsAndStoresTheTime() throws Exception {
        activity.findViewById(R.id.start1).performClick();
        assertTrue(activity.findViewById(R.id.tapStop).isEnabled());
        assertFalse(activity.findViewById(R.id.start1).isEnabled());

        // The signal comes on from a timer thread after 1 to 10 s.
        long deadline = System.currentTimeMillis() + 11000;
        // This polls real time because the signal is set from another thread, and idling the main
        // looper runs the UI update it posts. The 11 s deadline covers the longest 10 s wait.
        while (signalImage() != R.drawable.btn045_04 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertEquals(R.drawable.btn045_04, signalImage());
        // This keeps the measured reaction at 300 ms or more, which the time check below relies
        // on.
        Thread.sleep(300);
        activity.findViewById(R.id.tapStop).performClick();

        String text = result.getText().toString();
        Matcher time = Pattern.compile("結果：(\\d\\d):(\\d\\d\\d)").matcher(text);
        assertTrue(text, time.matches());
        // The two groups are seconds and milliseconds: "結果：00:412" gives 0 × 1000 + 412 = 412,
        // which is at least 300.
        assertTrue(text, Integer.parseInt(time.group(1)) * 1000 + Integer.parseInt(time.group(2)) >= 300);
        List<Map<String, String>> rows = highResults();
        assertEquals(1, rows.size());
        // Dropping the three-character label leaves the stored form, such as "00:412".
        assertEquals(text.substring(3), rows.get(0).get("main"));
        assertReadyForAnotherStart();
    }

    @Test
    public void tapBeforeTheSignalIsAFalseStart() throws Exception {
        activity.findViewById(R.id.start1).performClick();
        // The tap comes right after start, long before the earliest 1 s signal, so no time is
        // stored.
        activity.findViewById(R.id.tapStop).performClick();

        assertEquals("結果：フライング", result.getText().toString());
        assertTrue(highResults().isEmpty());
        assertReadyForAnotherStart();
    }
}
