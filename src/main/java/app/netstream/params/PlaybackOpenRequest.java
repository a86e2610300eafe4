package app.netstream.params;

public class PlaybackOpenRequest extends NetStreamOpenRequest {
    //url, type, quality, flags, timeout
    public String url;
    public int type;
    public int quality;
    public int flags;
    /**
     * Stays -1 when the caller sets no timeout.
     */
    public int timeout = -1;
}
