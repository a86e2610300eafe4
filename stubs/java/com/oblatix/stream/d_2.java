// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the EZ stream SDK's JSON writer: c(object) gives the object's fields as JSON, or
 * its toString when that fails.
 */
public class d_2 {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static String c(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
