/*
 * Abstract adapter giving the listed CameraControlListener callbacks empty bodies; any interface
 * method not listed here still has to be implemented by a subclass.
 */
package app.subscription;

import java.util.Calendar;

import com.alvobex.controller.CameraControlListener;

/**
 * Empty {@link CameraControlListener} so subclasses override only the callbacks they need.
 */
public abstract class NoOpCallbacks implements CameraControlListener {
    @Override public void onRetry() {}
    @Override public void onAlertCountdownEnd() {}
    @Override public void onSnapshot() {}
    @Override public void onPrevious() {}
    @Override public void onPlay() {}
    @Override public void onStopRecord() {}
    /**
     * Ignores the flag; subclasses that react to fullscreen changes override it.
     */
    @Override public void setFullscreen(boolean fullscreen) {}
    @Override public void onPause() {}
    @Override public void onResume() {}
    @Override public void onClose() {}
    @Override public void onDateSelected(Calendar calendar) {}
}
