/*
 * Holds per-category push notification switches read from JSON through Jackson. It has no ORMLite
 * mapping, so it is not stored as a table. The no-argument constructor turns every switch on, so a
 * switch missing from the JSON stays true when Jackson builds the object through that constructor.
 * The full constructor sets each value exactly as given.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushSettings {

    private int settingsId;

    @JsonProperty("pushPanic")
    private boolean pushPanic;

    @JsonProperty("pushMovement")
    private boolean pushMovement;

    @JsonProperty("pushStatus")
    private boolean pushStatus;

    /**
     * This class has no getter or setter for pushChat; Jackson and the full constructor are the
     * only shown ways to set it.
     */
    @JsonProperty("pushChat")
    private boolean pushChat;

    @JsonProperty("pushNeural")
    private boolean pushNeural;

    @JsonProperty("pushAllEnable")
    private boolean pushAllEnable;

    public PushSettings() {
        this.pushPanic = true;
        this.pushMovement = true;
        this.pushStatus = true;
        this.pushChat = true;
        this.pushNeural = true;
        this.pushAllEnable = true;
    }

    public PushSettings(int settingsId, boolean pushPanic,
                        boolean pushMovement, boolean pushStatus,
                        boolean pushChat, boolean pushNeural,
                        boolean pushAllEnable) {
        this.settingsId = settingsId;
        this.pushPanic = pushPanic;
        this.pushMovement = pushMovement;
        this.pushStatus = pushStatus;
        this.pushChat = pushChat;
        this.pushNeural = pushNeural;
        this.pushAllEnable = pushAllEnable;
    }

    public boolean isPushAllEnable() {
        return pushAllEnable;
    }

    public boolean isPushMovement() {
        return pushMovement;
    }

    public boolean isPushNeural() {
        return pushNeural;
    }

    public boolean isPushPanic() {
        return pushPanic;
    }

    public boolean isPushStatus() {
        return pushStatus;
    }

    public void setSettingsId(int settingsId) {
        this.settingsId = settingsId;
    }

    public void setPushAllEnable(boolean pushAllEnable) {
        this.pushAllEnable = pushAllEnable;
    }

    public void setPushMovement(boolean pushMovement) {
        this.pushMovement = pushMovement;
    }

    public void setPushNeural(boolean pushNeural) {
        this.pushNeural = pushNeural;
    }

    public void setPushPanic(boolean pushPanic) {
        this.pushPanic = pushPanic;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }
}
