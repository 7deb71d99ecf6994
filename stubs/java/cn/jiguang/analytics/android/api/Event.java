package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event (the SDK is not served): a name and its key/values.
 */
public abstract class Event {
    private final String name;
    private final Map<String, String> values = new LinkedHashMap<>();

    protected Event(String name) {
        this.name = name;
    }

    public Event addKeyValue(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")" + values;
    }
}
