/*
 * Describes the camera a video belongs to, stored in table "video_camera" and read from JSON. id
 * carries the JSON id, while myId is the local generated key in _id that ORMLite uses for the
 * foreign link from Video.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import app.database.GenericDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "video_camera")
public class VideoCamera extends GenericDao<VideoCamera> {

    @JsonProperty("id")
    @DatabaseField(canBeNull = false)
    int id;

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "_id",
            allowGeneratedIdInsert = true)
    int myId;


    @JsonProperty("title")
    @DatabaseField(columnName = "title")
    String title;

    @DatabaseField(columnName = "slug")
    @JsonProperty("slug")
    String slug;

    @JsonProperty("stream_name")
    @DatabaseField(columnName = "stream_name")
    String streamName;


    public VideoCamera() {
        super(VideoCamera.class);
    }

    public int getId() {
        return id;
    }
    public String getStreamNameOrEmpty() {
        // Treats null, "" and the literal text "null" alike and returns "" for each; any other
        // name is returned unchanged.
        return ((this.streamName == null) || this.streamName.equals("null") || this.streamName.isEmpty()) ? "" : this.streamName;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
