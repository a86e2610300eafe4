package com.ellaren.utils;

/**
 * Marker interface.
 */
public interface Marker {

}
