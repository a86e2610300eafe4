/*
 * Builds a platform date dialog from the Builder's settings. Only year, month and day are replaced
 * on pick, so the Date delivered keeps the time of day of the selected date, or of the moment
 * show() ran.
 */
package picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the third-party single-date picker dialog that the app calls as picker.DatePicker (no
 * package registry serves it). Shows the platform DatePickerDialog with the same choices: title, latest
 * date, selected date, time zone; the colours are accepted and not applied.
 */
public class DatePicker {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private TimeZone timeZone = TimeZone.getDefault();
        private Date maxDate;
        private Date selectedDate;
        private OnDateSelectedListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTextColor(int color) {
        }

        public void setColor(int color) {
        }

        public void setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public void setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
        }

        public void setSelectedDate(Date selectedDate) {
            this.selectedDate = selectedDate;
        }

        public void setListener(OnDateSelectedListener listener) {
            this.listener = listener;
        }

        public void show() {
            final Calendar calendar = Calendar.getInstance(timeZone);
            if (selectedDate != null) calendar.setTime(selectedDate);
            DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
                calendar.set(year, month, day);
                if (listener != null) listener.onDateSelected(calendar.getTime());
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
            dialog.setTitle(title);
            dialog.show();
        }
    }
}
