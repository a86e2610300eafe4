// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the EZ stream SDK's JSON helper: maps a JSON string onto a class's fields, or
 * gives null when it cannot.
 */
public class JsonParser {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
