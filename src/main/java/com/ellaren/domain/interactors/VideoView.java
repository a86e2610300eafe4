/*
 * Contracts for a video screen's dismissal and for its play and pause controls.
 */
package com.ellaren.domain.interactors;

import app.contract.BaseListener;

public interface VideoView extends BaseListener {
    void onDismiss();

    interface VideoControlsView extends BaseListener {
        void onPlay();

        void onPause();
    }

}
