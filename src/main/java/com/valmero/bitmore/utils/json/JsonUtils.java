package com.valmero.bitmore.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Converts the server's JSON text into model objects with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * @return the object, or null when the text is empty, "null" or not of that shape
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * @param type the list type, e.g. {@code new TypeToken<List<AdBean>>() {}.getType()}
     * @return the list (typed by the caller's assignment or cast), or null when the text is empty,
     * "null" or not a list of that shape
     */
    @SuppressWarnings("rawtypes")
    public static List jsonToList(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
