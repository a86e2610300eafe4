/*
 * Groups a title, a numeric type and a list of Camera2 items; Jackson fills remoteId, title and
 * type from the JSON keys id, title and type.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraGroup implements Serializable {
    public ArrayList<Camera2> getCameras() {
        return cameras;
    }

    public String getTitle() {
        return title;
    }

    public void setCameras(ArrayList<Camera2> cameras) {
        this.cameras = cameras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JsonProperty("id")
    public int remoteId;

    @JsonProperty("title")
    public String title = "";

    @JsonProperty("type")
    public int type = 0;

    /**
     * Null until setCameras runs; getCameras hands back this same list, not a copy.
     */
    ArrayList<Camera2> cameras;
}
