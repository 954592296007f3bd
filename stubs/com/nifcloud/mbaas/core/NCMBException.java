/*
 * Part of the stubs/ replacement for the mobile backend's SDK: the failure of a call to the
 * backend.
 */
package com.nifcloud.mbaas.core;

public class NCMBException extends Exception {

    public NCMBException(String message) {
        super(message);
    }
}
