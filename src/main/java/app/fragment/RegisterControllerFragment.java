/*
 * Hosts the registration pages in a ViewPager and relays form data to the host AuthActivity for
 * account creation. onViewCreated builds the pages with createPageSource. setFormData either
 * stores data for a later applyFormData call or, with cleanUser, clears the stored data and starts
 * account creation at once.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ellaren.global.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.HashMap;

public class RegisterControllerFragment extends BaseLayoutFragment {
    private ViewPager viewPager;
    private HashMap<String, Object> formData;

    @Override
    protected int getLayoutId(){return R.layout.fragment_controller_register;}


    /**
     * Page order follows the chained calls, with RegisterFragment first. The host activity
     * must be an AuthActivity.
     */
    private FragmentPagerItems.Creator createPageSource() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
        if (((AuthActivity) getActivity()).isUserLoggedIn()) {
            creator = creator.add("", RegisterFragment.class);
            return creator.add("", SignupFieldsFragment.class);
        }
        return creator.add("", RegisterFragment.class);
    }

    /**
     * With cleanUser true, the stored data is cleared first, so applyFormData passes the given map
     * on unchanged and starts account creation. With false, the map is only kept for a later
     * applyFormData.
     */
    public void setFormData(HashMap<String, Object> formData, final boolean cleanUser) {
        if (cleanUser) {
            this.formData = null;
            applyFormData(formData, cleanUser);
        } else {
            this.formData = formData;
        }
    }

    /**
     * Stored name, email and password, when present, overwrite those keys in userInfo. For
     * example, a stored email "a" and a userInfo email "b" leave "a" in userInfo before
     * startCreateAccount is called.
     */
    public void applyFormData(HashMap<String, Object> userInfo, boolean configureAccount) {
        if (formData != null) {
            userInfo.put("name", formData.get("name"));
            userInfo.put("email", formData.get("email"));
            userInfo.put("password", formData.get("password"));
        }
        if (configureAccount) {
            ((AuthActivity) getActivity()).startCreateAccount(userInfo);
        }
    }

    /**
     * position indexes the pages from createPageSource: 0 is RegisterFragment, and 1 is
     * SignupFieldsFragment only when the user is logged in.
     */
    public void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_controller);
        // Pages are created through the child fragment manager, so they are nested in this
        // fragment.
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), createPageSource().create());
        viewPager.setAdapter(adapter);
    }
}
