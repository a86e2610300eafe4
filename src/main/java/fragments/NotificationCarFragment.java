/*
 * Loads the notification's event image as a bitmap with Glide and, when the car bounds lie inside
 * it, shows only that region; otherwise the whole image is shown. The camera comes from the
 * fragment arguments through the inherited getCamera.
 */
package fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ellaren.domain.model.Bounds;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

/**
 * "Car" tab of a plate notification: the event image cut down to the car's position.
 */
public class NotificationCarFragment extends NotificationTotalFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_image, container, false);
        final ImageView image = root.findViewById(R.id.img_notification);
        Camera2 camera = getCamera();
        // Without a camera argument the view is returned empty and nothing is loaded.
        if (camera == null)
            return root;
        // Final so the callback below can read it once the bitmap arrives.
        final Bounds car = camera.getCameraNotification().getCarPosition();
        Glide.with(this).asBitmap().load(camera.getCameraNotification().getImageUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // Without a usable position the whole image is shown.
                if (car != null && car.getWidth() > 0 && car.getHeight() > 0
                        && car.getX() + car.getWidth() <= bitmap.getWidth() && car.getY() + car.getHeight() <= bitmap.getHeight())
                    bitmap = Bitmap.createBitmap(bitmap, car.getX(), car.getY(), car.getWidth(), car.getHeight());
                // Bounds x 100, y 50, 200 by 150 on a 640 by 480 image pass the check (300 ≤ 640,
                // 200 ≤ 480) and give a 200 by 150 bitmap; otherwise the loaded one is shown.
                image.setImageBitmap(bitmap);
            }

            // Left empty, so the ImageView is not changed when Glide clears this target.
            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        });
        return root;
    }
}
