/*
 * Reports a signed-in user, or a failure that carries an untyped error.
 */
package com.ellaren.domain.interactors;

import com.ellaren.domain.model.User;

public interface UserCallback {
    void onSuccess(User user);

    void onFailure(Object error);
}
