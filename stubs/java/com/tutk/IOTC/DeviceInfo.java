// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's DeviceInfo: the UID, channel and view credentials of one camera.
 */
public class DeviceInfo {
    public String UID;
    public int ChannelIndex;
    public String View_Account;
    public String View_Password;
}
