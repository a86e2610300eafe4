package app.netstream.params;

public class CloudOpenRequest extends PlaybackOpenRequest {
    //action, url, type, quality, flags, timeout
    public String action = "open_netstream_cloud";
}
