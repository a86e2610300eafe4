package com.videogo.openapi.bean;

/**
 * Stand-in for the EZ SDK's stream server information bean (AppManager keeps one).
 */
public class d_2 {
}
