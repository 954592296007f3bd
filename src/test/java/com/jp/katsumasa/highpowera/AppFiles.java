/*
 * Test helper for the app's shared state, created per test before any activity. It initializes the
 * backend, reads and writes the A99Bean in SaveData.dat, seeds and queries netrank records and
 * switches the active network. The uuid it derives for a name links a seeded record to the bean
 * built for the same name.
 */
package com.jp.katsumasa.highpowera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** The app's save file, network and net ranking, as the tests set them up and read them. */
class AppFiles {

    final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The active network is captured once, so setOnline(true) can restore the same object after
     * setOnline(false) cleared it.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    AppFiles() {
        // The backend needs this before any record is saved or queried, whether by the tests or by
        // the activities.
        NCMB.initialize(app, "YOUR_APPLICATION_KEY", "YOUR_CLIENT_KEY");
    }

    boolean hasSaveData() {
        return new File(app.getFilesDir(), "SaveData.dat").exists();
    }

    A99Bean readSaveData() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("SaveData.dat"))) {
            // The cast assumes the file holds a single A99Bean, written as writeSaveData writes
            // it.
            return (A99Bean) in.readObject();
        }
    }

    void writeSaveData(A99Bean bean) throws Exception {
        // MODE_PRIVATE replaces any existing file, so each write leaves exactly one object.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("SaveData.dat", Context.MODE_PRIVATE))) {
            out.writeObject(bean);
        }
    }

    A99Bean bean(String name, String resultTime, String objectId, String uniqueId) {
        A99Bean bean = new A99Bean();
        bean.setName(name);
        // This follows the same "uuid-" + name rule as seedNetrank, so "たろう" gives "uuid-たろう" on
        // both sides.
        bean.setUuid("uuid-" + name);
        bean.setResultTime(resultTime);
        bean.setObjectId(objectId);
        bean.setUniqueId(uniqueId);
        return bean;
    }

    NCMBObject seedNetrank(String name, int netUniqueId, String resultTime) throws Exception {
        NCMBObject obj = new NCMBObject("netrank");
        obj.put("name", name);
        obj.put("netUniqueId", netUniqueId);
        obj.put("userUniqueId", "uuid-" + name);
        obj.put("resultTime", resultTime);
        // save() runs synchronously, so the returned object already carries its objectId.
        obj.save();
        return obj;
    }

    /** Every netrank record, oldest first. */
    List<NCMBObject> netrank() throws Exception {
        return new NCMBQuery<NCMBObject>("netrank").find();
    }

    /** Checks the user's netrank record against the save file that holds its IDs. */
    static void assertNetrank(NCMBObject record, A99Bean saved, String name, int netUniqueId, String resultTime) {
        assertEquals(saved.getObjectId(), record.getString("objectId"));
        // The save keeps netUniqueId as text, so 1 must appear as "1".
        assertEquals(String.valueOf(netUniqueId), saved.getUniqueId());
        assertEquals(name, record.getString("name"));
        assertEquals(netUniqueId, record.getInt("netUniqueId"));
        assertEquals(saved.getUuid(), record.getString("userUniqueId"));
        assertEquals(resultTime, record.getString("resultTime"));
    }

    void setOnline(boolean online) {
        // A null active network makes Util.netWorkCheck return false.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }
}
