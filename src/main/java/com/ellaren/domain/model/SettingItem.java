/*
 * Mutable holder for one setting with an id, a name, a string value, and enabled and hidden flags,
 * filled through setters.
 */
package com.ellaren.domain.model;

public class SettingItem {
    private int id;
    private String name;
    private String value;
    private boolean enabled;
    private boolean hidden;

    /**
     * Leaves name and value null and both flags false until they are set.
     */
    public SettingItem() {    }

    public String getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
