package app.error;

/**
 * One player or device error: its layer type and its code (e.g. 400034 for a stream timeout).
 */
public class PlayerError {
    public int type;
    public int code;

    PlayerError(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
