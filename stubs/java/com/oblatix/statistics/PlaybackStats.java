// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.statistics;

import java.util.ArrayList;

/**
 * Stand-in for the EZ SDK's playback statistics (one per player).
 */
public class PlaybackStats {
    public String streamId;
    public int errorCode = -2;
    public long startTime = -1;
    public int firstFrameType = -1;
    public long firstFrameBeginTime;
    public long firstFrameTime;
    public ArrayList<StatsItem> firstItems = new ArrayList<>();
    public ArrayList<StatsRecord> secondItems = new ArrayList<>();
    public ArrayList<StatsRecord> thirdItems = new ArrayList<>();
    public ArrayList<StatsRecord> fourthItems = new ArrayList<>();
    public ArrayList<StatsRecord> fifthItems = new ArrayList<>();
    public ArrayList<StatsRecord> sixthItems = new ArrayList<>();
    public ArrayList<StatsRecord> seventhItems = new ArrayList<>();
    public ArrayList<StatsRecord> eighthItems = new ArrayList<>();

    public String describe() {
        return "streamId=" + streamId + ", errorCode=" + errorCode + ", startTime=" + startTime;
    }
}
