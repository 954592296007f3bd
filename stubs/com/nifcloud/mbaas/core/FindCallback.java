/*
 * Part of the stubs/ replacement for the mobile backend's SDK: told when a search ends, with its
 * results or the failure.
 */
package com.nifcloud.mbaas.core;

import java.util.List;

public interface FindCallback<T> {

    void done(List<T> results, NCMBException e);
}
