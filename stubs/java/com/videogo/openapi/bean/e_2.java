package com.videogo.openapi.bean;

/**
 * Stand-in for the EZ SDK's open-API handle (AppManager keeps one).
 */
public class e_2 {
}
