/*
 * Splits a device label into a DeviceCode, and returns null for any text that doesn't fit the
 * expected shape.
 */
package app.device;

public class DeviceCodeParser {
    // Expects four parts separated by '_' or line breaks; returns null when the format doesn't match
    public static DeviceCode parse(String code) {
        // Stays null if anything throws, for example on a null label, so every failure path
        // returns null.
        DeviceCode deviceCode = null;
        try {
            // A Windows line break becomes a separator first: "AAAAAAAAA\r\nBBBBBBBBB_CCCCCC_D"
            // gives four parts; a lone "\n" is not replaced.
            String[] codes = code.replace("\r\n", "_").split("_");
            if (codes.length != 4) {
                return null;
            }
            // Lengths are checked before trimming, so surrounding spaces count toward the
            // minimums; the fourth part has no minimum.
            if (codes[0].length() < 9 || codes[1].length() < 9 || codes[2].length() < 6){
                return null;
            }
            deviceCode = new DeviceCode();
            deviceCode.setSerial(codes[0].trim());
            deviceCode.setCode(codes[1].trim());
            deviceCode.setKey(codes[2].trim());
            deviceCode.setExtra(codes[3].trim());
        } catch (Exception ignored) {}

        return deviceCode;
    }
}
