package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's session information structure (filled by IOTC_Session_Check).
 */
public class St_SInfo {
    public byte Mode;
}
