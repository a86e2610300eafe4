package app.controller;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.calendar.CalendarListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;

/**
 * Drives the two-step choice of a download range: the start time, then the end time, which may lie
 * at most minutesDifference after the start. The listener gets onDateChanged(false, end) when the
 * start is confirmed, onDateChanged(true, start) when the end step goes back, and onRangeChanged
 * when the end is confirmed.
 */
public class DownloadController {
    private Calendar start;
    private Calendar end;
    private int minutes;
    private CalendarListener listener;
    private MaterialTimePicker picker;

    /**
     * hours true means the start time is already chosen, so the range it gives is reported at once.
     */
    public void setupController(Calendar timeSelected, int minutesDifference, Boolean hours, CalendarListener listener) {
        this.listener = listener;
        this.minutes = minutesDifference;
        this.start = (Calendar) timeSelected.clone();
        this.end = (Calendar) timeSelected.clone();
        this.end.add(Calendar.MINUTE, minutesDifference);
        if (hours != null && hours && listener != null)
            listener.onRangeChanged(start, end);
    }

    public void startDownload(FragmentManager fragmentManager, final Calendar calendar, String okText, String cancelText,
                              String title, int minutesDifference, final boolean isInitial, final CalendarListener listener) {
        this.listener = listener;
        this.minutes = minutesDifference;
        if (picker != null)
            picker.dismissAllowingStateLoss();
        picker = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(calendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(calendar.get(Calendar.MINUTE))
                .setTitleText(title)
                .setPositiveButtonText(okText)
                .setNegativeButtonText(cancelText)
                .build();
        final MaterialTimePicker shown = picker;
        shown.addOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = (Calendar) calendar.clone();
                picked.set(Calendar.HOUR_OF_DAY, shown.getHour());
                picked.set(Calendar.MINUTE, shown.getMinute());
                onPicked(picked, isInitial);
            }
        });
        shown.addOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the end step reopens the start step; cancel on the start step just closes.
                if (!isInitial && DownloadController.this.listener != null)
                    DownloadController.this.listener.onDateChanged(true, start);
            }
        });
        shown.show(fragmentManager, MaterialTimePicker.class.getName());
    }

    private void onPicked(Calendar picked, boolean isInitial) {
        if (listener == null)
            return;
        if (isInitial) {
            start = picked;
            end = (Calendar) picked.clone();
            end.add(Calendar.MINUTE, minutes);
            listener.onDateChanged(false, end);
        } else {
            // An end before the start or further than the allowed difference is moved to the limit.
            Calendar limit = (Calendar) start.clone();
            limit.add(Calendar.MINUTE, minutes);
            end = picked.after(start) && !picked.after(limit) ? picked : limit;
            listener.onRangeChanged(start, end);
        }
    }

    public void release() {
        if (picker != null)
            picker.dismissAllowingStateLoss();
        picker = null;
        listener = null;
    }
}
