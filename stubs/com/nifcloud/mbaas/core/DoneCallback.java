/*
 * Part of the stubs/ replacement for the mobile backend's SDK: told when a save ends, with null
 * or the failure.
 */
package com.nifcloud.mbaas.core;

public interface DoneCallback {

    void done(NCMBException e);
}
