/*
 * Receives a date from the picker and, while the activity is still active, runs a DateApplyTask on
 * the UI thread; isStartDate decides which end of the range the date sets.
 */
package com.ellaren.ui.activity;

import java.util.Date;

import app.contract.DateContract;

class DatePickedListener implements DateContract.DateCallback {
    final NotificationSearchActivity activity;
    final boolean isStartDate;

    DatePickedListener(NotificationSearchActivity activity, boolean isStartDate) {
        this.activity = activity;
        this.isStartDate = isStartDate;
    }

    @Override
    public void onDateChanged(final Date selectedDate) {
        if (!activity.isActive()) return;

        activity.runOnUiThread(new DateApplyTask(this, selectedDate));
    }
}
