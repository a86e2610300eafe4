// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

/**
 * Stand-in for the EZ stream SDK's stream callback (data and status from a StreamClient). The
 * stand-in clients deliver no stream data, so it declares nothing.
 */
public interface EZStreamCallback {
}
