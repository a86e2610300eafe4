/*
 * Describes a motion detection area as an axis-aligned rectangle with an origin and a size, either
 * all zero or derived from a JSON array of points.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MotionArea implements Serializable {
    private int x,y,width,height;

    public MotionArea() {
        this.width = 0;
        this.height = 0;
        this.x = 0;
        this.y = 0;
    }

    public MotionArea(String jsonBounds) {
        parseBounds(jsonBounds);
    }

    // Computes the bounding box of the points in the JSON array
    private void parseBounds(String jsonBounds){
        List<Integer> xPoints = new ArrayList<>();
        List<Integer> yPoints = new ArrayList<>();

        try {
            JSONArray jsonArray = Utils.stringToJsonArray(jsonBounds);

            int length = jsonArray!=null?jsonArray.length():0;

            for (int i=0;i<length;i++){
                JSONObject point =  jsonArray.getJSONObject(i);
                xPoints.add(point.getInt("x"));
                yPoints.add(point.getInt("y"));
            }

            if (xPoints.size()!=0 && yPoints.size()!=0){

                Collections.sort(xPoints);
                Collections.sort(yPoints);

                setX(xPoints.get(0));
                setY(yPoints.get(0));

                setWidth(Math.abs(xPoints.get(xPoints.size()-1)-getX()));
                setHeight(Math.abs(yPoints.get(xPoints.size()-1)-getY()));
            }

        }catch (Exception ignored){

        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
