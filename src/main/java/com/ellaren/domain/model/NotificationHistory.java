/*
 * A notification record that Jackson fills from PascalCase keys and ORMLite stores in the
 * notification_history table via GenericDao. Only fields with @DatabaseField are persisted.
 * CarPosition and PlatePosition therefore exist only on objects built from JSON, and their getters
 * return "" on rows read back from the database.
 */
package com.ellaren.domain.model;

import app.database.GenericDao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@com.j256.ormlite.table.DatabaseTable(tableName = "notification_history")
public class NotificationHistory extends GenericDao<NotificationHistory> {
    public NotificationHistory() {
        super(NotificationHistory.class);
    }

    public String getBody() {
        return body;
    }

    /**
     * Body is parsed as a JSON array of strings, and JSONObject.NULL equals null, so null entries
     * become "". For example, the body ["a", null] gives {"a", ""}. A body that is not an array
     * throws JSONException, and a non-string entry fails its String cast.
     */
    public String[] getBodyArgs() throws JSONException {

        JSONArray args = new JSONArray(getBody());
        int count =  args.length();
        String[] bodyArgs = new String[count];
        for(int i = 0; i < count; ++i) {
            bodyArgs[i] = !args.get(i).equals(null) ? (String) args.get(i) : "";
        }

        return bodyArgs;
    }

    public String getBodyKey() {
        return bodyKey;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * toString on the Jackson node gives its JSON text; a null node gives "".
     */
    public String getCarPositionJson() {
        return CarPosition != null ? CarPosition.toString() : "";
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    public String getImageUrl() { return ImageUrl; }

    public String getNotificationType() {
        return notificationType;
    }

    public String getPlatePositionJson() {
        return PlatePosition != null ? PlatePosition.toString() : "";
    }

    public String getRowKey() {
        return rowKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Local generated key with no JSON mapping; an id set before insert can be kept because
     * allowGeneratedIdInsert is on.
     */
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true, canBeNull = false)
    public int id;

    @JsonProperty("RowKey")
    @DatabaseField
    public String rowKey;

    @JsonProperty("PartitionKey")
    @DatabaseField
    public String partitionKey;

    @JsonProperty("NotificationType")
    @DatabaseField
    public String notificationType;

    @JsonProperty("TitleKey")
    @DatabaseField
    public String titleKey;

    @JsonProperty("BodyKey")
    @DatabaseField
    public String bodyKey;

    @JsonProperty("CarPosition")
    public ObjectNode CarPosition;

    @JsonProperty("PlatePosition")
    public ArrayNode PlatePosition;

    @JsonProperty("Image")
    @DatabaseField
    public String ImageUrl;

    @JsonProperty("Timestamp")
    @DatabaseField
    public Date timesTamp;

    @JsonProperty("Read")
    @DatabaseField
    public boolean read;

    @JsonProperty("Body")
    @DatabaseField
    public String body;

    @JsonProperty("CameraId")
    @DatabaseField
    public int cameraId;

    @JsonProperty("UserId")
    @DatabaseField
    public int userId;

    @JsonProperty("Date")
    @DatabaseField
    public Date historyDate;
}
