// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's AVAPIs (native libAVAPIs). a tells whether the AV library is
 * available; the stand-in needs no native library, so it is true.
 */
public class AVAPIs {
    public static boolean a = true;
}
