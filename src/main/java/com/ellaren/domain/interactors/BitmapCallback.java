/*
 * Callback contract that reports either a loaded bitmap or a failure with no details.
 */
package com.ellaren.domain.interactors;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);

    void onFailure();
}
