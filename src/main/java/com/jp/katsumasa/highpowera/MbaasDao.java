/*
 * Fetches every record of the netrank class through the NCMB object service in one blocking call,
 * returning null instead of throwing when the request fails.
 */
package com.jp.katsumasa.highpowera;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBObjectService;

import java.util.List;

public class MbaasDao {

    /**
     * netrank の全データを取得する。失敗時は null を返す。
     */
    public List<NCMBObject> getAllData(){
        final NCMBObjectService objectService = (NCMBObjectService) NCMB.factory(NCMB.ServiceType.OBJECT);
        List<NCMBObject> objectList;
        try {
            // Runs on the caller's thread and waits for the server reply.
            objectList = objectService.searchObject("netrank", null);
        } catch (NCMBException e) {
            objectList = null;
        }

        return objectList;
    }

    public void MbaasDao() {}
}
