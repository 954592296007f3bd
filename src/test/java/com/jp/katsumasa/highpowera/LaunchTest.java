/*
 * Finds every launcher entry the package declares and starts each one from its own intent, as a
 * launcher would. It then checks that the menu buttons or the game's start button and 25 card
 * slots exist. The set of activities started must be exactly MainActivity and A03.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Starts the app as a launcher does: each of the package's launcher activities, from its intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentsOpenTheMenuAndTheReadingCards() throws Exception {
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.jp.katsumasa.highpowera");
        List<Class<?>> started = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(query, 0)) {
            // Naming the component sends the copied launcher intent to this entry and to no other.
            Intent intent = new Intent(query).setComponent(
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            // The activity is loaded by its class name, and asSubclass fails at once if the entry
            // is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            started.add(activity.getClass());
            List<Integer> ids = new ArrayList<>();
            // The menu needs its four navigation buttons. Any other entry is checked as a card
            // screen, with start2 and Image001 to Image025.
            if (activity instanceof MainActivity) {
                ids.addAll(Arrays.asList(R.id.a01, R.id.a02, R.id.a04, R.id.a99));
            } else {
                ids.add(R.id.start2);
                for (int i = 1; i <= 25; i++) {
                    ids.add(activity.getResources().getIdentifier(
                            String.format("Image%03d", i), "id", activity.getPackageName()));
                }
            }
            for (int id : ids) {
                assertNotNull(activity.findViewById(id));
            }
        }
        // Comparing sets ignores order, but a missing or extra launcher activity still fails.
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class, A03.class)),
                new HashSet<>(started));
    }
}
