package com.ellaren.domain.interactors;

import com.ellaren.domain.model.User;

/**
 * onSuccess receives the parsed user and onFailure the raw failure value.
 */
public interface LoginCallback {

    void onSuccess(User user);

    void onFailure(Object result);

}
