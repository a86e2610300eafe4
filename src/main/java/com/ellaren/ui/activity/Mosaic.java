package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;

import java.lang.reflect.Field;

import app.fragment.MosaicFragment;

/**
 * Dashboard screen hosting MosaicFragment, with a search item tinted to the profile's toolbar
 * color.
 */
public class Mosaic extends BaseActivity2 {

    private MosaicFragment dashboardHelper;
    private AnalyticsTracker analytics;
    private MenuItem searchItem;

    //region Search
    private void tintSearchIcon() {
        if (searchItem != null) {
            try {
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                int colorWhiteId = R.color.white;
                int colorIconSearchId;
                boolean iconDarkColor = false;
                try {
                    Integer colorSchemaId = null;
                    // Any failure while resolving the color leaves iconDarkColor false, so the
                    // black icon is used.
                    if (Utils.hasWhiteLabelColor(ProfileRepository.getProfile(this))) {
                        colorSchemaId = Utils.parserColor(ProfileRepository.getProfile(this).getMobileColorPrimary());
                    }
                    // Without a company color, fall back to the default toolbar color
                    if (colorSchemaId == null) {
                        colorSchemaId = getResources().getColor(R.color.company_toolbar_top);
                    }

                    try {
                        if (colorSchemaId instanceof Integer) {
                            colorSchemaId = colorSchemaId;
                        } else if (((Object) colorSchemaId) instanceof String) {
                            colorSchemaId = Utils.parserColor(colorSchemaId.toString());
                        } else {
                            colorSchemaId = R.color.white;
                        }
                    } catch (Exception e) {
                        // If some error occurs, we lock it with the white color
                        colorSchemaId = R.color.white;
                    }

                    iconDarkColor = Utils.isDarkColor(colorSchemaId);
                } catch (Exception ignored) {
                }

                try {

                    // On a dark color the icon and text turn white, else the default black is used
                    colorIconSearchId = iconDarkColor ? (R.mipmap.ic_search_white) : (R.mipmap.ic_search_black);
                    colorWhiteId = iconDarkColor ? (R.color.white) : (R.color.black);

                    // Set the drawable resource to the new icon
                    searchItem.setIcon(getResources().getDrawable(colorIconSearchId));

                    // Set color of the text inside the search view
                    int entryIconSearchColor = getResources().getColor(colorWhiteId);
                    EditText searchCastText = (EditText) searchView.findViewById(R.id.search_src_text);

                    if (searchCastText != null) {

                        searchCastText.setTextColor(entryIconSearchColor);

                    }

                } catch (Exception ignored) {
                }

                // The search hint icon of the SearchView, when present, becomes invisible and
                // zero-sized. A missing field throws, and the exception is only logged.
                Field searchIkone = SearchView.class.getDeclaredField("mSearchHintIcon");
                searchIkone.setAccessible(true);
                Drawable mIcon = (Drawable) searchIkone.get(searchView);
                if (mIcon != null) {
                    mIcon.setAlpha(0);
                    mIcon.setBounds(0, 0, 0, 0);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    @Override
    public void retryLogin() {
        // Finishes with result code 1800 instead of a standard result code.
        setResult(1800);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosaic_layout);

        setTitle(R.string.menu_dashboard);

        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));

        // Analytics
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("mosaic_access");

        loadDashboardFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        // searchItem must be assigned before tinting, or tintSearchIcon returns without effect.
        searchItem = menu.findItem(R.id.action_search);
        tintSearchIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDashboardFragment() {
        // An existing fragment is reused rather than rebuilt.
        if (dashboardHelper == null) {
            dashboardHelper = new MosaicFragment();
        }
        addFragment(dashboardHelper, 3);
    }
}
