/*
 * Holds an id, a text, an int value and an enabled flag, all fixed at construction; apply always
 * returns the adapter_config layout id.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.ellaren.global.R;

public class ConfigItem implements IntTransform {
    /**
     * enabled defaults to false in this constructor.
     */
    public ConfigItem(int id, String text, int value) {
        this.id = id;
        this.text = text;
        this.value = value;
        this.enabled = false;
    }

    public ConfigItem(int id, String text, int value, boolean enabled) {
        this.id = id;
        this.text = text;
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * This parameter shadows the value field and is ignored; the stored value is returned only by
     * getValue.
     */
    @Override
    public int apply(int value) {
        return R.layout.adapter_config;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private int id;
    private int value;
    private String text;
    private boolean enabled;
}
