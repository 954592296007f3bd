/*
 * Part of the stubs/ replacement for the mobile backend's SDK: a search of one class of the
 * in-process store that NCMB keeps.
 */
package com.nifcloud.mbaas.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMBQuery<T> {

    private final String className;
    private final Map<String, Object> conditions = new HashMap<>();
    private String orderKey;

    public NCMBQuery(String className) {
        this.className = className;
    }

    /** Every condition must hold. */
    public void whereEqualTo(String key, Object value) {
        conditions.put(key, value);
    }

    /** Orders by the key; records without it come last. */
    public void addOrderByAscending(String key) {
        orderKey = key;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws NCMBException {
        List<NCMBObject> found = new ArrayList<>();
        for (Map<String, Object> record : NCMB.records(className)) {
            if (record.entrySet().containsAll(conditions.entrySet())) {
                found.add(new NCMBObject(className, record));
            }
        }
        if (orderKey != null) {
            Collections.sort(found, new Comparator<NCMBObject>() {
                @Override
                public int compare(NCMBObject a, NCMBObject b) {
                    Comparable<Object> x = (Comparable<Object>) a.fields.get(orderKey);
                    Object y = b.fields.get(orderKey);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : 1) : -1;
                    }
                    return x.compareTo(y);
                }
            });
        }
        return (List<T>) found;
    }

    public void findInBackground(FindCallback<T> callback) {
        List<T> results = null;
        NCMBException error = null;
        // Searches on the calling thread and calls back before returning, unlike the real SDK,
        // which searches in the background.
        try {
            results = find();
        } catch (NCMBException e) {
            error = e;
        }
        callback.done(results, error);
    }
}
