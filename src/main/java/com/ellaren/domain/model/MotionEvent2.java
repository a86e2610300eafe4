/*
 * Builds a motion event from JSON in which the area id and the boundary boxes are themselves JSON
 * array texts, parsed a second time through Utils.stringToJsonArray. Missing keys throw
 * JSONException to the caller. A non-numeric start or finish throws NumberFormatException.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionEvent2 implements Serializable {
    public MotionEvent2(JSONObject eventJson) throws JSONException {
        // With a null eventJson nothing is set, and getBoundaryBoxes returns null.
        if(eventJson != null) {
            // Only the first element of the area id array is kept.
            JSONArray fragments = Utils.stringToJsonArray(eventJson.getString("MotionDetectionAreaId"));
            if(fragments != null) {
                this.motionArea = fragments.getInt(0);
            }

            this.objectType = eventJson.getString("objectType");
            this.start = Long.parseLong(eventJson.getString("start"));
            this.finish = Long.parseLong(eventJson.getString("finish"));
            boundaryBoxList = new ArrayList<>();
            // Each element of this array is again a text holding four numbers. For example,
            // ["[0.1,0.2,0.3,0.4]"] yields one box with position0 0.1 through position3 0.4, in
            // that order.
            JSONArray boundaryBox = Utils.stringToJsonArray(eventJson.getString("boundary_box"));
            if(boundaryBox != null) {
                for (int i = 0; i < boundaryBox.length(); i++) {
                    JSONArray boxes = Utils.stringToJsonArray(boundaryBox.getString(i));
                    BoundaryBox item = new BoundaryBox();
                    item.position0 = boxes.getDouble(0);
                    item.position1 = boxes.getDouble(1);
                    item.position2 = boxes.getDouble(2);
                    item.position3 = boxes.getDouble(3);
                    boundaryBoxList.add(item);
                }
            }
        }
    }

    public List<BoundaryBox> getBoundaryBoxes() {
        return boundaryBoxList;
    }

    public class BoundaryBox implements Serializable {
        double position0;
        double position1;
        double position2;
        double position3;

        public double getPosition0() {
            return position0;
        }

        public double getPosition1() {
            return position1;
        }

        public double getPosition2() {
            return position2;
        }

        public double getPosition3() {
            return position3;
        }
    }

    private String objectType;
    private long finish;
    private long start;
    private int motionArea;
    private List<BoundaryBox> boundaryBoxList;
}
