/*
 * Replacement for the mobile backend's SDK (NIFCLOUD mobile backend), which no registry here
 * serves and whose server can't be reached. It keeps the records in-process and does the work
 * the server would: NCMBObject saves them, NCMBQuery and NCMBObjectService search them.
 */
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMB {

    public enum ServiceType { OBJECT }

    private static Context context;

    /** The records of each class, oldest first. Each record holds its objectId as a field. */
    private static final Map<String, List<Map<String, Object>>> store = new HashMap<>();

    /**
     * Opens the backend for the application. The records live as long as the process, and an
     * application other than the last one belongs to a new process, so it starts with none.
     */
    public static void initialize(Context context, String applicationKey, String clientKey) {
        // Both keys are ignored here; the real SDK keeps them to sign each request to the server.
        Context application = context.getApplicationContext();
        if (application != NCMB.context) {
            store.clear();
        }
        NCMB.context = application;
    }

    public static Object factory(ServiceType type) {
        return new NCMBObjectService();
    }

    /**
     * The records of a class, after the checks every call to the server goes through: like the
     * real service, it fails before initialize and while the device has no active network.
     */
    static List<Map<String, Object>> records(String className) throws NCMBException {
        if (context == null) {
            throw new NCMBException("NCMB.initialize has not been called.");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NCMBException("The server can't be reached: no active network.");
        }
        if (!store.containsKey(className)) {
            store.put(className, new ArrayList<Map<String, Object>>());
        }
        return store.get(className);
    }
}
