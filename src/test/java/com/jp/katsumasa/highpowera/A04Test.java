/*
 * Covers A04's ranking list. By default it shows SORO_RESULT, fastest first, and the a01rank and
 * a02rank buttons switch it between HIGH_RESULT and SORO_RESULT. The netrank button loads backend
 * records instead, and it needs a network. The delete button empties both tables, but only after
 * confirmation. Rows are maps whose "main" key is the time, and emptyView shows exactly when the
 * list is empty.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class A04Test {

    private final AppFiles files = new AppFiles();
    private final DbOpenHelper helper = new DbOpenHelper(files.app);
    private final SQLiteDatabase db = helper.getWritableDatabase();
    /**
     * The activity is created in open(), after each test has seeded the database or the backend,
     * because A04 loads its list at setup.
     */
    private A04 activity;
    private ListView list;

    private void open() {
        activity = Robolectric.buildActivity(A04.class).setup().get();
        list = activity.findViewById(R.id.listView1);
    }

    @SuppressWarnings("unchecked")
    private String row(int position, String key) {
        return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
    }

    /**
     * This checks the count, the order of "main" values, and that emptyView is visible only for an
     * empty list.
     */
    private void assertTimes(String... times) {
        assertEquals(times.length, list.getAdapter().getCount());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], row(i, "main"));
        }
        assertEquals(times.length == 0 ? View.VISIBLE : View.GONE,
                activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void localRankingsListTheirTimesFastestFirst() {
        // The slower time is inserted first, so the expected order comes from sorting rather than
        // from insertion.
        helper.onInsert(db, "SORO_RESULT", "01分30秒000");
        helper.onInsert(db, "SORO_RESULT", "00分59秒500");
        open();
        assertTimes("00分59秒500", "01分30秒000");
        // Local rows carry a 10-character value under "sub".
        assertEquals(10, row(0, "sub").length());

        activity.findViewById(R.id.a01rank).performClick();
        // HIGH_RESULT has no rows yet, so the list is empty and emptyView shows.
        assertTimes();

        helper.onInsert(db, "HIGH_RESULT", "00:412");
        helper.onInsert(db, "HIGH_RESULT", "00:250");
        activity.findViewById(R.id.a01rank).performClick();
        assertTimes("00:250", "00:412");

        activity.findViewById(R.id.a02rank).performClick();
        assertTimes("00分59秒500", "01分30秒000");
    }

    @Test
    public void netRankingListsTheRecordsFastestFirst() throws Exception {
        files.seedNetrank("はなこ", 0, "99分99秒999");
        NCMBObject fast = files.seedNetrank("じろう", 1, "01分02秒003");
        open();

        activity.findViewById(R.id.netrank).performClick();

        assertTimes("01分02秒003", "99分99秒999");
        // A net row's "sub" joins the name, a full-width space, the objectId and the netUniqueId.
        assertEquals("じろう　" + fast.getString("objectId") + "1", row(0, "sub"));
        // An online load raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void netRankingOfflineIsEmptyWithANotice() throws Exception {
        files.seedNetrank("はなこ", 0, "99分99秒999");
        open();
        // Going offline only after open lets the initial local list load. The net button then
        // shows an empty list and a notice.
        files.setOnline(false);

        activity.findViewById(R.id.netrank).performClick();

        assertTimes();
        assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteEmptiesBothTablesOnlyWhenConfirmed() {
        helper.onInsert(db, "SORO_RESULT", "01分30秒000");
        helper.onInsert(db, "HIGH_RESULT", "00:250");
        open();

        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTimes("01分30秒000");
        assertEquals(1, helper.getSoroRank(db, "HIGH_RESULT").size());

        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Confirming clears the list and both tables, not just the one on screen.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, helper.getSoroRank(db, "SORO_RESULT").size());
        assertEquals(0, helper.getSoroRank(db, "HIGH_RESULT").size());
    }
}
