/*
 * Part of the stubs/ replacement for the mobile backend's SDK: one record of a class, saved to
 * and read from the in-process store that NCMB keeps.
 */
package com.nifcloud.mbaas.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NCMBObject {

    private final String className;
    final Map<String, Object> fields;

    public NCMBObject(String className) {
        this(className, new HashMap<String, Object>());
    }

    NCMBObject(String className, Map<String, Object> fields) {
        this.className = className;
        this.fields = new HashMap<>(fields);
    }

    public void put(String key, Object value) throws NCMBException {
        fields.put(key, value);
    }

    public void setObjectId(String objectId) throws NCMBException {
        fields.put("objectId", objectId);
    }

    /** The field as text, numbers in decimal; null when the field is not set. */
    public String getString(String key) {
        Object value = fields.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The field as a number; 0 when it is not set or is no number. */
    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * With no objectId, creates a record with a new unique objectId, which this object then
     * holds. With one, updates that record with the fields put.
     */
    public void save() throws NCMBException {
        List<Map<String, Object>> records = NCMB.records(className);
        String objectId = getString("objectId");
        if (objectId == null) {
            fields.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            records.add(new HashMap<>(fields));
            return;
        }
        for (Map<String, Object> record : records) {
            if (objectId.equals(record.get("objectId"))) {
                record.putAll(fields);
                return;
            }
        }
        throw new NCMBException("No " + className + " record has the objectId " + objectId + ".");
    }

    public void saveInBackground(DoneCallback callback) {
        NCMBException error = null;
        // Saves on the calling thread and calls back before returning, unlike the real SDK, which
        // saves in the background.
        try {
            save();
        } catch (NCMBException e) {
            error = e;
        }
        callback.done(error);
    }
}
