/*
 * Drives MainActivity under Robolectric through the first-launch nickname dialog, the save and
 * net-ranking registration both online and offline, and the menu taps with their pressed images,
 * delayed screen starts, two-second debounce and ringer-dependent sound. AppFiles seeds and reads
 * the save data and the backend records around each launch. The helpers order the work: launch
 * builds the activity, tap clears the static debounce time, enterNickname presses the dialog's
 * positive button, and awaitRegistration or idle run what the activity posts to its main looper.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AppFiles files = new AppFiles();

    private MainActivity launch() {
        // setup runs create, start and resume and makes the views visible, so a first-launch
        // dialog is already showing when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A tap long after any other: the debounce reads the wall clock, which tests can't move. */
    private void tap(MainActivity activity, int id) {
        // Zero makes the last tap look long past, so this tap gets through the two-second debounce
        // whatever tap came before it.
        ReflectionHelpers.setStaticField(MainActivity.class, "mOldClickTime", 0L);
        activity.findViewById(id).performClick();
    }

    private void enterNickname(MainActivity activity, String name) {
        activity.editView.setText(name);
        activity.dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the registration thread, and runs what it hands back to the UI thread. */
    private void awaitRegistration(MainActivity activity) throws InterruptedException {
        // Stops once the activity has cleared dlg, or after 500 rounds of 10 ms, about five
        // seconds; it never fails by itself, so a stalled registration shows up in the asserts
        // that follow.
        for (int i = 0; i < 500 && activity.dlg != null; i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which Robolectric otherwise leaves
            // waiting.
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    private void idle(MainActivity activity, long millis) {
        // Moves only Robolectric's looper clock forward and runs the delayed tasks due by then.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstLaunchKeepsAskingUntilANicknameIsGiven() {
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        enterNickname(activity, "");
        // An empty name is refused with a toast, and the dialog stays up with nothing saved.
        assertEquals("１文字以上入力して下さい。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(files.hasSaveData());
    }

    @Test
    public void nicknameIsSavedAndRegisteredInTheNetRanking() throws Exception {
        // The two seeded records hold ranks 0 and 1, so the new nickname lands at index 2 with
        // rank 2.
        files.seedNetrank("はなこ", 0, "99分99秒999");
        files.seedNetrank("じろう", 1, "01分02秒003");
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        enterNickname(activity, "たろう");
        awaitRegistration(activity);

        assertFalse(dialog.isShowing());
        A99Bean bean = files.readSaveData();
        assertEquals("たろう", bean.getName());
        assertEquals("99分99秒999", bean.getResultTime());
        List<NCMBObject> records = files.netrank();
        assertEquals(3, records.size());
        AppFiles.assertNetrank(records.get(2), bean, "たろう", 2, "99分99秒999");
    }

    @Test
    public void offlineNicknameIsSavedWithoutANetId() throws Exception {
        // With no active network every backend call fails, so the save keeps a uuid but leaves
        // objectId and uniqueId empty.
        files.setOnline(false);
        MainActivity activity = launch();

        enterNickname(activity, "たろう");
        awaitRegistration(activity);

        A99Bean bean = files.readSaveData();
        assertEquals("たろう", bean.getName());
        assertFalse(bean.getUuid().isEmpty());
        assertEquals("", bean.getObjectId());
        assertEquals("", bean.getUniqueId());
        // Back online only so that the store can be read, since NCMB refuses it while offline; it
        // must still be empty.
        files.setOnline(true);
        assertTrue(files.netrank().isEmpty());
    }

    @Test
    public void laterLaunchOpensNoDialog() throws Exception {
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));
        launch();
        // Robolectric resets ShadowDialog between tests, so null here means this launch opened no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachMenuImageShowsItsPressedImageAndOpensItsScreen() throws Exception {
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));
        MainActivity activity = launch();
        // Each row holds the menu image, the image shown while it is pressed, and the image it
        // returns to.
        int[][] menu = {
                {R.id.a01, R.drawable.start12, R.drawable.start02},
                {R.id.a02, R.drawable.start11, R.drawable.start01},
                {R.id.a04, R.drawable.start14, R.drawable.start04},
                {R.id.a99, R.drawable.start19, R.drawable.start09}};
        Class<?>[] screens = {A01.class, A02.class, A04.class, A99.class};
        for (int i = 0; i < menu.length; i++) {
            ImageView image = activity.findViewById(menu[i][0]);
            tap(activity, menu[i][0]);
            assertEquals(menu[i][1], shadowOf(image.getDrawable()).getCreatedFromResId());

            // 800 ms lets the delayed steps run, so the image goes back and the screen starts.
            idle(activity, 800);
            assertEquals(menu[i][2], shadowOf(image.getDrawable()).getCreatedFromResId());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void secondTapWithinTwoSecondsIsIgnored() throws Exception {
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));
        MainActivity activity = launch();
        tap(activity, R.id.a01);
        idle(activity, 800);
        // Takes the A01 intent off the queue so that the null check below concerns only a02.
        shadowOf(activity).getNextStartedActivity();

        ImageView a02 = activity.findViewById(R.id.a02);
        // performClick instead of tap, so the debounce time set by the a01 tap still holds and
        // this click falls inside two seconds.
        a02.performClick();
        idle(activity, 800);
        assertEquals(R.drawable.start01, shadowOf(a02.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Thread.sleep(2000);
        a02.performClick();
        idle(activity, 800);
        assertEquals(A02.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapSoundPlaysUnlessTheRingerIsSilent() throws Exception {
        files.writeSaveData(files.bean("たろう", "99分99秒999", "", ""));
        MainActivity activity = launch();
        // soundPool is a private field of the activity, read by reflection to check what it
        // played.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        ImageView a04 = activity.findViewById(R.id.a04);

        // In silent mode the tap still shows its pressed image but plays no sound.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        tap(activity, R.id.a04);
        assertEquals(R.drawable.start14, shadowOf(a04.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.tatamitataku));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tap(activity, R.id.a04);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.tatamitataku));
    }
}
