package com.oblatix.player;

/**
 * Stall bookkeeping of one playing EZMediaPlayer: when it started, when the last frame came, how
 * many 10 ms checks in a row saw no frame, and the stall time booked as short, medium or long.
 */
class RetryInfo {
    long startTime;
    long lastFrameTime;
    int missCount;
    float shortStall;
    float mediumStall;
    float longStall;
}
