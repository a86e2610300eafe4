// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's session information structure (filled by IOTC_Session_Check).
 */
public class St_SInfo {
    public byte Mode;
}
