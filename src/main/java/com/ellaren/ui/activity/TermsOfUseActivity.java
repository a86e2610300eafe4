/*
 * Shows the use terms, fetched through TermsHelper, in a WebView. When
 * TrialRepository.isTrialSet() is true it also shows an accept bar and ignores back presses.
 * Tapping accept sends acceptUseTerms. The replies come back on callback, which ignores them when
 * isActive() is false and posts view work with runOnUiThread. Acceptance and a no-permission reply
 * both end the screen with RESULT_OK, while an error only shows a toast.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.contract.ViewActions;
import app.styles.ConfigAdapterHelper;
import app.styles.ImageLoader;
import app.tasks.TermsHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;

public class TermsOfUseActivity extends BaseActivity2 {

    private ImageLoader presenter;

    private ImageView logoImage;
    private WebView termsWebView;
    private Button acceptButton;
    private RelativeLayout acceptLayout;

    private AnalyticsTracker analytics;

    @Override
    public void onBackPressed() {
        // Back does nothing while the trial flag is set, the same condition that makes the accept
        // bar visible.
        if (TrialRepository.isTrialSet())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_terms);
        presenter = ConfigAdapterHelper.getImageLoader(this);

        logoImage = findViewById(R.id.toolbar_image_top);
        termsWebView = (WebView)findViewById(R.id.txt_terms);
        acceptButton = (Button)findViewById(R.id.btn_accept);
        acceptLayout = (RelativeLayout)findViewById(R.id.accept_terms);
        // Scroll bars sit at the view's edge over the padding and stay visible instead of fading.
        termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setScrollbarFadingEnabled(false);

        acceptLayout.setVisibility(!TrialRepository.isTrialSet() ? View.GONE : View.VISIBLE);

        TextView nameText = (TextView)findViewById(R.id.txt_name);
        Toolbar toolbar = (Toolbar)findViewById(R.id.inner_toolbar);
        applyCompanyTheme(nameText, logoImage, toolbar, null, presenter, null);

        // Button style and events
        WhiteLabelUtils.styleWhiteLabelButton(acceptButton, 20.0F, ProfileRepository.getProfile(TermsOfUseActivity.this));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkAndLock returns true the tap is ignored.
                if (checkAndLock())
                    return;

                TermsHelper.acceptUseTerms(TermsOfUseActivity.this, callback);
                // delayUnlock is called right after the request is sent, not when its reply
                // arrives.
                delayUnlock();
            }
        });

        // The terms text arrives through callback.onTermsLoaded and is loaded into the WebView.
        TermsHelper.fetchUseTerms(TermsOfUseActivity.this, callback);
        analytics = new AnalyticsTracker(this);
    }

    /**
     * Replies from TermsHelper. Every handler except onUnauthorized returns early when isActive()
     * is false, so a reply arriving after the screen stops being active changes nothing.
     */
    private ViewActions callback = new ViewActions() {
        @Override
        public void onUnauthorized() {
            retryLogin();
        }

        @Override
        public void onError(Object obj) {
            if (!isActive())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TermsOfUseActivity.this, R.string.cant_sync, Toast.LENGTH_SHORT).show();
                }
            });

            dismissLoadingDialog();
        }

        @Override
        public void onNoPermission() {
            if (!isActive())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TermsOfUseActivity.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();

                    // A no-permission reply still reports RESULT_OK to the caller, the same code
                    // that acceptance uses.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

            dismissLoadingDialog();
        }

        @Override
        public void onTermsAccepted() {
            if (!isActive())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closing the loading dialog, hiding the accept bar and finishing all happen
                    // in this one UI-thread runnable.
                    dismissLoadingDialog();

                    // Accepted
                    analytics.logTap("terms_accepted");
                    acceptLayout.setVisibility(View.GONE);

                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onTermsLoaded(String text) {
            if (!isActive())
                return;

            final String use_terms = text;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView calls must run on the UI thread; the string is loaded as HTML with a
                    // UTF-8 charset.
                    termsWebView.loadData(use_terms, "text/html; charset=utf-8", "utf-8");
                }
            });
        }
    };
}
