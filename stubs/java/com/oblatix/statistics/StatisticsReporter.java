// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EZ SDK's statistics reporter: keeps the reports in memory instead of sending
 * them.
 */
public class StatisticsReporter {
    private static final StatisticsReporter instance = new StatisticsReporter();
    public final List<ErrorStats> reports = new ArrayList<>();

    public static StatisticsReporter getInstance() {
        return instance;
    }

    public void report(ErrorStats stats) {
        reports.add(stats);
    }
}
