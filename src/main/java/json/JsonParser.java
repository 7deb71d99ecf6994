package json;

import com.google.gson.Gson;

/**
 * JSON to and from objects, with Gson.
 */
public class JsonParser {

    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
