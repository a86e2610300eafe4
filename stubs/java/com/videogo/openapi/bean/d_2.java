// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.videogo.openapi.bean;

/**
 * Stand-in for the EZ SDK's stream server information bean (AppManager keeps one).
 */
public class d_2 {
}
