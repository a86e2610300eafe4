/*
 * Hides an EditText's characters behind a password transformation while setting its typeface to
 * the default.
 */
package com.ellaren.utils;

import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordFieldHelper {

    public static void maskPassword(EditText editText) {
        editText.setTypeface(Typeface.DEFAULT);
        editText.setTransformationMethod(new PasswordTransformationMethod());
    }

}
