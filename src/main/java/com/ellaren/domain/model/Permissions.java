/*
 * Maps one set of user permission flags both to the ORMLite table "permissions" and to JSON
 * through Jackson. Each flag column takes the field's own name because no columnName is given,
 * while the JSON keys come from @JsonProperty. id is a locally generated key with no JSON mapping,
 * so a parsed instance keeps 0 until it is inserted.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import app.database.GenericDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "permissions")
public class Permissions extends GenericDao<Permissions> {
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "_id")
    public int id;


    @DatabaseField
    @JsonProperty("canSeeDownload")
    public boolean canSeeDownload;

    @DatabaseField
    @JsonProperty("canSeeMotionAlert")
    public boolean canSeeMotionAlert;

    @DatabaseField
    @JsonProperty("canSeePanic")
    public boolean canSeePanic;

    /**
     * The JSON key is "canSeeTimeline", while the field and its column use "canSeeTimeLine".
     */
    @DatabaseField
    @JsonProperty("canSeeTimeline")
    public boolean canSeeTimeLine;

    /**
     * Unlike the other keys, this JSON key is snake_case, so it must be matched exactly when the
     * payload format changes.
     */
    @DatabaseField
    @JsonProperty("can_send_personal_panic")
    public boolean canSendPersonalPanic;

    @DatabaseField
    @JsonProperty("canUsePanic")
    public boolean canUsePanic;

    public Permissions() {
        super(Permissions.class);
    }

    public boolean getCanSeeDownload() {
        return canSeeDownload;
    }

    public boolean getCanSeeTimeLine() {
        return canSeeTimeLine;
    }

    public boolean getCanSendPersonalPanic() {
        return canSendPersonalPanic;
    }

    public void setCanSeeDownload(boolean canSeeDownload) {
        this.canSeeDownload = canSeeDownload;
    }

    public void setCanSeeMotionAlert(boolean canSeeMotionAlert) {
        this.canSeeMotionAlert = canSeeMotionAlert;
    }

    public void setCanSeePanic(boolean canSeePanic) {
        this.canSeePanic = canSeePanic;
    }

    public void setCanSeeTimeLine(boolean canSeeTimeLine) {
        this.canSeeTimeLine = canSeeTimeLine;
    }

    public void setCanSendPersonalPanic(boolean canSendPersonalPanic) {
        this.canSendPersonalPanic = canSendPersonalPanic;
    }

    public void setCanUsePanic(boolean canUsePanic) {
        this.canUsePanic = canUsePanic;
    }
}
