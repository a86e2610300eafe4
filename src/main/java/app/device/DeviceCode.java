/*
 * Holds the four trimmed parts of a parsed device label; only code and key have getters, so serial
 * and extra are stored but can't be read back through this class.
 */
package app.device;

public class DeviceCode {
    private String code;
    private String key;
    private String serial;
    private String extra;

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
