// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

/**
 * Stand-in for the EZ stream SDK's stream initialisation parameters.
 */
public class InitParam {
    public int streamMode;
    public int channelNo;
    public int disabledTypes;
    public int mduAddressType;
    public int streamFlag;
    public int timeout;
    public String token;
    public String deviceSerial;
}
