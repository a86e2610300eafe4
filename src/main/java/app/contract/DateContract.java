package app.contract;

import com.ellaren.domain.model.PushSettings;

import java.util.Date;

/**
 * Outcome of a camera push-settings request: onSettingsLoaded with the settings first loaded,
 * onSettingsSaved with the settings saved, onError with a failure response (or null),
 * onUnauthorized when the session is gone.
 */
public interface DateContract {
    void onSettingsLoaded(PushSettings settings);

    void onSettingsSaved(PushSettings settings);

    void onError(Object error);

    void onUnauthorized();

    /**
     * A date picked in the date picker.
     */
    interface DateCallback {
        void onDateChanged(Date date);
    }
}
