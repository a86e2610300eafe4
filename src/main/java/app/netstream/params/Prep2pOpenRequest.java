package app.netstream.params;

public class Prep2pOpenRequest extends PlaybackOpenRequest {
    //action, url, type, quality, flags, timeout
    public String action = "open_netstream_play_prep2p";
}
