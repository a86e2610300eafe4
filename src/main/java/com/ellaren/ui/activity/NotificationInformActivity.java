/*
 * Shows the details of one camera notification, passed in the intent as a Camera2 under
 * "MYEASYCAMDEVICE": the camera title, an optional description row, an optional plate row and a
 * tabbed pager of fragments. The notification type ("PLATE", "OBJECT_DETECTION" or another value)
 * sets the page title and, through plateMode and objectDetectionMode, which tabs buildTabs
 * creates. onCreate sets those flags before it calls setupViewPager, because buildTabs reads them.
 * The OK button returns RESULT_OK, and missing extras or a missing camera end the screen with
 * RESULT_CANCELED.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fragments.NotificationCarFragment;
import fragments.NotificationDescriptionFragment;
import fragments.NotificationTotalFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class NotificationInformActivity extends BaseActivity2{

    /**
     * Read from the intent extras in onCreate; every tab fragment also receives it under the key
     * "camera".
     */
    private Camera2 cameraDevice;

    private TextView cameraView, plateView, situationView, okButton;
    private TextView cameraDescriptionView, plateDescriptionView, situationDescriptionView;
    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Both flags are set in onCreate from the notification type; at most one can be true, since
     * the type is compared with two different strings.
     */
    private boolean plateMode = false;
    private boolean objectDetectionMode = false;
    private AnalyticsTracker analytics;

    /**
     * plateMode is checked first. Plates get three tabs (total, car, plate), object detection gets
     * two (total, person description), and any other type gets only the total tab. Every tab
     * receives the same args bundle holding the camera.
     */
    private FragmentPagerItems.Creator buildTabs(){
        Bundle args = new Bundle();
        args.putSerializable("camera",cameraDevice);

        if (plateMode)
            return FragmentPagerItems.with(this)
                    .add(R.string.plate_total, NotificationTotalFragment.class, args)
                    .add(R.string.plate_car, NotificationCarFragment.class, args)
                    .add(R.string.plate_plate, NotificationDescriptionFragment.class, args);
        else if (objectDetectionMode)
            return FragmentPagerItems.with(this)
                    .add(R.string.plate_total, NotificationTotalFragment.class, args)
                    .add(R.string.person_description, NotificationDescriptionFragment.class, args);
        else
            return FragmentPagerItems.with(this)
                    .add(R.string.plate_total, NotificationTotalFragment.class, args);
    }

    private void setupViewPager() {
        // Without an event image there is nothing for the tabs to show, so the pager and its tab
        // strip are both hidden.
        if (Utils.validateStringEmpty(cameraDevice.getCameraNotification().getImageUrl())){
            viewPager.setVisibility(View.GONE);
            smartTabLayout.setVisibility(View.GONE);
        }else {
            // buildTabs reads plateMode and objectDetectionMode, so this must run after onCreate
            // has set them.
            pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), buildTabs().create());

            viewPager.setAdapter(pagerAdapter);
            smartTabLayout.setViewPager(viewPager);

            // Opens on the first tab, which is the total tab in every mode, without a scroll
            // animation.
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_inform);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no camera to show, so the screen closes as cancelled.
        if (extras == null){
            finish();
            setResult(RESULT_CANCELED);
            return;
        }
        // Only the OK button is offered: the cancel button is hidden and the border background is
        // removed.
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.relative_border).setBackground(null);

        cameraView = (TextView) findViewById(R.id.txt_camera);
        cameraDescriptionView = (TextView) findViewById(R.id.txt_camera_desc);
        plateView = (TextView) findViewById(R.id.txt_plate);
        plateDescriptionView = (TextView) findViewById(R.id.txt_plate_desc);
        situationView = (TextView) findViewById(R.id.txt_situation);
        situationDescriptionView = (TextView) findViewById(R.id.txt_situation_desc);

        smartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setText(R.string.mdtp_ok);

        // The camera arrives as a Serializable extra; a missing one also cancels the screen.
        cameraDevice = (Camera2) extras.get("MYEASYCAMDEVICE");
        if (cameraDevice == null) {
            finish();
            setResult(RESULT_CANCELED);
            return;
        } else {
            // A type of "PLATE" or "OBJECT_DETECTION" picks the page title; any other type leaves
            // the title from the layout.
            if (cameraDevice.getCameraNotification() != null) {
                if (cameraDevice.getCameraNotification().getType().equals("PLATE"))
                    ((TextView) findViewById(R.id.txt_title_page)).setText(R.string.plate_title);
                else if (cameraDevice.getCameraNotification().getType().equals("OBJECT_DETECTION"))
                    ((TextView) findViewById(R.id.txt_title_page)).setText(R.string.person_title);

                plateMode = cameraDevice.getCameraNotification().getType().equals("PLATE");
                objectDetectionMode = cameraDevice.getCameraNotification().getType().equals("OBJECT_DETECTION");
            }
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // The content panel is the width from Utils.getWidth minus 150, in the same units. A width
        // of 1080 gives a panel 930 wide, and its height wraps its content.
        int width = Utils.getWidth(this);

        int separator = 150;

        LinearLayout fatherLayout = (LinearLayout) findViewById(R.id.layout_father);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((width - separator), FrameLayout.LayoutParams.WRAP_CONTENT);
        fatherLayout.setLayoutParams(frameLayoutParams);

            // The label uses the camera_title format with an empty argument; the camera's title
            // goes in the description view beside it.
            cameraView.setText(getResources().getString(R.string.camera_title,""));
            cameraDescriptionView.setText(cameraDevice.getTitle());

        // The description row stays hidden unless the notification carries a non-empty plate
        // description.
        if (!Utils.validateStringEmpty(cameraDevice.getCameraNotification().getPlateDescription())) {
            plateView.setText(R.string.description);
            plateDescriptionView.setText(cameraDevice.getCameraNotification().getPlateDescription());

            plateView.setVisibility(View.VISIBLE);
            plateDescriptionView.setVisibility(View.VISIBLE);
        }

        // The status row appears only when the notification carries a plate.
        if (!Utils.validateStringEmpty(cameraDevice.getCameraNotification().getPlate())) {
            // The label comes from plate_status with an empty argument, and the plate text itself
            // goes in the description view.
            situationView.setText(getResources().getString(R.string.plate_status, ""));
            situationView.setVisibility(View.VISIBLE);
            situationDescriptionView.setText(cameraDevice.getCameraNotification().getPlate());
            situationDescriptionView.setVisibility(View.VISIBLE);
        }

        // Called last, once the modes have been set from the notification type.
        setupViewPager();

        // Logs one access event each time the screen is created.
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("detail_notif_access");
    }
}
