/*
 * Applies a date picked in the dialog to the search activity's filter on the UI thread. A start
 * pick sets the start time and a finish pick sets the finish time, then the date fields are
 * redrawn from the filter.
 */
package com.ellaren.ui.activity;

import com.ellaren.core.view.Utils;

import java.util.Date;

class DateApplyTask implements Runnable {
    final DatePickedListener listener;
    final Date selectedDate;

    DateApplyTask(DatePickedListener listener, Date selectedDate) {
        this.listener = listener;
        this.selectedDate = selectedDate;
    }

    @Override
    public void run() {
        if (listener.isStartDate) {
            listener.activity.filter.setTimeStart(selectedDate);
        } else {
            // A finish date before the start date is moved up to the start date
            Date finishDate = selectedDate;
            // With no start date yet, the start is filled from the picked date through
            // Utils.setHour, and the finish keeps the picked date as it is.
            if (listener.activity.filter.getTimeStart() == null)
                listener.activity.filter.setTimeStart(Utils.setHour(selectedDate, true,true));
            else if (selectedDate.before(listener.activity.filter.getTimeStart()))
                finishDate = listener.activity.filter.getTimeStart();

            listener.activity.filter.setTimeFinish(finishDate);
        }

        listener.activity.refreshDateFields();
    }
}
