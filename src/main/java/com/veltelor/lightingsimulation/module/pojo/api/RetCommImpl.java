/*
 * A generic RetComm reply whose payload is a string-keyed map, empty by default; the overrides
 * name the class and the JSON field "obj", and let the base type read or clear the map.
 */
package com.veltelor.lightingsimulation.module.pojo.api;

import java.util.HashMap;
import java.util.Map;

public class RetCommImpl extends RetComm {
    private Map<String, Object> obj = new HashMap<>();

    public Map<String, Object> getObj() {
        return obj;
    }

    public void setObj(Map<String, Object> obj) {
        this.obj = obj;
    }

    @Override
    public String getJsonObjClzName() {
        return "com.veltelor.lightingsimulation.module.pojo.api.RetCommImpl";
    }

    @Override
    public String getJsonObjFieldName() {
        return "obj";
    }

    @Override
    public Object getEncryptObj() {
        return this.obj;
    }

    @Override
    public void maskEncryptObj() {
        // After masking, getObj returns null, not an empty map.
        this.obj = null;
    }
}
