package app.netstream.params;

/**
 * Base of the net-stream open requests; each subclass names its action and adds its fields.
 */
public class NetStreamOpenRequest {
}
