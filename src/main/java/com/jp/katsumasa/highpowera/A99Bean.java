/*
 * Serializable holder for one player's profile, with every value kept as a string: the nickname,
 * the user ID, the best time and the two IDs of the player's net ranking record. A99Bean has no
 * logic of its own, and any check on these values is left to the code that reads or writes them.
 */
package com.jp.katsumasa.highpowera;

import java.io.Serializable;

/**
 * The record in SaveData.dat. MainActivity, A02 and A99 write it and read it back with Object
 * streams.
 */
public class A99Bean implements Serializable {

    /**
     * The ID is fixed so that a SaveData.dat written by one build still deserializes in another;
     * changing it makes readObject reject the existing file.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String uuid;
    private String resultTime;
    /**
     * Holds the netUniqueId as text, such as "1", and is empty while the player is unregistered.
     */
    private String uniqueId;
    /**
     * The backend record's objectId, which is empty until the first registration.
     */
    private String objectId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
