// Stand-in for the PlayM4 video decoder (native libPlayCtrl, not loaded).
package org.MediaPlayer.PlayM4;

import java.nio.ByteBuffer;

/**
 * Stand-in for the PlayM4 decoder's callback interfaces.
 */
public class PlayerCallBack {
    public interface PlayerDisplayCBEx {
        void onDisplayYUV(Player player, ByteBuffer buffer, int length, int type, int width, int height, int cameraNo);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port, int state);
    }

    public interface PlayerEncryptTypeCB {
        void onGetDecKey(int port, ByteBuffer buffer, int length, int type, int cameraNo);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }
}
