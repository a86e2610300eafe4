/*
 * Carries one notification schedule for a camera: its id and name, a notification type, and a
 * start and finish time. Each time can be read as a raw Date, as UTC text through Utils, or as a
 * short label in the default locale. A schedule counts as empty only when all five fields are at
 * their unset values.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraSchedule implements Serializable {
    private int cameraId = 0;
    private String cameraName = null;
    private String typeNotification = null;
    private Date timeStart = null;
    private Date timeFinish = null;

    public CameraSchedule() {
    }

    /**
     * Copies field by field but shares the two Date objects, so changing either Date in place
     * affects both schedules, while replacing one through setTimeStart or setTimeFinish does not.
     */
    public CameraSchedule(CameraSchedule schedule){
        this.cameraId = schedule.getCameraId();
        this.cameraName = schedule.getCameraName();
        this.typeNotification = schedule.getTypeNotification();
        this.timeStart = schedule.getTimeStart();
        this.timeFinish = schedule.getTimeFinish();
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getTimeFinishUtc() {
        return Utils.getDateUtcFormat(timeFinish);
    }

    public Date getTimeFinish() {
        return timeFinish;
    }

    public String getTimeFinishFormatted(){
        if(timeFinish == null){
            return null;
        }

        // The pattern gives an abbreviated weekday, an abbreviated month and the day of month
        // without zero padding, separated by commas and in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM, d",Locale.getDefault());
        return sdf.format(getTimeFinish());
    }

    public String getTimeStartUtc() {
        return Utils.getDateUtcFormat(timeStart);
    }

    public Date getTimeStart() {
        return timeStart;
    }

    public String getTimeStartFormatted(){
        if(timeStart == null){
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM, d", Locale.getDefault());
        return sdf.format(getTimeStart());
    }

    public String getTypeNotification() {
        return typeNotification;
    }

    /**
     * Every field must be unset, with cameraId 0 counting as unset; for example, setting only
     * cameraId to 5 makes this false.
     */
    public boolean isEmpty(){
        return  cameraId == 0 &&
                Utils.validateStringEmpty(cameraName) &&
                timeStart == null &&
                timeFinish == null &&
                Utils.validateStringEmpty(typeNotification);
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setTimeFinish(Date timeFinish) {
        this.timeFinish = timeFinish;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    public void setTypeNotification(String typeNotification) {
        this.typeNotification = typeNotification;
    }
}
