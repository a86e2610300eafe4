/*
 * Shows the wizard's opening screen: it inflates a static layout, fills the description from the
 * step view, colours the title from the white-label profile and loads the logo into the image
 * view.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import app.data.access.ProfileRepository;

public class SmartCamStartFragment extends BaseSetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smart_cam_start, container, false);

        TextView description = (TextView) view.findViewById(R.id.text);
        WhiteLabelUtils.setTextIfNotZero(description, stepView.getDescriptionText());

        Whitelabel profile = ProfileRepository.getProfile(getActivity());
        WhiteLabelUtils.applyWhiteLabelTextColor(view.findViewById(R.id.txt_title), profile);

        stepView.loadLogo((ImageView) view.findViewById(R.id.logo));

        return view;
    }

}
