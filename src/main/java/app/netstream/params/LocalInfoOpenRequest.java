/*
 * Carries a local name and a local path for a request whose action string is fixed.
 */
package app.netstream.params;

public class LocalInfoOpenRequest extends NetStreamOpenRequest {
    //action, localName, localPath
    public String action = "open_netstream_localinfo";
    public String localName;
    public String localPath;
}
