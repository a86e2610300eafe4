/*
 * Result and error codes. Constants built with a text return it from toString and the rest return
 * their own name. For example, USER_NOT_FOUND prints RETURN_MESSAGE_MAIL_NOT_REGISTERED, while
 * NOT_FOUND prints NOT_FOUND.
 */
package com.ellaren.domain.interactors;

public enum ResponseCode {
    SUCCESS,
    BAD_REQUEST,
    UNAUTHORIZED("unauthorized"),
    UNAUTHORIZED1("RETURN_MESSAGE_TOKEN_NOT_FOUND"),
    NO_HAS_PERMISSION,
    SERVER_ERROR_CONNECTION,
    NOT_FOUND,
    ERROR_NOT_CREATED,
    RESPONSE_FALSE,
    NOT_LOGGED,
    DISABLED_FOR_USER,
    NOTHING_INTERNET,
    ERROR_DOWNLOAD("RETURN_MESSAGE_ERROR_DOWNLOAD_NO_FILE"),
    PASSWORD_ERROR_WRONG_PASS("RETURN_MESSAGE_INVALID_PASSWORD"),
    USER_NOT_FOUND("RETURN_MESSAGE_MAIL_NOT_REGISTERED"),
    USER_NOT_FOUND2("RETURN_MESSAGE_USER_NOT_FOUND"),
    EMAIL_BEING_USED("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED"),
    UNKNOWN("RETURN_MESSAGE_UNKNOWN"),
    INTERNAL_SERVER_ERROR("Internal Server Error"),
    UNKNOW_ERROR,
    /**
     * Holds Android's message for touching views from a thread other than the UI thread.
     */
    ERROR_ACCESS_MAIN_THREAD("Only the original thread that created a view hierarchy can touch its views."),
    PUBLIC_CAMERA("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA"),
    USER_NOT_HAS_ACCESS_MOBILE("RETURN_MESSAGE_USER_DOESNT_HAVE_MOBILE_ACCESS"),
    SIGNUP_DISABLED,
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL,
    /**
     * Its name equals EMAIL_BEING_USED's text, so both constants print the same string.
     */
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED,
    DISABLED_USER,
    GENERIC_PASSWORD_REQUIREMENTS,
    RETURN_MESSAGE_LOGIN_FAILED,
    RETURN_MESSAGE_PHONE_ALREADY_REGISTERED,
    NOTIFY_INVALID_TOKEN;

    /**
     * Null for constants declared without text, which makes toString fall back to the name.
     */
    public final String text;

    ResponseCode() {
        this.text = null;
    }

    ResponseCode(final String text) {
        this.text = text;
    }

    public String toString() {
        return text != null ? text : super.toString();
    }
}
