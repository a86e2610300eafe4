// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.statistics;

/**
 * Stand-in for the EZ SDK's statistics item: one timed entry that can describe itself.
 */
public class StatsItem {
    public String describe() {
        return getClass().getSimpleName();
    }
}
