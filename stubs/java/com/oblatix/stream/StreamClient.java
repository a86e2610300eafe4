// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

/**
 * Stand-in for the EZ stream SDK's stream client (native, not loaded). There is no stream server
 * here: every start answers -1 (failed) and no data is delivered; stops and releases do nothing.
 */
public class StreamClient {
    /** Status listener type named by the player; the stand-in never calls it. */
    public interface CameraViewListener {
    }

    private final String url;
    private EZStreamCallback callback;
    private InitParam initParam;
    private boolean cancelled;

    StreamClient(String url) {
        this.url = url;
    }

    public int startPreview() {
        return -1;
    }

    public int startPlayback(String startTime, String endTime, String deviceTime) {
        return -1;
    }

    public int startDownload(DownloadCloudParam param) {
        return -1;
    }

    public void stopPreview() {
    }

    public void stopPlayback() {
    }

    public void stopDownload() {
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int setInitParam(InitParam param) {
        this.initParam = param;
        return 0;
    }

    public void detachPlayer(int port) {
    }

    public String getStatisticsJson() {
        return null;
    }

    public void release() {
        callback = null;
    }

    public void setCallback(EZStreamCallback callback) {
        this.callback = callback;
    }

    public int getStreamType() {
        return -1;
    }
}
