/*
 * Edits a notification-history search filter, a CameraSchedule, and returns it to the caller. The
 * filter arrives under NOTIFICATION_SEARCH_KEY and is changed in place by the camera name box,
 * four mutually exclusive type check boxes and two date pickers. It goes back in the result intent
 * when OK is pressed. Date picks go through DatePickedListener and DateApplyTask, which write to
 * filter and call refreshDateFields, so both are package-visible. btnClean resets everything to an
 * empty filter, and back returns RESULT_CANCELED.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.access.ItemRepository;
import app.data.access.ProfileRepository;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraSchedule;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;

import java.util.Date;
import java.util.List;

public class NotificationSearchActivity extends BaseActivity2 {
    /**
     * DateApplyTask writes picked times into this object directly; btnClean and the incoming extra
     * replace it as a whole.
     */
    CameraSchedule filter;
    private AnalyticsTracker analytics;
    private AutoCompleteTextView cameraSearchInput;
    private CheckBox plateCheckBox, panicCheckBox, motionCheckBox, faceCheckBox;
    private EditText startDateEdit, finishDateEdit;
    private LinearLayout checkBoxLayout;

    /**
     * One listener is shared by all four boxes. Unchecking a box clears the type. Checking a box
     * sets the type from its id and unchecks the others, so the boxes act like radio buttons while
     * still allowing none to be selected.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            if (!checked) {
                filter.setTypeNotification(null);
                return;
            }

            clearOtherCheckBoxes(checkBox.getId());
        }
    };

    /**
     * Maps the saved type string back to its check box. It is called in onCreate before the
     * listeners are attached, so checking the box here does not reach clearOtherCheckBoxes. An
     * unknown type leaves every box unchecked.
     */
    private void restoreCheckedFilter() {
        if (Utils.validateStringEmpty(filter.getTypeNotification()))
            return;

        CheckBox checkbox;

        switch (filter.getTypeNotification()) {
            case "plate":
                checkbox = plateCheckBox;
                break;
            case "panic":
                checkbox = panicCheckBox;
                break;
            case "motionAlerts":
                checkbox = motionCheckBox;
                break;
            case "face":
                checkbox = faceCheckBox;
                break;
            default:
                return;
        }

        checkbox.setChecked(true);
    }

    /**
     * Sets the filter type from id, then unchecks every other child of checkBoxLayout, casting
     * each child to CheckBox. The listener is detached around setChecked(false) so the unchecking
     * does not fire onCheckedChanged and clear the type that was just set. An id of 0, as btnClean
     * passes, matches no box, so the type becomes null and every box is unchecked.
     */
    private void clearOtherCheckBoxes(int id) {
        updateFilterType(id);

        for (int i = 0; i < checkBoxLayout.getChildCount(); i++) {
            View child = checkBoxLayout.getChildAt(i);

            if (child.getId() != id) {
                CheckBox cb = (CheckBox) child;
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(false);
                cb.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    /**
     * Any id other than the four boxes, such as 0, gives a null type.
     */
    private void updateFilterType(int checkBoxId) {
        String filterType;

        switch (checkBoxId) {
            case R.id.chk_plate:
                filterType = "plate";
                break;

            case R.id.chk_panic:
                filterType = "panic";
                break;

            case R.id.chk_movement:
                filterType = "motionAlerts";
                break;

            case R.id.chk_facial:
                filterType = "face";
                break;

            default:
                filterType = null;
        }

        filter.setTypeNotification(filterType);
    }

    /**
     * Called after each date pick through DateApplyTask and after a reset; the text comes from the
     * filter's own formatting methods.
     */
    void refreshDateFields() {
        startDateEdit.setText(filter.getTimeStartFormatted());
        finishDateEdit.setText(filter.getTimeFinishFormatted());
    }

    /**
     * Replaces the filter with a new empty one, then clears the name box, the check boxes and the
     * date fields to match it.
     */
    public void btnClean(View button) {
        filter = new CameraSchedule();
        cameraSearchInput.setText(null);
        clearOtherCheckBoxes(0);
        refreshDateFields();
    }

    /**
     * A tap is ignored while checkAndLock returns true; once the picker is shown,
     * unlockAfter(1000) follows.
     */
    public void btnDate(View btnDate) {
        if (checkAndLock())
            return;

        // Only the tag "date_start" marks the start field; any other tag is treated as the finish
        // field.
        final boolean isStartDate = btnDate.getTag().equals("date_start");
        int title = isStartDate ? R.string.filter_of : R.string.filter_until;
        String dialogTitle = getResources().getString(title);
        boolean hasDate = isStartDate ? filter.getTimeStart() != null : filter.getTimeFinish() != null;

        // The picker opens on the filter's existing date for that end, or on today when none is
        // set; whether no date was set is passed as setHour's last argument.
        Date defaultDate = Utils.setHour(isStartDate ? hasDate ? filter.getTimeStart() : new Date() : hasDate ? filter.getTimeFinish() : new Date(), isStartDate, !hasDate);

        // The listener carries isStartDate, so the picked date is written to the correct end of
        // the range.
        WhiteLabelUtils.showDatePicker(this, dialogTitle, defaultDate, getResources().getColor(R.color.ellaren_navy_blue), new DatePickedListener(this, isStartDate));
        unlockAfter(1000);
    }

    /**
     * With an empty name box, the camera id comes from a blank Camera2 and the stored camera name
     * is left unchanged.
     */
    public void btnOK(View okButton) {
        Camera2 camera = new Camera2();

        String name = cameraSearchInput.getText().toString();

        if (!Utils.validateStringEmpty(name)) {
            // Looks up the camera whose title matches the typed name.
            camera = ItemRepository.getItemByTitle(this, name);
            filter.setCameraName(name);
        }

        filter.setCameraId(camera.getRemoteId());

        analytics.logTap("hist_filter_check_tap");

        Intent intent = new Intent();
        // The filter goes back as an extra under the same key it arrived with.
        intent.putExtra(NotificationHistoryActivity.NOTIFICATION_SEARCH_KEY, filter);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_search);

        analytics = new AnalyticsTracker(this);
        filter = new CameraSchedule();

        // A filter supplied by the caller replaces the empty default; the cast expects a
        // CameraSchedule under NOTIFICATION_SEARCH_KEY.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            filter = (CameraSchedule) extras.getSerializable(NotificationHistoryActivity.NOTIFICATION_SEARCH_KEY);

        checkBoxLayout = (LinearLayout) findViewById(R.id.layout_check_box);
        cameraSearchInput = (AutoCompleteTextView) findViewById(R.id.search_camera);
        plateCheckBox = (CheckBox) findViewById(R.id.chk_plate);
        panicCheckBox = (CheckBox) findViewById(R.id.chk_panic);
        motionCheckBox = (CheckBox) findViewById(R.id.chk_movement);
        faceCheckBox = (CheckBox) findViewById(R.id.chk_facial);
        startDateEdit = (EditText) findViewById(R.id.edt_date_start);
        finishDateEdit = (EditText) findViewById(R.id.edt_date_finish);


        restoreCheckedFilter();

        faceCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        motionCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        panicCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        plateCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // Every known camera title feeds the autocomplete suggestions.
        List<String> cameras = ItemRepository.getAllTitles(this);
        ArrayAdapter<String> cameraArray = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cameras);
        cameraSearchInput.setAdapter(cameraArray);
        cameraSearchInput.setText(filter.getCameraName());

        refreshDateFields();

        cameraSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    hideKeyboard();

                // Returning false lets the IME action go on to its default handling after the
                // keyboard is hidden.
                return false;
            }
        });

        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));

        hideKeyboard();

        analytics.logAccess("hist_filter_access");
    }
}
