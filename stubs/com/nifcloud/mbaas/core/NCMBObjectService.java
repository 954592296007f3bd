/*
 * Part of the stubs/ replacement for the mobile backend's SDK: searches of the in-process store
 * that NCMB keeps.
 */
package com.nifcloud.mbaas.core;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public class NCMBObjectService {

    /** The records of the class whose fields equal each of the conditions; all with none. */
    public List<NCMBObject> searchObject(String className, JSONObject conditions) throws NCMBException {
        NCMBQuery<NCMBObject> query = new NCMBQuery<>(className);
        if (conditions != null) {
            for (Iterator<String> keys = conditions.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Equality only; the real service also takes operators such as $gt.
                query.whereEqualTo(key, conditions.opt(key));
            }
        }
        return query.find();
    }
}
