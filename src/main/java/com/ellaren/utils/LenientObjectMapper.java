/*
 * A Jackson ObjectMapper that ignores JSON properties with no matching field instead of throwing
 * during deserialization.
 */
package com.ellaren.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LenientObjectMapper extends ObjectMapper {

    public LenientObjectMapper() {
        // ignore unknown JSON properties
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

}
