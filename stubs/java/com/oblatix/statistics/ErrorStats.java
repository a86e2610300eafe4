// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.statistics;

/**
 * Stand-in for the EZ SDK's error statistics record.
 */
public class ErrorStats {
    public String streamId;
    public String token;
    public long time;
    public int errorCode;
}
