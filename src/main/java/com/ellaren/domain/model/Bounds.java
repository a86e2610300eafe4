/*
 * Holds an integer rectangle (x, y, width, height) that stays all zeros or is filled from JSON
 * object text with those four keys, and is read only through its getters.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class Bounds implements Serializable {
    public Bounds() {
    }

    public Bounds(String json) {
        loadFromJson(json);
    }

    /**
     * Keys are read in the order x, y, width, height, and any exception is swallowed. A JSON text
     * missing width therefore leaves x and y set but width and height at 0.
     */
    private void loadFromJson(String json) {
        try {
            JSONObject jsonObject = Utils.stringToJsonObject(json);
            if (jsonObject != null) {
                this.x = jsonObject.getInt("x");
                this.y = jsonObject.getInt("y");
                this.width = jsonObject.getInt("width");
                this.height = jsonObject.getInt("height");
            }
        } catch (Exception ex) {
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

    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;
}
