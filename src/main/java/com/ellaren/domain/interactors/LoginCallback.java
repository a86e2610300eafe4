package com.ellaren.domain.interactors;

import com.ellaren.domain.model.User;

/**
 * onSuccess receives the parsed user and onError2 the raw failure value.
 */
public interface LoginCallback {

    void onSuccess(User user);

    void onError2(Object result);

}
