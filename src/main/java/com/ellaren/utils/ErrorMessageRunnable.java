/*
 * Holds an input layout, an activity and a string resource id; when run, it posts an
 * ErrorPostRunnable onto the layout, which shows the error.
 */
package com.ellaren.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class ErrorMessageRunnable implements Runnable {

    final TextInputLayout layout;
    final Activity activity;
    final int messageRes;

    ErrorMessageRunnable(TextInputLayout layout, Activity activity, int messageRes){
        this.layout = layout;
        this.activity = activity;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        View view = layout;
        // A null layout skips the post, so no error appears.
        if(view != null)
            view.post(new ErrorPostRunnable(this));
    }

}
