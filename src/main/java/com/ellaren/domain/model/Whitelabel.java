/*
 * A settings record stored by ORMLite in the whitelabel table through GenericDao, made of feature
 * flags, signup field values and Android branding strings. All fields are public and can be
 * written directly or through setters. Several Java names differ from their column names, so the
 * table holds the annotated column names, not the field names.
 */
package com.ellaren.domain.model;

import app.database.GenericDao;

import com.j256.ormlite.field.DatabaseField;

@com.j256.ormlite.table.DatabaseTable(tableName = "whitelabel")
public class Whitelabel extends GenericDao<Whitelabel> {
    public Whitelabel() {
        super(Whitelabel.class);
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOnlyPhoneSignUp(boolean onlyPhoneSignup) {
        this.onlyPhoneSignUp = onlyPhoneSignup;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public void setSignupName(String signupName) {
        this.signupName = signupName;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTermsOfUse(boolean termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public String getCep() {
        return cep;
    }

    public void setZowee(boolean zowee) {
        this.zowee = zowee;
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

    /**
     * Returns id, the value from the id column, not the locally generated whitelabelId.
     */
    public int getId() {
        return id;
    }

    public String getMobileColorPrimary() {
        return mobileColorPrimary;
    }

    public String getMobileHeader() {
        return mobileHeader;
    }

    public String getMobileLoginTop() {
        return mobileLoginTop;
    }

    public String getName() {
        return name;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getRg() {
        return rg;
    }

    public String getSignupName() {
        return signupName;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    /**
     * alert is backed by the has_personal_panic column; there is no column named alert.
     */
    public boolean isAlert() {
        return alert;
    }

    public boolean isChat() {
        return chat;
    }

    public boolean isDisableAnomSignup() {
        return disableAnomSignup;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isPanic() {
        return panic;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean isTermsOfUse() {
        return termsOfUse;
    }

    public boolean isZowee() {
        return zowee;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setDisableAnomSignup(boolean disableAnomSignup) {
        this.disableAnomSignup = disableAnomSignup;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMainDomain(String mainDomain) {
        this.mainDomain = mainDomain;
    }

    public void setMobileColorPrimary(String mobileColorPrimary) {
        this.mobileColorPrimary = mobileColorPrimary;
    }

    public void setMobileHeader(String mobileHeader) {
        this.mobileHeader = mobileHeader;
    }

    public void setMobileLoginTop(String mobileLoginTop) {
        this.mobileLoginTop = mobileLoginTop;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Generated local key in the _id column; without allowGeneratedIdInsert, ORMLite assigns it on
     * insert rather than taking a preset value.
     */
    @DatabaseField(columnName = "_id", generatedId = true, canBeNull = false)
    public int whitelabelId;

    /**
     * Separate from whitelabelId and set through setId; it is 0 until set.
     */
    @DatabaseField(columnName = "id")
    public int id = 0;

    /**
     * Text fields default to "" unless noted below, so their getters return "" rather than null on
     * a fresh object.
     */
    @DatabaseField(columnName = "name")
    public String name = "";

    /**
     * slug and mainDomain default to "" and are changed through setSlug and setMainDomain; this
     * class has no getter for either.
     */
    @DatabaseField(columnName = "slug")
    public String slug = "";

    @DatabaseField(columnName = "main_domain")
    public String mainDomain = "";

    /**
     * The boolean flags all default to false on a new object; register maps to has_register.
     */
    @DatabaseField(columnName = "has_register")
    public boolean register;

    @DatabaseField(columnName = "has_panic")
    public boolean panic;

    @DatabaseField(columnName = "has_chat")
    public boolean chat;

    @DatabaseField(columnName = "has_personal_panic")
    public boolean alert;

    @DatabaseField(columnName = "signup_phone")
    public String phone = "";

    @DatabaseField(columnName = "signup_rg")
    public String rg = "";

    @DatabaseField(columnName = "signup_cpf")
    public String cpf = "";

    /**
     * signupName, mobileLoginTop, mobileHeader and mobileColorPrimary have no default and start
     * null, unlike the other text fields.
     */
    @DatabaseField(columnName = "signup_name")
    public String signupName;

    /**
     * getMobileLoginTop returns this value, stored in the login_top_android column.
     */
    @DatabaseField(columnName = "login_top_android")
    public String mobileLoginTop;

    @DatabaseField(columnName = "signup_cep")
    public String cep = "";

    @DatabaseField(columnName = "signup_state")
    public String state = "";

    @DatabaseField(columnName = "signup_city")
    public String city = "";

    @DatabaseField(columnName = "signup_neighborhood")
    public String neighborhood = "";

    @DatabaseField(columnName = "signup_street")
    public String street = "";

    @DatabaseField(columnName = "signup_number")
    public String number = "";

    @DatabaseField(columnName = "signup_complement")
    public String complement = "";

    @DatabaseField(columnName = "mobile_header_android")
    public String mobileHeader;

    /**
     * getMobileColorPrimary returns this raw text from mobile_color_android; no parsing happens
     * here.
     */
    @DatabaseField(columnName = "mobile_color_android")
    public String mobileColorPrimary;

    /**
     * Set through setOnlyPhoneSignUp; this class has no getter for it, so it is read from the
     * public field.
     */
    @DatabaseField(columnName = "only_phone_signup")
    public boolean onlyPhoneSignUp;

    /**
     * Stored in a column named exists; isExists and setExists read and write it.
     */
    @DatabaseField(columnName = "exists")
    public boolean exists;

    /**
     * termsOfUse maps to enable_terms_of_use and is read through isTermsOfUse.
     */
    @DatabaseField(columnName = "enable_terms_of_use")
    public boolean termsOfUse;

    @DatabaseField(columnName = "has_zowee")
    public boolean zowee;

    /**
     * disableAnomSignup maps to disable_anom_signup and is read through isDisableAnomSignup.
     */
    @DatabaseField(columnName = "disable_anom_signup")
    public boolean disableAnomSignup;
}
