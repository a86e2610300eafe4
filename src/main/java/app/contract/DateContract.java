package app.contract;

import com.ellaren.domain.model.PushSettings;

import java.util.Date;

/**
 * Outcome of a camera push-settings request: onRangeStart with the settings first loaded,
 * onRangeEnd with the settings saved, onDateSelected with a failure response (or null),
 * showDatePicker when the session is gone.
 */
public interface DateContract {
    void onRangeStart(PushSettings settings);

    void onRangeEnd(PushSettings settings);

    void onDateSelected(Object error);

    void showDatePicker();

    /**
     * A date picked in the date picker.
     */
    interface DateCallback {
        void onDateChanged(Date date);
    }
}
