// Stand-in for the PlayM4 video decoder (native libPlayCtrl, not loaded).
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * Stand-in for the PlayM4 decoder (native libPlayCtrl, not loaded). It decodes nothing: a port
 * can be taken and released, opening a file or a stream fails (getLastError 2, "not supported"),
 * and the settings calls report success. The one-letter names are the library's names as the
 * app calls them.
 */
public class Player {
    /** An int out-parameter. */
    public static class MPInteger {
        public int a;
    }

    /** A date-time out-parameter: year, month, day, hour, minute, second, millisecond. */
    public static class MPSystemTime {
        public int a, b, c, d, e, f, g;
    }

    private static final Player instance = new Player();
    private final boolean[] ports = new boolean[16];

    /** getInstance */
    public static Player f() {
        return instance;
    }

    /** getPort: a free port, or -1. */
    public synchronized int j() {
        for (int i = 0; i < ports.length; i++) {
            if (!ports[i]) {
                ports[i] = true;
                return i;
            }
        }
        return -1;
    }

    /** freePort */
    public synchronized boolean d(int port) {
        if (port >= 0 && port < ports.length) {
            ports[port] = false;
        }
        return true;
    }

    /** openFile: no decoder here. */
    public boolean l(int port, String path) {
        return false;
    }

    /** closeFile */
    public boolean a(int port) {
        return true;
    }

    /** closeStream */
    public boolean b(int port) {
        return true;
    }

    /** stop */
    public boolean B(int port) {
        return true;
    }

    /** getLastError: 2 = not supported. */
    public int h(int port) {
        return 2;
    }

    /** play into a SurfaceHolder: nothing to play. */
    public boolean n(int port, SurfaceHolder holder) {
        return false;
    }

    /** play into a SurfaceTexture: nothing to play. */
    public boolean o(int port, SurfaceTexture texture) {
        return false;
    }

    /** setVideoWindow */
    public boolean z(int port, int region, SurfaceHolder holder) {
        return true;
    }

    /** setVideoWindow (texture) */
    public boolean A(int port, int region, SurfaceTexture texture) {
        return true;
    }

    /** pause (1) or resume (0) */
    public boolean m(int port, int pause) {
        return true;
    }

    /** setSecretKey */
    public boolean x(int port, int type, byte[] key, int bits) {
        return true;
    }

    /** getJPEG: no picture decoded. */
    public boolean g(int port, byte[] buffer, int size, MPInteger length) {
        return false;
    }

    /** getSystemTime: no stream time. */
    public boolean k(int port, MPSystemTime time) {
        return false;
    }

    /** getPictureSize: nothing decoded, so 0 x 0. */
    public boolean i(int port, MPInteger width, MPInteger height) {
        width.a = 0;
        height.a = 0;
        return true;
    }

    /** resetBuffer */
    public boolean q(int port, int bufferType) {
        return true;
    }

    /** renderPrivateData */
    public boolean p(int port, int type, int enable) {
        return true;
    }

    /** setDisplayCB */
    public boolean s(int port, PlayerCallBack.PlayerDisplayCBEx callback) {
        return true;
    }

    /** setFileEndCB */
    public boolean u(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        return true;
    }

    /** setFileRefCB */
    public boolean v(int port, PlayerCallBack.PlayerFileRefCB callback) {
        return true;
    }

    /** setEncryptTypeCallBack */
    public boolean t(int port, int type, PlayerCallBack.PlayerEncryptTypeCB callback) {
        return true;
    }

    /** decode mode */
    public boolean y(int port, int mode) {
        return true;
    }

    /** fast mode on (1) or off (0) */
    public boolean w(int port, int mode) {
        return true;
    }

    /** enable FEC */
    public boolean c(int port) {
        return true;
    }

    /** frames in the source buffer: none. */
    public int e(int port, int bufferType) {
        return 0;
    }
}
