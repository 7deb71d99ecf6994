package com.veltelor.lightingsimulation.module.pojo.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's configs as last loaded from the server: keys of DbSystemConfigsKey (and the latest
 * version code) to their values; the user's own ones included when logged in.
 */
public class LsAppConfigs {
    public static final String KEY_LATEST_VERSION_CODE = "KEY_LATEST_VERSION_CODE";

    private final HashMap<String, String> infoConfigs = new HashMap<>();

    public LsAppConfigs(Map<String, String> configs) {
        if (configs != null) {
            infoConfigs.putAll(configs);
        }
    }

    public String getString(String key, String defaultValue) {
        String value = infoConfigs.get(key);
        return value == null ? defaultValue : value;
    }
}
