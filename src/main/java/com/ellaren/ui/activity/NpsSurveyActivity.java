/*
 * Collects a score from a row of radio buttons, plus an optional comment, and sends both through
 * CodeInteractor. Each score button's click listener parses the button's tag into score. OK
 * submits only when score is non-zero and no click block is set. The send's callbacks close the
 * screen with RESULT_OK on success, RESULT_CANCELED on no permission and 1800 when unauthorized;
 * on error they show a toast and leave the screen open. Cancel closes with RESULT_CANCELED.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.tasks.SuccessCallback;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CodeInteractor;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;

public class NpsSurveyActivity extends Activity {
    private int screenWidth;
    private EditText descriptionEdit;
    private RelativeLayout fatherLayout;

    private TextView titleView, descriptionTitleView,cancelButton, okButton;

    private LinearLayout buttonsLayout;

    private AnalyticsTracker analytics;

    /**
     * Zero means no score has been chosen yet; submitSurvey refuses to send while it stays zero.
     */
    private int score = 0;

    private void styleScoreButtons() {

        // The ten score buttons share the remaining screen width
        int buttonWidth = ((screenWidth - 212) / 10);
        // With a screen width of 1080, each button is (1080 − 212) / 10 = 86 wide after integer
        // division, and every button gets a start margin of 5.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(5);

        for (int i = 0; i < buttonsLayout.getChildCount(); i++){

            RadioButton radioButton = (RadioButton) buttonsLayout.getChildAt(i);

            radioButton.setLayoutParams(params);
            radioButton.setOnClickListener(scoreClickListener);
            // Every child of buttonsLayout is cast to RadioButton and receives the same params,
            // the score listener and a black drawable tint.
            radioButton.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        }
    }

    /**
     * Returns without a toast once the activity is no longer active. Otherwise it releases the
     * click block and posts the toast through runOnUiThread, which lets it be called from any
     * thread.
     */
    private void showErrorToast(){
        if (!Utils.activityIsActive(NpsSurveyActivity.this))
            return;

        Utils.clickButtonReleased(1000, "NpsSurvey");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NpsSurveyActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitSurvey() {
        descriptionEdit.setError(null);

        final String description = descriptionEdit.getText().toString();

        // With no score chosen, this warns the user and releases the click block so OK can be
        // tapped again, while the screen stays open.
        if (score == 0){
            Toast.makeText(this, R.string.score_necessary, Toast.LENGTH_SHORT).show();
            releaseClickBlock();
            return;
        }

        // An empty comment is sent as an empty string.
        String desc = Utils.validateStringEmpty(description) ? "" : description;

        new CodeInteractor().sendCode(NpsSurveyActivity.this, score, desc, new SuccessCallback() {

            @Override
            public void onUnauthorized() {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                // The unauthorized case returns result code 1800 instead of one of the standard
                // codes.
                setResult(1800);
                finish();
            }

            @Override
            public void onError(Object reason) {
                showErrorToast();
            }

            @Override
            public void onNoPermission() {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(Object result) {
                Utils.clickButtonReleased(1000, "NpsSurvey");
                analytics.logTap("nps_sent");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void releaseClickBlock() {
        Utils.clickButtonReleased(1000, "NpsSurveyActivity");
    }

    /**
     * Subtracted from the screen width to size the outer panel in onCreate; a width of 1080 gives
     * 955.
     */
    private final int horizontalMargin = 125;

    /**
     * Reads the score from the clicked button's String tag. A missing tag leaves score unchanged,
     * and a tag that is not a String or not a number is dropped by the catch.
     */
    public View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (view.getTag() != null) {
                    score = Integer.parseInt((String) view.getTag());
                }
            }
            catch (Exception ignored) {
            }
        }
    };

    /**
     * Checks isFinishing both before posting and again inside the posted runnable, since the
     * activity can start finishing in between. The keyboard is hidden only when some view has
     * focus.
     */
    public void hideKeyboard() {

        if (isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFinishing()) return;

                View focusedView = NpsSurveyActivity.this.getCurrentFocus();

                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) NpsSurveyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null)
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_survey);

        screenWidth = Utils.getWidth(this);

        titleView = (TextView)findViewById(R.id.txt_title);
        descriptionEdit = (EditText)findViewById(R.id.txt_description);
        descriptionTitleView = (TextView)findViewById(R.id.title_description);
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        okButton = (TextView)findViewById(R.id.btn_ok);
        buttonsLayout = (LinearLayout)findViewById(R.id.layout_buttons);
        fatherLayout = (RelativeLayout)findViewById(R.id.layout_father);

        descriptionTitleView.setText(R.string.nps_title_description);
        titleView.setText(R.string.nps_title_score);

        fatherLayout.getLayoutParams().width = (screenWidth - horizontalMargin);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while the click block for this activity is set.
                if (Utils.isClickBlocked("NpsSurveyActivity"))
                    return;

                submitSurvey();
            }
        });

        analytics = new AnalyticsTracker(this);

        hideKeyboard();

        // Runs after screenWidth is read, because the button widths are derived from it.
        styleScoreButtons();
    }

}
