package app.netstream.params;

public class VtduOpenRequest extends PlaybackOpenRequest {
    //action, url, type, quality, flags, timeout
    public String action = "open_netstream_play_vtdu";
}
