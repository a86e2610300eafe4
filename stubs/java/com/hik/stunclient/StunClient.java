// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.hik.stunclient;

/**
 * Stand-in for the EZ SDK's native STUN client (libstunclient, not loaded). a() gives the single
 * instance; its calls only record that they were made.
 */
public class StunClient {
    private static final StunClient instance = new StunClient();
    public boolean initialized;
    public boolean logPrint;

    public static StunClient a() {
        return instance;
    }

    public void initCrashReport() {
    }

    public void setLogPrint(boolean enabled) {
        logPrint = enabled;
    }

    public void stunInit() {
        initialized = true;
    }
}
