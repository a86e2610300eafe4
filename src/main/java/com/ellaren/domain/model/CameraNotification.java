/*
 * Carries the details of one camera push notification: a type, an image address, plate text, plate
 * and car positions, and a list of motion events, filled by Camera2.updateFromBundle. The strings
 * start as "" and the list as empty, but platePosition and carPosition stay null until set. Java
 * serialization of an instance succeeds only if the MotionArea, Bounds and MotionEvent2 values it
 * holds are serializable too.
 */
package com.ellaren.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraNotification implements Serializable {

    String type = "";
    String imageUrl = "";
    String plate = "";
    String plateDescription = "";

    MotionArea platePosition;
    Bounds carPosition;

    List<MotionEvent2> movementArea = new ArrayList<>();

    public Bounds getCarPosition() {
        return carPosition;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<MotionEvent2> getMovementArea() {
        return movementArea;
    }

    public String getPlate() {
        return plate;
    }

    public String getPlateDescription() {
        return plateDescription;
    }

    public MotionArea getPlatePosition() {
        return platePosition;
    }

    public String getType() {
        return type;
    }

    public void setCarPosition(Bounds carPosition) {
        this.carPosition = carPosition;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through here.
     */
    public void setMovementArea(List<MotionEvent2> movementArea) {
        this.movementArea = movementArea;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPlateDescription(String plateDescription) {
        this.plateDescription = plateDescription;
    }

    public void setPlatePosition(MotionArea platePosition) {
        this.platePosition = platePosition;
    }

    public void setType(String type) {
        this.type = type;
    }
}
