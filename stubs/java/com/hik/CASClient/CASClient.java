// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.hik.CASClient;

/**
 * Stand-in for the EZ SDK's native CAS client (libCASClient, not loaded). a() gives the single
 * instance; it holds no connection.
 */
public class CASClient {
    private static final CASClient instance = new CASClient();

    public static CASClient a() {
        return instance;
    }
}
