/*
 * Shows one StreamConfig as a tappable row. bind puts its title and url into two text views and
 * uses its quality and position values as drawable resource ids for the icon and the image. A tap
 * anywhere on the row sends the holder's adapter position to the ChoiceContract given at
 * construction.
 */
package app.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.ChoiceContract;

import com.ellaren.domain.model.StreamConfig;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class CameraCompanyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView cameraNameText;
    private TextView companyNameText;
    private ImageView companyIcon;
    private ImageView cameraImage;
    private ChoiceContract itemListener;

    public CameraCompanyViewHolder(View v, ChoiceContract itemListener) {
        super(v);
        this.itemListener = itemListener;
        cameraImage = (ImageView) v.findViewById(R.id.image_camera);
        cameraNameText = (TextView) v.findViewById(R.id.name_camera);
        companyNameText = (TextView) v.findViewById(R.id.name_company);
        companyIcon = (ImageView) v.findViewById(R.id.icon);
        v.setOnClickListener(this);
    }

    public void bind(StreamConfig item) {
        WhiteLabelUtils.setTextIfNotEmpty(cameraNameText, item.getTitle());
        WhiteLabelUtils.setTextIfNotEmpty(companyNameText, item.getUrl());
        // Zero is not a valid resource id, so a zero quality or position skips the call and leaves
        // the icon or image as it was, which on a recycled row is the previous item's drawable.
        if (item.getQuality() != 0)
            companyIcon.setBackgroundResource(item.getQuality());
        if (item.getPosition() != 0)
            cameraImage.setImageResource(item.getPosition());
    }

    @Override
    public void onClick(View v) {
        // itemListener must be non-null; it receives getAdapterPosition() on every tap.
        itemListener.onChoice(getAdapterPosition());
    }
}
