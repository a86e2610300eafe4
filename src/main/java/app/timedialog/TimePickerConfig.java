/*
 * Serializable set of settings for the time-range dialog: the starting time, a minutes difference
 * value, an hours flag, and the texts for titles, buttons and the empty-description error. The
 * dialog fragment's newInstance fills it and stores it in the fragment's argument Bundle under one
 * key, and onViewCreated reads it back from there. Because the Bundle carries it as Serializable,
 * every field, including the Calendar, must stay serializable.
 */
package app.timedialog;

import java.io.Serializable;
import java.util.Calendar;

public class TimePickerConfig implements Serializable {

    /**
     * Starting time; the dialog uses it as its first start calendar and also passes it to the
     * controller's setup.
     */
    private Calendar timeSelected;
    /**
     * Shown in the dialog's title bar, and only when a config was found in the arguments.
     */
    private String titleFragment;
    /**
     * Text for the final step, passed to the controller together with descriptionBack.
     */
    private String descriptionOK;
    /**
     * Text for the initial step, passed to the controller together with descriptionNext.
     */
    private String descriptionCancel;
    /**
     * titleInitial and titleFinal prefix the start and end buttons' labels and name the matching
     * step for the controller.
     */
    private String titleInitial;
    private String titleFinal;
    private String descriptionBack;
    private String descriptionNext;
    /**
     * Set as the error on the description input when the download button is tapped with empty
     * text.
     */
    private String descriptionErrorEmpty;
    /**
     * Passed unchanged to the controller, both at setup and on each step start.
     */
    private int minutesDifference;
    /**
     * The controller setup receives true when this is set and false otherwise.
     */
    private boolean selectedHours;

    public String getDescriptionBack() {
        return descriptionBack;
    }

    public String getDescriptionCancel() {
        return descriptionCancel;
    }

    public String getDescriptionErrorEmpty() {
        return descriptionErrorEmpty;
    }

    public String getDescriptionNext() {
        return descriptionNext;
    }

    public String getDescriptionOK() {
        return descriptionOK;
    }

    public int getMinutesDifference() {
        return minutesDifference;
    }

    public Calendar getTimeSelected() {
        return timeSelected;
    }

    public String getTitleFinal() {
        return titleFinal;
    }

    public String getTitleFragment() {
        return titleFragment;
    }

    public String getTitleInitial() {
        return titleInitial;
    }

    public boolean isSelectedHours() {
        return selectedHours;
    }

    public void setDescriptionBack(String descriptionBack) {
        this.descriptionBack = descriptionBack;
    }

    public void setDescriptionCancel(String descriptionCancel) {
        this.descriptionCancel = descriptionCancel;
    }

    public void setDescriptionErrorEmpty(String descriptionErrorEmpty) {
        this.descriptionErrorEmpty = descriptionErrorEmpty;
    }

    public void setDescriptionNext(String descriptionNext) {
        this.descriptionNext = descriptionNext;
    }

    public void setDescriptionOK(String descriptionOK) {
        this.descriptionOK = descriptionOK;
    }

    public void setMinutesDifference(int minutesDifference) {
        this.minutesDifference = minutesDifference;
    }

    public void setSelectedHours(boolean selectedHours) {
        this.selectedHours = selectedHours;
    }

    public void setTimeSelected(Calendar timeSelected) {
        this.timeSelected = timeSelected;
    }

    public void setTitleFinal(String titleFinal) {
        this.titleFinal = titleFinal;
    }

    public void setTitleFragment(String titleFragment) {
        this.titleFragment = titleFragment;
    }

    public void setTitleInitial(String titleInitial) {
        this.titleInitial = titleInitial;
    }
}
