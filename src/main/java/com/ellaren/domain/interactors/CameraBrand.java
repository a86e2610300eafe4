/*
 * Camera brand tags; toString returns the constant's name, except DEFAULT, which prints its stored
 * text.
 */
package com.ellaren.domain.interactors;

public enum CameraBrand {
    ZOWEE,
    INTELBRAS,
    INTELBRAS_IC3,
    HIKVISION,
    DEFAULT("UNKNOW");

    public final String text;

    CameraBrand() {
        this.text = null;
    }

    CameraBrand(final String text) {
        this.text = text;
    }

    public String toString() {
        return text != null ? text : super.toString();
    }
}
