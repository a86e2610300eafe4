/*
 * Holds one timeline hour row: the hour label, a background image that receives the bar bitmap,
 * and a container of preview thumbnails. The adapter clears the background and previews on each
 * bind, then adds previews one by one. Each preview is a full-width RelativeLayout placed by its
 * top margin. It holds a right-aligned image and a horizontal line running from the left margin to
 * the image's left edge. Images are fetched through the request chain returned by the ImageLoader,
 * sized and rounded to the preview dimensions.
 */
package app.timeline.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ellaren.global.R;

import app.styles.ImageLoader;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TimelineViewHolder extends RecyclerView.ViewHolder {

    private TextView hourText;
    private ImageView backgroundImage;
    private RelativeLayout previewsParent;
    /**
     * Pixel sizes and the line colour are read once per holder and reused for every preview.
     */
    private int previewWidth, previewHeight, previewRightMargin, previewCornerRadius, eventLineColor, eventLineLeftMargin, eventLineHeight;
    /**
     * One drawable instance, set as the background of every preview this holder adds.
     */
    private Drawable roundedBackground;

    public TimelineViewHolder(View itemView) {

        super(itemView);
        hourText = itemView.findViewById(R.id.hourText);
        backgroundImage = itemView.findViewById(R.id.background);
        previewsParent = itemView.findViewById(R.id.previewsParent);

        Resources r = itemView.getContext().getResources();
        previewWidth = r.getDimensionPixelSize(R.dimen.timeline_preview_width);
        previewHeight = r.getDimensionPixelSize(R.dimen.timeline_preview_height);
        previewRightMargin = r.getDimensionPixelSize(R.dimen.timeline_preview_right_margin);
        previewCornerRadius = r.getDimensionPixelSize(R.dimen.timeline_preview_corner_radius);
        roundedBackground = ContextCompat.getDrawable(itemView.getContext(), R.drawable.rounded_preview);

        eventLineHeight = r.getDimensionPixelSize(R.dimen.timeline_preview_event_line_height);
        eventLineColor = r.getColor(R.color.timeline_preview_line_shot);
        eventLineLeftMargin = r.getDimensionPixelOffset(R.dimen.timeline_preview_event_line_left_margin);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A recycled bitmap is skipped, leaving the image as it was, which is empty after
        // clearBackground.
        if (!bitmap.isRecycled()) {
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    public void setHourText(String text) {
        // hourText is null if the layout has no such view, in which case no label is set.
        if (hourText != null) {
            hourText.setText(text);
        }
    }

    public void clearBackground() {
        backgroundImage.setImageDrawable(null);
    }

    public void clearPreviews() {
        previewsParent.removeAllViews();
    }

    /**
     * Returns null and adds nothing when no image loader is given. Otherwise it returns the
     * ImageView the image loads into, so callers can read its drawable later.
     */
    public ImageView addPreview(float top, String url, ImageLoader imageLoader) {

        if (imageLoader == null) {
            return null;
        }

        Context context = previewsParent.getContext();

        RelativeLayout parentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // top is truncated to whole pixels and measured from the top of the previews container.
        layoutParams.topMargin = (int) top;
        parentLayout.setLayoutParams(layoutParams);

        ImageView preview = new ImageView(context);
        preview.setBackground(roundedBackground);

        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        // The image sits against the right edge, inset by previewRightMargin.
        previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        previewLayoutParams.setMarginEnd(previewRightMargin);
        parentLayout.addView(preview, previewLayoutParams);

        // A line in the preview
        View lineView = new View(context);
        lineView.setBackgroundColor(eventLineColor);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, eventLineHeight);
        lineLayoutParams.setMarginStart(eventLineLeftMargin);
        // The end margin equals the image's margin plus its width, so the line stops at the
        // image's left edge; a width of 120 and a margin of 16 stop it 136 px from the right.
        lineLayoutParams.setMarginEnd(previewRightMargin + previewWidth);
        // The line's top edge sits at half the preview height, level with the image's middle.
        lineLayoutParams.topMargin = previewHeight / 2;
        parentLayout.addView(lineView, lineLayoutParams);

        // The request is forced to the preview size, centre-cropped then rounded, kept out of the
        // disk cache, cross-faded in and given immediate priority.
        imageLoader
                .load(url)
                .apply(RequestOptions.overrideOf(previewWidth, previewHeight))
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(previewCornerRadius, 0))))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .listener(new RequestListener<Drawable>() {
                    // Both listener callbacks return false, so Glide's default handling still sets
                    // the image or the error state on the target.
                    @Override
                    public boolean onResourceReady(Drawable e, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(preview);

        // Each preview is appended, so previews build up until clearPreviews.
        previewsParent.addView(parentLayout);

        return preview;
    }
}
