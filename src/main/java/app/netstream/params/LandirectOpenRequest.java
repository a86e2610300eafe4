package app.netstream.params;

public class LandirectOpenRequest extends PlaybackOpenRequest {
    //action, url, type, quality, flags, timeout
    public String action = "open_netstream_play_landirect";
}
