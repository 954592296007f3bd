/*
 * Exercises A99's profile screen. It reads SaveData.dat at setup and shows the player's rank among
 * the netrank records, best time, nickname, registered ID and user ID. The toroku button renames
 * the player, but it rejects an empty or unchanged name and needs a network. The netToroku button
 * sends the saved best time. Both create a netrank record when the save holds no objectId, store
 * the new IDs back in the save file and later update that same record. AppFiles supplies the file,
 * the network switch and the backend.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class A99Test {

    private final AppFiles files = new AppFiles();
    private A99 activity;

    /**
     * The save file must exist before the activity is built, because A99 reads it during setup.
     */
    private A99 open(A99Bean bean) throws Exception {
        files.writeSaveData(bean);
        activity = Robolectric.buildActivity(A99.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void rename(String name) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(name);
        activity.findViewById(R.id.toroku).performClick();
    }

    @Test
    public void showsTheSavedProfileAndTheNetRank() throws Exception {
        files.seedNetrank("じろう", 0, "00分50秒000");
        NCMBObject mine = files.seedNetrank("たろう", 1, "01分00秒000");
        files.seedNetrank("はなこ", 2, "99分99秒999");
        // The player's record is the second fastest of three, so the screen shows rank 2.
        open(files.bean("たろう", "01分00秒000", mine.getString("objectId"), "1"));

        assertEquals("現在の順位：2 位", text(R.id.textView00));
        assertEquals("百人一首最速タイム：01分00秒000", text(R.id.textView10));
        assertEquals("ニックネーム：たろう", text(R.id.textView1));
        // The registered ID is the objectId with the uniqueId "1" appended.
        assertEquals("ネット登録ID：" + mine.getString("objectId") + "1", text(R.id.textView2));
        assertEquals("ユーザーID：uuid-たろう", text(R.id.textView3));
    }

    @Test
    public void unregisteredUserIsToldSo() throws Exception {
        open(files.bean("たろう", "99分99秒999", "", ""));
        assertEquals("現在の順位：ネットランキングに登録されていません。", text(R.id.textView00));
        // With an empty objectId there is no rank, and the ID line is empty after its label.
        assertEquals("ネット登録ID：", text(R.id.textView2));
    }

    @Test
    public void nicknameChangeRefusesEmptySameAndOffline() throws Exception {
        open(files.bean("たろう", "99分99秒999", "", ""));

        // The three refusals run in order, empty, then unchanged, then offline, and each one only
        // shows a toast.
        rename("");
        assertEquals("１文字以上入力して下さい。", ShadowToast.getTextOfLatestToast());
        rename("たろう");
        assertEquals("現在のニックネームと同じです。", ShadowToast.getTextOfLatestToast());
        files.setOnline(false);
        rename("じろう");
        assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());

        assertEquals("たろう", files.readSaveData().getName());
        assertEquals("ニックネーム：たろう", text(R.id.textView1));
        // The network is turned back on only so the query can reach the backend, which must still
        // have no records.
        files.setOnline(true);
        assertEquals(0, files.netrank().size());
    }

    @Test
    public void nicknameChangeRegistersFirstThenUpdatesTheSameRecord() throws Exception {
        files.seedNetrank("はなこ", 0, "00分50秒000");
        open(files.bean("たろう", "01分00秒000", "", ""));

        // With no saved objectId, the rename creates a record after the seeded one, with
        // netUniqueId 1 and the saved best time.
        rename("じろう");

        assertEquals("新しいニックネームを登録しました。", ShadowToast.getTextOfLatestToast());
        assertEquals("ニックネーム：じろう", text(R.id.textView1));
        A99Bean saved = files.readSaveData();
        assertEquals("じろう", saved.getName());
        List<NCMBObject> records = files.netrank();
        assertEquals(2, records.size());
        AppFiles.assertNetrank(records.get(1), saved, "じろう", 1, "01分00秒000");

        // Reopening with the saved IDs makes the next rename update that record, so the count
        // stays 2.
        open(saved);
        rename("さぶろう");
        records = files.netrank();
        assertEquals(2, records.size());
        assertEquals("さぶろう", records.get(1).getString("name"));
        assertEquals("さぶろう", files.readSaveData().getName());
    }

    @Test
    public void netRegistrationSendsTheBestTimeAndKeepsThePlainNickname() throws Exception {
        files.seedNetrank("はなこ", 0, "00分50秒000");
        open(files.bean("たろう", "01分00秒000", "", ""));

        activity.findViewById(R.id.netToroku).performClick();

        assertEquals("ネットランキングに登録しました。", ShadowToast.getTextOfLatestToast());
        A99Bean saved = files.readSaveData();
        assertEquals("たろう", saved.getName());
        List<NCMBObject> records = files.netrank();
        assertEquals(2, records.size());
        AppFiles.assertNetrank(records.get(1), saved, "たろう", 1, "01分00秒000");

        // A better time in the save is what the second registration must send to the existing
        // record.
        saved.setResultTime("00分40秒000");
        open(saved);
        assertEquals("ニックネーム：たろう", text(R.id.textView1));
        activity.findViewById(R.id.netToroku).performClick();
        records = files.netrank();
        assertEquals(2, records.size());
        assertEquals("00分40秒000", records.get(1).getString("resultTime"));
        // Registration does not alter the saved nickname.
        assertEquals("たろう", files.readSaveData().getName());
    }

    @Test
    public void netRegistrationOfflineOrFailedLeavesTheUserUnregistered() throws Exception {
        open(files.bean("たろう", "01分00秒000", "", ""));
        files.setOnline(false);

        activity.findViewById(R.id.netToroku).performClick();

        // Offline, the registration is refused with a toast and no objectId is stored.
        assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());
        assertEquals("", files.readSaveData().getObjectId());

        // Online, but every backend call fails: as when the app comes back on this screen in a
        // new process, where nothing has called NCMB.initialize.
        files.setOnline(true);
        // Clearing NCMB's static context makes every backend call fail.
        ReflectionHelpers.setStaticField(NCMB.class, "context", null);
        activity.findViewById(R.id.netToroku).performClick();

        // The only toast is the earlier offline notice, so the failed call added none and stored
        // no objectId.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", files.readSaveData().getObjectId());
    }
}
