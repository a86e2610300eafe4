/*
 * Represents the app user both as a row of the user table through ORMLite and as a JSON body
 * through Jackson, with most fields public and annotated for both. It covers account data, push
 * notification switches, consent flags, a linked Permissions row and postal address fields. Some
 * getters turn missing text into an empty string, and getPermissions creates a default object on
 * first read, so those methods never return null. The userId property is ignored by Jackson, so
 * the id travels only under the id field.
 */
package com.ellaren.domain.model;

import com.ellaren.core.view.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import app.database.GenericDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
@JsonIgnoreProperties(value = { "userId" })
public class User extends GenericDao<User> {

    // The default 0 lets ORMLite generate the key on insert; allowGeneratedIdInsert means an
    // object whose id is already set, say 42, is inserted with that id instead.
    @DatabaseField(canBeNull = false, allowGeneratedIdInsert = true, generatedId = true, columnName = "_id")
    public int id = 0;

    @JsonProperty(value = "name")
    @DatabaseField(columnName = "name")
    public String name = "";

    @DatabaseField(columnName = "email")
    public String email = "";

    @DatabaseField(columnName = "phone")
    public String phone = "";

    @DatabaseField(columnName = "image")
    public String image = "";

    @DatabaseField(columnName = "password")
    public String password = "";

    @DatabaseField(columnName = "hash")
    public String hash = "";

    @JsonProperty(value = "pushChat")
    @DatabaseField(columnName = "pushChat")
    public boolean pushChat;

    @JsonProperty(value = "pushNeural")
    @DatabaseField(columnName = "pushNeural")
    public boolean pushNeural;

    @JsonProperty(value = "pushMovement")
    @DatabaseField(columnName = "pushMovement")
    public boolean pushMovement;

    @JsonProperty(value = "pushStatus")
    @DatabaseField(columnName = "pushStatus")
    public boolean pushStatus;

    @JsonProperty(value = "pushPanic")
    @DatabaseField(columnName = "pushPanic")
    public boolean pushPanic;

    // The JSON key and the column are pushAll while the field is pushAllEnable, so code must use
    // the field or its accessors rather than the key name.
    @JsonProperty(value = "pushAll")
    @DatabaseField(columnName = "pushAll")
    public boolean pushAllEnable;

    @DatabaseField(columnName = "from_facebook")
    public boolean fromFacebook;

    // The JSON key and the column are confirmedPhone but the field name differs; it is read and
    // written directly as a public field.
    @JsonProperty(value = "confirmedPhone")
    @DatabaseField(columnName = "confirmedPhone")
    public boolean isPhoneRegister;

    @JsonProperty(value = "confirmedEmail")
    @DatabaseField(columnName = "confirmedEmail")
    public boolean confirmedEmail;

    // Fields without @JsonProperty, like this one, are still public, so Jackson maps them under
    // their own field names.
    @DatabaseField(columnName = "facebook_id")
    public String facebookId;

    @JsonProperty(value = "token")
    @DatabaseField(columnName = "token")
    public String token = "";

    @DatabaseField(columnName = "stream_name")
    public String streamName;

    @DatabaseField(columnName = "nickname")
    public String nickname;

    @DatabaseField(columnName = "logged")
    public boolean logged;

    @DatabaseField(columnName = "firebaseAuth")
    public String firebaseAuth;

    @JsonProperty(value = "permissions")
    @DatabaseField(columnName = "permissions",foreign = true, foreignAutoCreate=true, foreignAutoRefresh=true)
    public Permissions permissions;

    @JsonProperty(value = "didAcceptUseTerms")
    @DatabaseField(columnName = "didAcceptUseTerms")
    public boolean acceptUseTerms;

    @JsonProperty(value = "allowSendLocation")
    @DatabaseField(columnName = "allowSendLocation")
    public boolean allowSendLocation;

    @JsonProperty(value = "isNpsSurveyAvailable")
    @DatabaseField(columnName = "isNpsSurveyAvailable")
    public boolean npsSurveyAvailable;

    @JsonProperty(value = "cpf")
    @DatabaseField(columnName = "cpf")
    public String cpf;

    @JsonProperty(value = "rg")
    @DatabaseField(columnName = "rg")
    public String rg;

    @JsonProperty(value = "cep")
    @DatabaseField(columnName = "cep")
    public String cep;

    @JsonProperty(value = "street")
    @DatabaseField(columnName = "street")
    public String street;

    @JsonProperty(value = "streetNumber")
    @DatabaseField(columnName = "streetNumber")
    public int streetNumber;

    @JsonProperty(value = "complement")
    @DatabaseField(columnName = "complement")
    public String complement;

    @JsonProperty(value = "district")
    @DatabaseField(columnName = "district")
    public String district;

    @JsonProperty(value = "city")
    @DatabaseField(columnName = "city")
    public String city;

    @JsonProperty(value = "state")
    @DatabaseField(columnName = "state")
    public String state;

    // The field defaults above apply to every new instance, so text fields with an initializer
    // start as empty strings and those without one, such as nickname or cpf, start as null.
    public User() {
        super(User.class);
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPushAllEnable(boolean pushAllEnable) {
        this.pushAllEnable = pushAllEnable;
    }

    public void setPushChat(boolean pushChat) {
        this.pushChat = pushChat;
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

    public void setToken(String token) {
        this.token = token;
    }

    public String getCep() {
        return cep;
    }

    public String getCity() {
        return city;
    }

    public String getComplement() {
        return complement;
    }

    public String getCpf() {
        return cpf;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmail() {
        // Returns "" whenever Utils.validateStringEmpty flags the stored value; getName and
        // getPhone follow the same rule.
        return !Utils.validateStringEmpty(email) ? email : "";
    }

    public String getFirebaseAuth() {
        return firebaseAuth;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return !Utils.validateStringEmpty(name) ? name : "";
    }

    public String getNickname() {
        // Only null is replaced here; unlike getName this does not go through Utils, so any other
        // value comes back unchanged.
        return nickname == null ? "" : nickname;
    }

    public Permissions getPermissions() {
        // Creates and keeps a default Permissions object on first access, so later calls return
        // that same instance.
        if (permissions == null) {
            permissions = new Permissions();
        }
        return permissions;
    }

    public String getPhone() {
        return !Utils.validateStringEmpty(phone) ? phone : "";
    }

    public int getUserId() {
        // Returns the same value as getId; the class-level ignore keeps it from adding a userId
        // key to the JSON.
        return id;
    }

    public String getRg() {
        return rg;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    // The street number is an int, so an absent number reads as 0 rather than null.
    public int getStreetNumber() {
        return streetNumber;
    }

    // Returned as stored, with no empty-string fallback, so a null passed to setToken comes back
    // as null.
    public String getToken() {
        return token;
    }

    public boolean isAcceptUseTerms() {
        return acceptUseTerms;
    }

    public boolean isAllowSendLocation() {
        return allowSendLocation;
    }

    public boolean isConfirmedEmail() {
        return confirmedEmail;
    }

    public boolean isFromFacebook() {
        return fromFacebook;
    }

    public boolean isPushAllEnable() {
        return pushAllEnable;
    }

    public boolean isPushChat() {
        return pushChat;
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

    public void setAcceptUseTerms(boolean acceptUseTerms) {
        this.acceptUseTerms = acceptUseTerms;
    }

    public void setAllowSendLocation(boolean allowSendLocation) {
        this.allowSendLocation = allowSendLocation;
    }

    public void setConfirmedEmail(boolean confirmed) {
        this.confirmedEmail = confirmed;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseAuth(String firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNpsSurveyAvailable(boolean npsSurveyAvailable) {
        this.npsSurveyAvailable = npsSurveyAvailable;
    }
}
