// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's AVIOCTRLDEFs request builders. Each parseContent(...) returns the
 * payload the device expects: the channel as a little-endian int, then the value byte (set
 * requests) or the update address (firmware update); the password change carries no channel.
 */
public class AVIOCTRLDEFs {

    static byte[] channelPayload(int channel, int value) {
        byte[] data = new byte[8];
        Packet.putInt(data, 0, channel);
        data[4] = (byte) value;
        return data;
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlUpdateReq {
        public static byte[] parseContent(int channel, String address) {
            byte[] url = address == null ? new byte[0] : address.getBytes();
            byte[] data = new byte[4 + url.length];
            Packet.putInt(data, 0, channel);
            System.arraycopy(url, 0, data, 4, url.length);
            return data;
        }
    }

    /** Password change: the old and the new password, 32 bytes each. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            byte[] data = new byte[64];
            byte[] old = oldPassword.getBytes();
            byte[] now = newPassword.getBytes();
            System.arraycopy(old, 0, data, 0, Math.min(32, old.length));
            System.arraycopy(now, 0, data, 32, Math.min(32, now.length));
            return data;
        }
    }

    public static class SMsgAVIoctrlGetEnableAudioReq {
        public static byte[] parseContent(int channel) {
            return channelPayload(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetFpsReq {
        public static byte[] parseContent(int channel) {
            return channelPayload(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return channelPayload(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return channelPayload(channel, 0);
        }
    }

    /** Set requests: the value goes in byte 4. */
    public static class SMsgAVIoctrlSetValueReq {
        public static byte[] parseContent(int channel, int value) {
            return channelPayload(channel, value);
        }
    }
}
