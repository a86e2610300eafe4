/*
 * Holds one camera as an ORMLite row in table "camera", plus runtime-only state that has no
 * @DatabaseField and so is never written by ORMLite. Values arrive through the setters or through
 * updateFromBundle. That method overwrites identity, stream and credential fields from an Android
 * Bundle and replaces the attached CameraNotification with one built from the same bundle. Cameras
 * sort by title ignoring case, and apply gives list code one fixed layout resource whatever type
 * it is passed. The no-argument constructor hands the class to GenericDao and is also the
 * constructor ORMLite needs to build rows when reading.
 */
package com.ellaren.domain.model;

import android.os.Bundle;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.functional.IntTransform;
import app.database.GenericDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "camera")
public class Camera2 extends GenericDao<Camera2> implements IntTransform, Comparable<Camera2> {

    /**
     * Runtime flag with no column; it is lost whenever the row is reloaded from the database.
     */
    boolean loadingCamera;
    @DatabaseField(columnName = "must_initialize")
    boolean mustInitialize;


    private int currentAdapter = 0;

    /**
     * Primary key in column _id. ORMLite generates it on insert while it is 0, and
     * allowGeneratedIdInsert lets a nonzero value, such as the one updateFromBundle takes from the
     * bundle's "id", be inserted as given.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "_id", allowGeneratedIdInsert = true)
    int remoteId = 0;

    /**
     * Kept apart from remoteId: the local key lives in _id, this value in server_id.
     */
    @DatabaseField(columnName = "server_id")
    int serverId;

    @DatabaseField(columnName = "public_camera")
    boolean publicCamera = false;

    @DatabaseField(columnName = "is_owner")
    public boolean isOwner = false;

    @DatabaseField(columnName = "title")
    String title;

    @DatabaseField(columnName = "allow_embed")
    public boolean allowEmbed = false;

    @DatabaseField(columnName = "views")
    int views;

    @DatabaseField(columnName = "views_mobile")
    int viewsMobile;

    @DatabaseField(columnName = "stream_url")
    String streamUrl;

    @DatabaseField(columnName = "camera_type")
    int cameraType;

    @DatabaseField(columnName = "stream_name")
    String streamName;

    @DatabaseField(columnName = "lastShot")
    String lastShot;

    /**
     * Column names in this class mix cases (Plan, City, StateId) and must match the table exactly.
     * Renaming a field keeps the mapping, but changing columnName points the field at a different
     * column.
     */
    @DatabaseField(columnName = "Plan")
    String plan;

    /**
     * Latitude and longitude are kept as text; nothing in this class parses them into numbers.
     */
    @DatabaseField(columnName = "latitude")
    String latitude;

    @DatabaseField(columnName = "longitude")
    String longitude;

    @DatabaseField(columnName = "City")
    String city;

    @DatabaseField(columnName = "CityId")
    int cityId;

    @DatabaseField(columnName = "District")
    String district;

    @DatabaseField(columnName = "State")
    String state;

    @DatabaseField(columnName = "StateId")
    int stateId;

    @DatabaseField(columnName = "Country")
    String country;

    // Not stored in the database
    double distanceOfUser;


    @DatabaseField(columnName = "clean_title")
    String cleanTitle;

    @DatabaseField(columnName = "clean_city")
    String cleanCity;

    @DatabaseField(columnName = "clean_state")
    String cleanState;

    @DatabaseField(columnName = "premium")
    boolean premium = false;


    @DatabaseField(columnName = "popular")
    boolean popular = false;


    @DatabaseField(columnName = "isShared")
    boolean isShared = false;

    boolean showAsFilter = false;


    @DatabaseField(columnName = "private")
    boolean isPrivate = false;


    /**
     * Starts as "" rather than null, so getTagDeviceLocation returns a non-null string until
     * something sets null.
     */
    String tagDeviceLocation = "";

    /**
     * Starts as an empty notification, so getCameraNotification returns a non-null object until
     * setCameraNotification is given null. updateFromBundle replaces this instance rather than
     * editing it.
     */
    CameraNotification cameraNotification = new CameraNotification();

    String channels;


    @DatabaseField(columnName = "hasGroup")
    public boolean hasGroup;
    @DatabaseField(columnName = "hasDownload")
    public boolean hasDownload;
    @DatabaseField(columnName = "hasTimeline")
    public boolean hasTimeline;

    /**
     * The column is named status even though the field is enabled, so database queries on this
     * flag must use "status".
     */
    @DatabaseField(columnName = "status")
    boolean enabled;

    @DatabaseField(columnName = "sound")
    boolean sound;

    @DatabaseField(columnName = "factory")
    String factory;

    @DatabaseField(columnName = "wifiSsid")
    String wifiSSid;

    @DatabaseField(columnName = "webrtc_data")
    String webrtcData;

    @DatabaseField(columnName = "wifiPassword")
    String wifiPassword;

    @DatabaseField(columnName = "deviceLogin")
    String deviceLogin;

    @DatabaseField(columnName = "devicePassword")
    String devicePassword;

    String header;

    User user;

    @DatabaseField(columnName = "is_webrtc")
    boolean isWebrtc;
    @DatabaseField(columnName = "is_p2p")
    boolean isP2P;
    boolean isLive;

    public Camera2() {
        super(Camera2.class);
    }


    public String getCity() {
        return city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public void setHasTimeline(boolean hasTimeline) {
        this.hasTimeline = hasTimeline;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIsP2P(boolean isP2P) {
        this.isP2P = isP2P;
    }

    public void setIsWebrtc(boolean isWebrtc) {
        this.isWebrtc = isWebrtc;
    }

    public void setLastShot(String lastShot) {
        this.lastShot = lastShot;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLoadingCamera(boolean loadingCamera) {
        this.loadingCamera = loadingCamera;
    }

    @Override
    public int compareTo(Camera2 camera) {
        return this.title.compareToIgnoreCase(camera.getTitle());
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Fills this camera and its notification from a push bundle.
     *
     * @return the "startAt" value in the bundle, or 0 if it is missing or not a number
     */
    public long updateFromBundle(Bundle bundle) {
        // Integer.parseInt throws NumberFormatException when "id" is missing or not a whole
        // number. Because this runs before anything else is set, a bad bundle leaves the camera
        // unchanged.
        setRemoteId(Integer.parseInt(bundle.getString("id")));
        // Missing or null string keys fall back to "", so after this call these fields are empty
        // rather than null; the two flags below default to false.
        setTitle(bundle.getString("title", ""));
        setStreamName(bundle.getString("streamName", ""));
        setPlan(bundle.getString("plan", ""));
        setStreamUrl(bundle.getString("streamUrl", ""));
        setDeviceLogin(bundle.getString("login", ""));
        setDevicePassword(bundle.getString("pass", ""));
        setIsWebrtc(bundle.getBoolean("isWebRtc", false));
        setIsP2P(bundle.getBoolean("isP2P", false));
        setWebrtcData(bundle.getString("webrtcData", ""));

        // A fresh notification is built on each call, so nothing from an earlier push carries over
        // into it.
        CameraNotification newCamNotification = new CameraNotification();
        newCamNotification.setType(bundle.getString("type", ""));
        newCamNotification.setImageUrl(bundle.getString("imageUrl", ""));
        newCamNotification.setPlatePosition(new MotionArea(bundle.getString("platePosition", "")));
        newCamNotification.setCarPosition(new Bounds(bundle.getString("carPosition", "")));
        newCamNotification.setPlate(bundle.getString("plate", ""));
        newCamNotification.setPlateDescription(bundle.getString("plateDescription", ""));

        // The movement list arrives as JSON text; a null result from the conversion means no
        // motion events.
        JSONArray movementList = Utils.stringToJsonArray(bundle.getString("movementList", ""));
        List<MotionEvent2> motionEvents = new ArrayList<>();
        // A failure while reading any element ends the loop but keeps the events already added.
        // For example, if element 2 of 4 cannot be read, the list holds only elements 0 and 1.
        try {
            if (movementList != null) {
                for (int i = 0; i < movementList.length(); i++){
                    motionEvents.add(new MotionEvent2(movementList.getJSONObject(i)));
                }
            }
        }
        catch (Exception e){
        }
        // The notification always gets a list here, possibly empty, never null.
        newCamNotification.setMovementArea(motionEvents);
        setCameraNotification(newCamNotification);

        // Bundle.get returns the stored object whatever its type, so a numeric or a string startAt
        // reaches the same text handling; an empty text counts as absent.
        if (bundle.containsKey("startAt") && !bundle.get("startAt").toString().isEmpty()){
            String value = bundle.get("startAt").toString();
            try {
                // Drop any fractional part before parsing
                if (value.contains(".")){
                    value = value.substring(0, value.indexOf('.'));
                }
                // Examples: "1500.75" is cut to "1500" and returns 1500; "-2.5" becomes "-2" and
                // returns -2; text with no digits fails parsing and returns 0 through the catch.
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }


    public void setMustInitialize(boolean mustInitialize) {
        this.mustInitialize = mustInitialize;
    }

    public CameraNotification getCameraNotification() {
        return cameraNotification;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getDeviceLogin() {
        return deviceLogin;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setPublicCamera(boolean publicCamera) {
        this.publicCamera = publicCamera;
    }

    public String getFactory() {
        // When Utils.validateStringEmpty(factory) returns true, the field itself is replaced by
        // "", so this getter also writes state.
        if (Utils.validateStringEmpty(factory)) factory = "";
        return factory;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getHeader() {
        return header;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public boolean isP2P() {
        return isP2P;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean isWebrtc() {
        return isWebrtc;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public String getLastShot() {
        return lastShot;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPlan() {
        return plan;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    @Override
    public int apply(int rawType) {
        return R.layout.adapter_camera_small;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setTagDeviceLocation(String tagDeviceLocation) {
        this.tagDeviceLocation = tagDeviceLocation;
    }

    public String getTagDeviceLocation() {
        return tagDeviceLocation;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getTitle() {
        return title;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getWebrtcData() {
        return webrtcData;
    }

    public void setViewsMobile(int viewsMobile) {
        this.viewsMobile = viewsMobile;
    }

    public void setWebrtcData(String webrtcData) {
        this.webrtcData = webrtcData;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPass) {
        this.wifiPassword = wifiPass;
    }

    public String getWifiSSid() {
        return wifiSSid;
    }

    public void setWifiSSid(String wifiSSid) {
        this.wifiSSid = wifiSSid;
    }


    public boolean isAllowEmbed() {
        return allowEmbed;
    }


    public boolean isHasDownload() {
        return hasDownload;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public boolean isHasTimeline() {
        return hasTimeline;
    }

    public boolean isLoadingCamera() {
        return loadingCamera;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isPublicCamera() {
        return publicCamera;
    }

    public boolean isShared() {
        return isShared;
    }


    public void setAllowEmbed(boolean allowEmbed) {
        this.allowEmbed = allowEmbed;
    }

    /**
     * Stores the given reference itself, so later changes to that object are visible through this
     * camera.
     */
    public void setCameraNotification(CameraNotification cameraNotification) {
        this.cameraNotification = cameraNotification;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    public void setDeviceLogin(String deviceLogin) {
        this.deviceLogin = deviceLogin;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }
}
