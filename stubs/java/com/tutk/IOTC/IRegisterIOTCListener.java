// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the TUTK SDK's IRegisterIOTCListener, under the names the app implements:
 * E receiveChannelInfo, G receiveFrameInfo, h receiveSessionInfo, i receiveIOCtrlData,
 * w receiveFrameData.
 */
public interface IRegisterIOTCListener {
    void E(Camera camera, int avChannel, int state);

    void G(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount);

    void h(Camera camera, int state);

    void i(Camera camera, int avChannel, int ioCtrlType, byte[] data);

    void w(Camera camera, int avChannel, Bitmap bitmap);
}
