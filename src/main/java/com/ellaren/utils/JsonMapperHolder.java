package com.ellaren.utils;

/**
 * The enum holds one mapper, created when the enum initializes and shared by all callers.
 */
public enum JsonMapperHolder {

    INSTANCE;

    private final LenientObjectMapper jsonMapper = new LenientObjectMapper();

    public LenientObjectMapper getJsonMapper() {
        return jsonMapper;
    }

}
