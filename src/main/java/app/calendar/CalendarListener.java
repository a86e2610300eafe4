/*
 * Callback contracts for a calendar: one reports single date toggles and range changes, the nested
 * one reports range selection with text, and clearing.
 */
package app.calendar;

import java.io.Serializable;
import java.util.Calendar;

public interface CalendarListener extends Serializable {
    void onDateChanged(boolean selected, Calendar date);
    void onRangeChanged(Calendar start, Calendar end);

	public interface CalendarRangeListener extends Serializable {
        void onClear();
        void onRangeSelected(String text, Calendar start, Calendar end);

    }


}
