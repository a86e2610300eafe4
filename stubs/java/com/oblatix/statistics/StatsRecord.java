// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.statistics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the EZ SDK's per-stream statistics record.
 */
public class StatsRecord extends StatsItem {
    public AtomicBoolean reported = new AtomicBoolean(false);
    public int firstFrameCost;
    public int playErrorCode;
    public int startErrorCode;
    public int streamType;
    public int connectCost;
    public int headerCost;
    public int firstFrameDecodeCost;
    public int dataCost;
    public float shortStallRatio;
    public float mediumStallRatio;
    public float longStallRatio;
    public long beginTime;
    public long finishTime;
    public long dataSizeKb;
}
