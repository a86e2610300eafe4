package app.logging;

import android.text.TextUtils;

/**
 * Checks a device serial before it is sent to the EZ cloud: 0 when it can be sent, otherwise the
 * parameter-error code.
 */
public class CodeValidator {

    public static int checkSerial(String serial) {
        return TextUtils.isEmpty(serial) ? 400002 : 0;
    }
}
