/*
 * onLogoutResult carries the trial renewal outcome; onFinished reports logout stopped early.
 */
package com.ellaren.domain.interactors;

public interface LogoutCallback {

    void onLogoutResult(boolean result);

    void onFinished();

}
