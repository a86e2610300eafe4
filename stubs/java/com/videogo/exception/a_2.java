// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.videogo.exception;

import app.error.PlayerError;

/**
 * Stand-in for the EZ SDK's base exception: a message and the PlayerError it carries; a() is the
 * error code.
 */
public class a_2 extends Exception {
    private final PlayerError error;

    public a_2(String message, PlayerError error) {
        super(message);
        this.error = error;
    }

    public int a() {
        return error != null ? error.code : 0;
    }
}
