/*
 * Dialog in which the user picks a start and end time and types a description, then gets the range
 * reported to a listener. newInstance packs the settings into the arguments, and onViewCreated
 * reads them back, creates a DownloadController and wires the buttons. The controller calls back
 * through CalendarListener: onRangeChanged stores both calendars, relabels the two time buttons
 * and enables download, while onDateChanged goes through updateTime. Tapping a time button asks
 * the controller to start that end's step again. Dismissing or destroying the dialog releases the
 * controller, and only the cancel button also tells the listener to clear.
 */
package app.timedialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.calendar.CalendarListener;
import app.controller.DownloadController;
import com.ellaren.global.R;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialogFragment extends DialogFragment implements CalendarListener {

    private Button btnDownload;
    private EditText txtDescription;
    private TextInputLayout inputDescription;
    private Button btnCancel;
    private Button btnInitial;
    private Button btnfinal;

    /**
     * Range ends. The start is first taken from the config's time; the end stays null until
     * onRangeChanged sets it.
     */
    private Calendar calendarInitial;
    private Calendar calendarFinal;

    private TimePickerConfig configTimer;
    /**
     * Set only through newInstance or setResultListener and not kept in the arguments, so a
     * fragment re-created by the system has none; both uses of it check for null.
     */
    private CalendarRangeListener resultValue;

    /**
     * Created in onViewCreated and set to null once released; updateTime and dismissDialog check
     * for null, so nothing reaches the controller after release.
     */
    private DownloadController myController;
    private FragmentManager fragmentManager;

    /**
     * Stores every setting in a TimePickerConfig under the key configureTimer, which onViewCreated
     * reads back with the same key; the listener is set directly on the instance instead.
     */
    public static TimePickerDialogFragment newInstance(Calendar timeSelected, String titleFragment, String titleInitial,
                                                       String titleFinal, String descriptionOK, String descriptionCancel, String descriptionBack, String descriptionNext,
                                                       String descriptionErrorEmpty, int minutesDifference, boolean selectedHours, CalendarRangeListener resultListener) {
        TimePickerDialogFragment timerPickDialog = new TimePickerDialogFragment();
        timerPickDialog.setResultListener(resultListener);

        TimePickerConfig configip = new TimePickerConfig();
        configip.setTitleFragment(titleFragment);
        configip.setTitleInitial(titleInitial);
        configip.setTitleFinal(titleFinal);
        configip.setDescriptionOK(descriptionOK);
        configip.setDescriptionCancel(descriptionCancel);
        configip.setDescriptionBack(descriptionBack);
        configip.setTimeSelected(timeSelected);
        configip.setMinutesDifference(minutesDifference);
        configip.setDescriptionNext(descriptionNext);
        configip.setDescriptionErrorEmpty(descriptionErrorEmpty);
        configip.setSelectedHours(selectedHours);

        Bundle args = new Bundle();
        args.putSerializable("configureTimer", configip);
        timerPickDialog.setArguments(args);

        return timerPickDialog;
    }

    private TextInputLayout getInputDescription() {
        return inputDescription;
    }

    private String formatDateTime(Calendar calendar) {
        // Two-digit day and month, four-digit year, then hours and minutes on a 24-hour clock,
        // using the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String formattedDateTime = format.format(calendar.getTime());
        return formattedDateTime;
    }

    private void dismissWithResult() {
        dismissDialog(true);
    }

    private void setTitle(String title, View rootView) {
        TextView txtTitle = rootView.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        View layout = rootView.findViewById(R.id.layout_title);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the texts for one end of the range, with next, cancel and initial title for the
     * start, or OK, back and final title for the end. It starts the controller's step for that end
     * and then relabels the matching button. It does nothing after the controller has been
     * released.
     */
    private void updateTime(boolean isInicial, Calendar changedCalendar) {
        if (myController == null) {
            return;
        }

        FragmentManager fragmentManager = this.fragmentManager;
        String descripi = "";
        String descrip = "";
        String title = "";

        if (isInicial) {
            descripi = configTimer.getDescriptionNext();
            descrip = configTimer.getDescriptionCancel();
            title = configTimer.getTitleInitial();
        } else {
            descripi = configTimer.getDescriptionOK();
            descrip = configTimer.getDescriptionBack();
            title = configTimer.getTitleFinal();
        }
        myController.startDownload(fragmentManager, changedCalendar, descripi,
                descrip, title, configTimer.getMinutesDifference(), isInicial, this);
        showTime(changedCalendar, isInicial);
    }

    /**
     * Builds a label such as "From : dd/MM/yyyy HH:mm" in the format below. The separator " : " is
     * added only when the title has no colon, so a title like "To:" is followed directly by the
     * time.
     */
    private void showTime(Calendar calendario, boolean isInicial) {
        StringBuilder title = new StringBuilder();
        TextView btnTemp;
        if (isInicial) {
            btnTemp = btnInitial;
            title.append(configTimer.getTitleInitial());
        } else {
            btnTemp = btnfinal;
            title.append(configTimer.getTitleFinal());
        }
        if (!title.toString().contains(":")) title.append(" : ");
        title.append(formatDateTime(calendario));
        btnTemp.setText(title.toString());
    }

    private void setupListeners() {
        // Download starts disabled; only onRangeChanged enables it.
        btnDownload.setEnabled(false);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first means a second tap cannot report again. The button is re-enabled
                // only on empty text, so after a report it stays disabled until the next range
                // change.
                btnDownload.setEnabled(false);
                getInputDescription().setError(null);
                // Only the exact empty string counts as empty; text of spaces passes and is
                // reported.
                if (txtDescription.getText().toString().equals("")) {
                    getInputDescription().setError(configTimer.getDescriptionErrorEmpty());
                    btnDownload.setEnabled(true);
                    return;
                }
                if (resultValue != null) {
                    resultValue.onRangeSelected(txtDescription.getText().toString(), calendarInitial, calendarFinal);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes allowFunction as true, so the listener's onClear runs after the dialog
                // closes.
                dismissWithResult();
            }
        });
        btnInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start can be null only if the config held no time, in which case tapping
                // does nothing.
                if (calendarInitial == null)
                    return;
                updateTime(true, calendarInitial);
            }
        });
        btnfinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end is null until the first onRangeChanged, so this button does nothing
                // before then.
                if (calendarFinal == null)
                    return;
                updateTime(false, calendarFinal);
            }
        });
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        myController = new DownloadController();
        // Needs an attached activity; the controller later receives this manager for each step.
        fragmentManager = getActivity().getSupportFragmentManager();

        txtDescription = (EditText) v.findViewById(R.id.edittext_description);
        inputDescription = (TextInputLayout) v.findViewById(R.id.input_description);
        btnDownload = v.findViewById(R.id.btn_download);
        btnCancel = v.findViewById(R.id.btn_cancel);
        btnInitial = v.findViewById(R.id.btn_initial);
        btnfinal = v.findViewById(R.id.btn_final);

        if (getArguments() != null) {
            configTimer = (TimePickerConfig) getArguments().getSerializable("configureTimer");
        }
        if (configTimer != null) {
            setTitle(configTimer.getTitleFragment(), v);
        }

        // Runs before the controller is set up, because it disables download; run later, it would
        // undo an enable made by a range reported during setup.
        setupListeners();

        calendarInitial = configTimer.getTimeSelected();
        myController.setupController(configTimer.getTimeSelected(), configTimer.getMinutesDifference(),
                configTimer.isSelectedHours() ? Boolean.valueOf(true) : false, this);
        // Posting waits until the field is attached and laid out before asking for the keyboard.
        txtDescription.post(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(txtDescription, null);
            }
        });
        // Tapping the field asks for the keyboard again, for example after the user hid it.
        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard(v, null);
            }
        });
    }

    /**
     * The super call is skipped, so nothing is added to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View alertView = inflater.inflate(R.layout.dialog_video_download, container);
        return alertView;
    }

    /**
     * Shows the keyboard only for an EditText, and only while an activity is attached and the
     * input service exists; otherwise it does nothing. It returns false in every case.
     */
    boolean showSoftKeyboard(View view, MotionEvent event) {
        if (null != view && view instanceof EditText) {
            InputMethodManager imm = null;
            Context activity = getActivity();

            if (null != activity) {
                imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            if (null != imm) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return false;
    }

    public void setResultListener(CalendarListener.CalendarRangeListener resultListener) {
        this.resultValue = resultListener;
    }

    @Override
    public void onDestroy() {
        // Passes false, so the controller is released without calling the listener's onClear.
        dismissDialog(false);
        super.onDestroy();
    }

    @Override
    public void onDateChanged(boolean isInicial, Calendar changedCalendar) {
        updateTime(isInicial, changedCalendar);
    }

    @Override
    public void onRangeChanged(Calendar calendarInicial, Calendar calendarFinal) {
        this.calendarInitial = calendarInicial;
        this.calendarFinal = calendarFinal;
        showTime(calendarInicial, true);
        showTime(calendarFinal, false);

        btnDownload.setEnabled(true);
    }

    /**
     * Releases and drops the controller at most once. onClear fires only if a dialog exists and
     * allowFunction is true, so destruction or a missing dialog does not clear the listener.
     */
    public void dismissDialog(boolean allowFunction) {
        if (myController != null) {
            myController.release();
            myController = null;
        }
        if (getDialog() != null) {
            getDialog().dismiss();
            if (allowFunction && resultValue != null) {
                resultValue.onClear();
            }
        }
    }
}
