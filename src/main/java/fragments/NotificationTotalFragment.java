/*
 * Shows the notification's whole event image, loaded by Glide into the image view, for the camera
 * passed in the fragment arguments; subclasses reuse getCamera.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

/**
 * "Total" tab of the notification details: the whole event image.
 */
public class NotificationTotalFragment extends Fragment {

    protected Camera2 getCamera() {
        // Null when there are no arguments or no "camera" entry; callers then skip loading.
        return getArguments() != null ? (Camera2) getArguments().getSerializable("camera") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_image, container, false);
        Camera2 camera = getCamera();
        // With no camera the inflated view is shown without an image.
        if (camera != null)
            Glide.with(this).load(camera.getCameraNotification().getImageUrl()).into((ImageView) root.findViewById(R.id.img_notification));
        return root;
    }
}
