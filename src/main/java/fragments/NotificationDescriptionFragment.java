package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.domain.model.CameraNotification;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

/**
 * "Plate" tab of a plate notification, or "description" tab of a person detection: the plate read
 * and the description sent with the event.
 */
public class NotificationDescriptionFragment extends NotificationTotalFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_description, container, false);
        Camera2 camera = getCamera();
        if (camera != null) {
            CameraNotification notification = camera.getCameraNotification();
            ((TextView) root.findViewById(R.id.txt_notification_plate)).setText(notification.getPlate());
            ((TextView) root.findViewById(R.id.txt_notification_description)).setText(notification.getPlateDescription());
        }
        return root;
    }
}
