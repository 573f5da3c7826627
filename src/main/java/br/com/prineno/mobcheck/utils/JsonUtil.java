package br.com.prineno.mobcheck.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON through Gson. A null, empty or unparsable text gives null.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** A missing body (an answer other than 200) reads as an empty list, so the uploads mark nothing as sent. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> listFromJson(String json, Class<T> clazz) {
        try {
            return (List<T>) GSON.fromJson(json == null ? "[]" : json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
