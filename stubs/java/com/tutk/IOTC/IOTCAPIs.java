// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's IOTCAPIs (native libIOTCAPIs, not loaded). IOTC_Session_Check
 * answers 0 (session alive) for a valid session id and -14 (invalid session) otherwise.
 */
public class IOTCAPIs {
    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        return sessionId >= 0 ? 0 : -14;
    }
}
