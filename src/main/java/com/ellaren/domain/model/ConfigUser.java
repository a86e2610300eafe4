/*
 * Wraps a User that is set after construction and is null until setUser runs; apply always maps it
 * to the adapter_config_user layout.
 */
package com.ellaren.domain.model;

import app.functional.IntTransform;

import com.ellaren.global.R;

public class ConfigUser implements IntTransform {
    @Override
    public int apply(int value) {
        return R.layout.adapter_config_user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private User user;
}
