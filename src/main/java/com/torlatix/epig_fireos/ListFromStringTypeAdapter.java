package com.torlatix.epig_fireos;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a List<String> field that the service sends either as a JSON array or as a single string,
 * which becomes a one-element list.
 */
public class ListFromStringTypeAdapter implements JsonDeserializer<List<String>> {

    @Override
    public List<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        List<String> list = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(element.getAsString());
            }
        } else {
            list.add(json.getAsString());
        }
        return list;
    }
}
