package app.contract;

import com.ellaren.domain.model.SettingItem;

import java.util.ArrayList;

/**
 * Outcomes of the camera sharing requests: setPlaylist with the users and the chat flag, loadVideo
 * with a removed user, setMuted with the chat flag saved, setFullscreen when saving it failed;
 * play when unauthorized, pause without permission, stop on any other error.
 */
public interface PlayerContract {
    void play();

    void pause();

    void stop();

    void setMuted(boolean enabled);

    void setFullscreen(boolean enabled);

    void loadVideo(SettingItem item);

    void setPlaylist(ArrayList<SettingItem> items, boolean hasChat);

    /**
     * Outcome of an invite: onVideoChanged with the invited user, onRefresh when unauthorized,
     * onNoPermission, onError (e-mail already shared), onEnded (e-mail of another white-label),
     * onBuffering on any other error.
     */
    interface ExtendedPlaybackCallback {
        void onVideoChanged(SettingItem item);

        void onRefresh();

        void onNoPermission();

        void onError();

        void onEnded();

        void onBuffering();
    }

    /**
     * A tap on a row's remove button, by position.
     */
    interface ProgressCallback {
        void onProgress(int position);
    }

    /**
     * The user of the row whose remove button was tapped.
     */
    interface VideoCallback {
        void onVideoLoaded(SettingItem item);
    }
}
