// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the TUTK SDK's IRegisterIOTCListener.
 */
public interface IRegisterIOTCListener {
    void receiveChannelInfo(Camera camera, int avChannel, int state);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int state);

    void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data);

    void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap);
}
