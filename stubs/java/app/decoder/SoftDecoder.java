// Stand-in for the EZ SDK's software decoder (native, not loaded).
package app.decoder;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Stand-in for the EZ SDK's software stream decoder (native, not loaded). It decodes nothing:
 * create gives a decoder for a URL, start and stop only mark its state.
 */
public class SoftDecoder {
    private final String url;
    private Handler handler;
    private Object surface;
    private boolean audioEnabled;
    private boolean running;

    private SoftDecoder(String url) {
        this.url = url;
    }

    public static SoftDecoder create(String url) {
        return new SoftDecoder(url);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurface(SurfaceHolder holder) {
        this.surface = holder;
    }

    public void setSurface(SurfaceTexture texture) {
        this.surface = texture;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
