/*
 * Represents one recorded video, mapped to the ORMLite table "video" and to JSON through Jackson,
 * with a foreign link to the VideoCamera that recorded it. The format methods turn stored times
 * into display text. start and finish are read as epoch milliseconds, while createdDate is text
 * holding either epoch milliseconds or an ISO-8601 timestamp, decoded by parseCreatedDate.
 * formatCreatedDate and formatStartDateTime return "" instead of throwing, and formatTimeAgo falls
 * back to finish when createdDate is missing or cannot be parsed.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.ellaren.utils.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.functional.IntTransform;
import app.database.GenericDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "video")
public class Video extends GenericDao<Video> implements IntTransform, Comparable<Video> {
    private int currentAdapter = 1;


    @DatabaseField(canBeNull = false, columnName = "id", allowGeneratedIdInsert = true, generatedId = true)
    @JsonProperty("id")
    int id;

    /**
     * Required link to a VideoCamera. ORMLite creates the camera row when it has no generated id
     * yet, and loads the camera's fields whenever the video is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    @JsonProperty("Camera")
    VideoCamera myCamera;

    @DatabaseField(columnName = "title")
    @JsonProperty("title")
    String title;

    private User user;

    @DatabaseField(columnName = "createdDate")
    @JsonProperty("createdDate")
    String createdDate;

    @DatabaseField(columnName = "finish")
    @JsonProperty("finish")
    long finish;

    @DatabaseField(columnName = "description")
    @JsonProperty("description")
    String description;

    @DatabaseField(columnName = "type")
    @JsonProperty("type")
    String typeVideo;

    @DatabaseField(columnName = "start")
    @JsonProperty("start")
    long start;

    @DatabaseField(columnName = "shot")
    @JsonProperty("shot")
    String shot;

    @DatabaseField(columnName = "shotUrl")
    @JsonProperty("shotUrl")
    String shotUrl;

    @DatabaseField(columnName = "status")
    @JsonProperty("status")
    int status;

    @DatabaseField(columnName = "token")
    @JsonProperty("token")
    String token;

    @DatabaseField(columnName = "videoUrl")
    @JsonProperty("videoUrl")
    String videoUrl;

    private boolean showAsFilter = false;
    @JsonIgnore
    private boolean itemList = false;
    private String url;

    public Video() {
        super(Video.class);
    }





    @Override
    public int compareTo(Video video) {
        return this.title.compareToIgnoreCase(video.getTitle());
    }

    public VideoCamera getMyCamera() {
        return myCamera;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String formatStartDate(){
        // Uses the device's default locale and time zone, so the same start can print differently
        // on different devices.
        Date dateTerminus = new Date(this.getStart());
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(dateTerminus);
    }

    /**
     * Parses the created date, either as epoch milliseconds or as an ISO-8601 date.
     */
    public Date parseCreatedDate() throws ParseException {

        // Stays null unless createdDate is a plain number; parse failures here are swallowed so
        // that the text path below can try.
        Long createdDateInMillis = null;
        try {
            if (!Utils.validateStringEmpty(getCreatedDate())) {
                createdDateInMillis = Long.parseLong(getCreatedDate());
            }
        }catch (Exception ignore){}

        Date createdDate = null;
        if (createdDateInMillis==null) {
            // The trailing "Z" becomes "+0000" because SimpleDateFormat's Z letter accepts only
            // numeric offsets; for example, text ending "30.250Z" is parsed as ending
            // "30.250+0000". Text without the three millisecond digits throws ParseException, and
            // a null createdDate throws NullPointerException here.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            createdDate = simpleDateFormat.parse(getCreatedDate().replaceAll("Z$", "+0000"));
        }else{
            // Numeric text such as "1500" is taken as milliseconds since the epoch.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createdDateInMillis);
            createdDate = calendar.getTime();
        }

        return createdDate;
    }

    public String formatCreatedDate() {
        StringBuilder date = new StringBuilder();

        try {
            // Any failure, including a null createdDate, leaves the builder empty, so the method
            // returns "" rather than throwing.
            if (!this.createdDate.isEmpty()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
                date.append(simpleDateFormat.format(parseCreatedDate()));
            }
        } catch (Exception e) {

        }
        return date.toString();
    }

    public String formatStartDateTime(){
        StringBuilder date = new StringBuilder();

        try {
            // DateFormat.format accepts the boxed long as milliseconds; a start of 0 is treated as
            // unset and yields "".
            if (getStart()!=0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale.getDefault());
                date.append(simpleDateFormat.format(getStart()));
            }
        } catch (Exception e) {

        }
        return date.toString();
    }

    public String getDescription() {
        return description;
    }

    public int getDuration(){
        // The difference is cast to int, so spans beyond Integer.MAX_VALUE milliseconds wrap
        // around, and a finish before start gives a negative value.
        return (int)(this.getFinish() - this.getStart());
    }
    public String formatDuration(){
        // Example: 125000 ms becomes 125 seconds, split into 125 / 60 = 2 and 125 % 60 = 5, giving
        // "2m 5s".
        int duracao = this.getDuration();
        duracao = duracao/1000;
        int horas = duracao / 60;
        int segundos = duracao % 60;
        return horas + "m " +  segundos+"s";
    }

    public long getFinish(){
        return finish;
    }

    public String formatTimeAgo(){
        long agora = new Date().getTime();
        long endTime = 0;
        try {
            // A null createdDate is raised as a ParseException so that it takes the same fallback
            // as unparsable text, with finish used as the end time.
            if (getCreatedDate() == null) throw new ParseException("createdDate is null", 0);
            endTime = this.parseCreatedDate().getTime();

        } catch (ParseException e) {
            agora = new Date().getTime();
            endTime = this.finish;
        }

        return TimeUtils.formatTimeAgo(agora - endTime);
    }

    public int getId() {
        return id;
    }

    @Override
    public int apply(int rawType) {
        return R.layout.adapter_video_big;
    }

    public String getCameraTitle(){
        // Returns "" when no camera is linked, but a linked camera's own title may still be null.
        return getMyCamera() == null ? "" : getMyCamera().getTitle();
    }
    public String getShot() {
        return shot;
    }

    public String getShotUrl() {
        return shotUrl;
    }
    public long getStart(){
        return start;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTypeVideo() {
        // Writes "" into the field when Utils.validateStringEmpty reports the value empty, so this
        // getter also changes state.
        if (Utils.validateStringEmpty(typeVideo)) this.typeVideo = "";
        return typeVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isItemList() {
        return itemList;
    }

    public void setMyCamera(VideoCamera myCamera) {
        this.myCamera = myCamera;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemList(boolean itemList) {
        this.itemList = itemList;
    }

    public void setShot(String shot) {
        this.shot = shot;
    }

    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTypeVideo(String typeVideo) {
        this.typeVideo = typeVideo;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
