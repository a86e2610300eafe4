/*
 * Renders one row of a camera list in one of two shapes, chosen by viewType: 0 is a header row
 * with one text, and any other value is a camera card. The constructor looks up only the views of
 * its shape, so bind must be given the same viewType. A card shows either an animated loading
 * placeholder or the real card with name, city, share marker and last-shot thumbnail, switching on
 * item.isLoadingCamera(). Taps and long presses on the whole row reach the StatusListener as
 * onEnabled and onDisabled with the adapter position.
 */
package app.adapter2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.styles.ImageLoader;
import app.tasks.CameraListener.StatusListener;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TextView headerText;
    private RelativeLayout cameraContainer;
    private ImageView thumbnail;
    private TextView cameraNameText;
    private TextView cityNameText;
    private RelativeLayout shareIcon;
    private RelativeLayout loadingContainer;
    private ConstraintLayout thumbnailLoading;
    private ConstraintLayout cameraNameLoading;
    private ConstraintLayout cityNameLoading;
    private ImageLoader imageLoader;
    private int imageWidth;
    private int imageHeight;
    private int viewType;
    /**
     * Static, so every holder shares it: 0 means the picton_blue colour has not been read yet, and
     * the first bind that shows a city text reads it once for all later binds.
     */
    private static int pictonBlueColor;

    private StatusListener clickListener;

    //animation
    private AnimationDrawable thumbnailLoadingAnimation;
    /**
     * The three animation fields keep the drawables started by the last loading bind, so the next
     * loaded bind of the same holder can stop them; until a loading item is bound they stay null.
     */
    private AnimationDrawable nameLoadingAnimation;
    private AnimationDrawable cityNameLoadingAnimation;

    /**
     * imageWidth and imageHeight are fixed for the holder and are applied to whichever thumbnail
     * view is shown on each bind. For viewType 0 every view except headerText stays null.
     */
    public CameraViewHolder(View v, final int viewType, int imageWidth, int imageHeight, ImageLoader imageLoader, StatusListener clickListener) {
        super(v);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.viewType = viewType;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
        if (viewType == 0) {
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        } else {
            cameraContainer = (RelativeLayout) itemView.findViewById(R.id.container_camera);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            cameraNameText = (TextView) itemView.findViewById(R.id.camera_name);
            cityNameText = (TextView) itemView.findViewById(R.id.city_name);
            shareIcon = (RelativeLayout) itemView.findViewById(R.id.ic_camera_share_small);
            loadingContainer = (RelativeLayout) itemView.findViewById(R.id.container_camera_loading);
            thumbnailLoading = (ConstraintLayout) itemView.findViewById(R.id.thumbnail_loading);
            cameraNameLoading = (ConstraintLayout) itemView.findViewById(R.id.camera_name_loading);
            cityNameLoading = (ConstraintLayout) itemView.findViewById(R.id.city_name_loading);
        }
        // Both listeners are set for header rows too, so a header tap or long press is also
        // reported with its position.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    /**
     * Shows each frame with no fade-in and a 300 ms fade-out, then starts the animation; a null
     * drawable is skipped, and stopAnimation below does the same.
     */
    private void startAnimation(AnimationDrawable animationDrawable) {
        if (animationDrawable != null) {
            animationDrawable.setEnterFadeDuration(0);
            animationDrawable.setExitFadeDuration(300);
            animationDrawable.start();
        }
    }

    private void stopAnimation(AnimationDrawable animationDrawable) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void bind(Camera2 item) {
        if (viewType == 0) {
            headerText.setText(item.getHeader());
        } else {
            // The two states exclude each other: each branch shows its own container, hides the
            // other, and sizes only the image view inside the container it shows. The background
            // casts need the three loading layouts to have AnimationDrawable backgrounds.
            if (item.isLoadingCamera()) {
                //get animations
                thumbnailLoadingAnimation = (AnimationDrawable) thumbnailLoading.getBackground();
                nameLoadingAnimation = (AnimationDrawable) cameraNameLoading.getBackground();
                cityNameLoadingAnimation = (AnimationDrawable) cityNameLoading.getBackground();
                //start all animations
                startAnimation(thumbnailLoadingAnimation);
                startAnimation(nameLoadingAnimation);
                startAnimation(cityNameLoadingAnimation);
                //set visibility
                loadingContainer.setVisibility(View.VISIBLE);
                cameraContainer.setVisibility(View.GONE);
                //set thumbnail measurements
                ViewGroup.LayoutParams params = thumbnailLoading.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                thumbnailLoading.setLayoutParams(params);
            } else {
                //stop all animations
                stopAnimation(thumbnailLoadingAnimation);
                // These calls use the drawables saved by an earlier loading bind of this holder; a
                // holder that has never shown a loading row passes nulls, and stopAnimation
                // ignores them.
                stopAnimation(nameLoadingAnimation);
                stopAnimation(cityNameLoadingAnimation);
                //set visibility
                loadingContainer.setVisibility(View.GONE);
                cameraContainer.setVisibility(View.VISIBLE);
                //set thumbnail measurements
                ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                thumbnail.setLayoutParams(params);

                //first setting the name
                WhiteLabelUtils.setTextIfNotEmpty(cameraNameText, item.getTitle());

                // The city line is hidden when the city is empty or the factory equals either
                // listed value, and the share marker then shows for cameras the user does not own;
                // otherwise the city is shown and the marker follows isShared(). For example, an
                // owned camera of a listed factory with a city shows neither the city nor the
                // marker.
                if (Utils.validateStringEmpty(item.getCity()) || (item.getFactory().equals("ZOWEE") || item.getFactory().equals("INTELBRAS"))) {
                    cityNameText.setVisibility(View.GONE);
                    //show share icon for shared camera
                    shareIcon.setVisibility(item.isOwner() ? View.GONE : View.VISIBLE);
                } else {
                    cityNameText.setVisibility(View.VISIBLE);
                    WhiteLabelUtils.setTextIfNotEmpty(cityNameText, item.getCity());
                    shareIcon.setVisibility(item.isShared() ? View.VISIBLE : View.GONE);
                }

                //then setting the color for city name
                if (!cityNameText.getText().toString().isEmpty()) {
                    // The colour is applied whenever the label holds text, even if the branch
                    // above hid it.
                    if (pictonBlueColor == 0)
                        pictonBlueColor = itemView.getResources().getColor(R.color.picton_blue);
                    cityNameText.setTextColor(pictonBlueColor);
                }

                // last shot loading
                WhiteLabelUtils.loadImageWithPlaceholders(imageLoader, item.getLastShot(), thumbnail, 20, 0, 0, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // A tap is forwarded only for a non-negative getAdapterPosition() value. The long press below has no
            // such check.
            if (getAdapterPosition() >= 0) {
                clickListener.onEnabled(getAdapterPosition());
            }
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click is reported after it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            clickListener.onDisabled(getAdapterPosition());
        }
        return true;
    }
}
