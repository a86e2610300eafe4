/*
 * Holds the parameters of a main-play open request. Fields left unset keep the defaults below, and
 * priority, session and track start at negative values.
 */
package app.netstream.params;

public class PlayMainOpenRequest extends NetStreamOpenRequest {
    public String action = "open_netstream_play_main";
    public String url;
    public int type;
    public String fileName;
    public int streamIndex;
    public int mode = 0;
    public int options = 0;
    public long offset;
    public int port;
    public int priority = -2;
    public int sessionId = -1;
    public int trackId = -1;
}
