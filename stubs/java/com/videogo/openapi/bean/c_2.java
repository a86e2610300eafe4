// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.videogo.openapi.bean;

/**
 * Stand-in for the EZ SDK's device information bean: serial, online status and category.
 */
public class c_2 {
    public String deviceSerial;
    public int status;
    public String category;
}
