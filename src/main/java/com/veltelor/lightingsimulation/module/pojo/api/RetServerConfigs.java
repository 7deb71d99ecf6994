/*
 * A server configuration reply holding string key/value pairs, exposed as the RetComm payload
 * under the field name "infoConfigs".
 */
package com.veltelor.lightingsimulation.module.pojo.api;

import java.util.HashMap;

public class RetServerConfigs extends RetComm {
    private HashMap<String, String> infoConfigs = new HashMap<>();

    public HashMap<String, String> getInfoConfigs() {
        return infoConfigs;
    }

    public void setInfoConfigs(HashMap<String, String> infoConfigs) {
        this.infoConfigs = infoConfigs;
    }

    @Override
    public String getJsonObjClzName() {
        return "com.veltelor.lightingsimulation.module.pojo.api.RetServerConfigs";
    }

    @Override
    public String getJsonObjFieldName() {
        return "infoConfigs";
    }

    @Override
    public void maskEncryptObj() {
        // Masking sets the map to null, so getInfoConfigs callers must then handle null rather
        // than an empty map.
        infoConfigs = null;
    }

    @Override
    public Object getEncryptObj() {
        return this.infoConfigs;
    }
}
