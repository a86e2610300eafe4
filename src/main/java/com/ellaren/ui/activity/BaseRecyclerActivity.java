/*
 * Runs a screen that lists CameraEvent items in a RecyclerView through a SelectableListAdapter and
 * slides and fades a toolbar using a Rebound spring. Subclasses supply the view ids, the title
 * text and the item listener, and must call initRecyclerView before any method that uses items or
 * adapter. The spring is created on first use, its listener is attached and removed along with the
 * window, and each spring update moves one view and fades the toolbar. Update results are shown on
 * the UI thread by dismissing the loading dialog and showing a toast.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraEvent;
import com.ellaren.global.R;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import adapters.SelectableListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.contract.ItemActionListener;

import slide.SlideListener;

/**
 * Base class, containing reusable chunks of logic.
 */
public abstract class BaseRecyclerActivity extends BaseActivity2 {
	/**
	 * Read in onPostCreate; it stays 0 if that lookup is skipped by the caught exception, and then
	 * no translation happens.
	 */
	private int toolbarHeight;
	private RecyclerView recyclerView;
	private SimpleSpringListener springListener = new SimpleSpringListener() {
		@Override
		public void onSpringUpdate(Spring spring) {
			super.onSpringUpdate(spring);
			// Spring value 0 gives translation toolbarHeight and alpha 1, and value 1 gives
			// translation 0 and alpha 0; for example, 0.5 gives half the height and alpha 0.5.
			float toolbarTranslation = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, toolbarHeight, 0);
			float toolbarAlpha = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0);
			// An id of 0 means the subclass has no such view, so that property is left unchanged.
			if (getTranslationViewId() != 0) {
				findViewById(getTranslationViewId()).setTranslationY(toolbarTranslation);
			}

			if (getToolbarId() != 0) {
				findViewById(getToolbarId()).setAlpha(toolbarAlpha);
			}
		}
	};

	protected List<CameraEvent> items;
	protected SelectableListAdapter adapter;
	protected Spring spring;
	private SlideListener animationListener = new SlideListener() {
		@Override
		public void onProgress(float i) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onOpened() {
		}

		@Override
		public void onClosed() {
		}
	};

	/**
	 * Initialize your {@link RecyclerView}.
	 */
	protected void initRecyclerView() {
		// getRecyclerViewId must name a RecyclerView in the current content view, or the cast or
		// the calls after it fail.
		recyclerView = (RecyclerView) findViewById(getRecyclerViewId());
		LayoutManagers.attachLinearLayoutManager(this, recyclerView);
		// setOtherItemsEnabled iterates over this same field, so replacing it after this point
		// separates it from the adapter's list.
		items = new ArrayList<CameraEvent>();
		adapter = new SelectableListAdapter(recyclerView, (ArrayList) items, getAdapterConfig());
		adapter.setHasStableIds(true);

		recyclerView.setAdapter(adapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return true;
			}
		};
	}

	protected abstract ItemActionListener getAdapterConfig();

	protected abstract int getRecyclerViewId();

	protected abstract String getTitleText();

	protected abstract int getTitleViewId();


	protected abstract int getTranslationViewId();

	protected abstract int getToolbarId();

	/**
	 * Way to enable or disable the other items.
	 */
	protected void setOtherItemsEnabled(boolean b, int exceptionPosition) {
		// exceptionPosition is compared with each item's id, not its index in the list.
		for (CameraEvent item : items) {
			if (item.getId() != exceptionPosition) {
				item.setActive(b);
			}
		}


		// Refreshes the whole list, because any number of items may have changed.
		adapter.notifyDataSetChanged();
	}

	public Context getAppContext() {
		return this.getApplicationContext();
	}

	protected double getSpringValue() {
		return getSpring().getCurrentValue();
	}

	protected void showUpdateError(final String message) {
		if (!isActive()) {
			return;
		}

		// Posted to the UI thread, so this method can be called from a background thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Redraws the list before the error toast appears.
				notifyDataChanged();
				dismissLoadingDialog();
				showToast(R.string.error_update_user);
			}
		});
	}

	protected void showUpdateSuccess(final String message) {
		if (!isActive()) {
			return;
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				// The success path also collapses the toolbar, which only takes effect if the
				// spring is resting at 1.
				collapse();

				showToast(R.string.updated_notification);
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removal in onDetachedFromWindow, so the listener is added once for each
		// attach.
		getSpring().addListener(springListener);
	}

	@Override
	public void onBackPressed() {
		// Both the back button and the up button return RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onDetachedFromWindow() {
		getSpring().removeListener(springListener);
		super.onDetachedFromWindow();
	}

	/**
	 * Enable the up button functionality for this {@link Activity}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// An IllegalArgumentException here silently skips the remaining setup steps, and steps
		// that already ran stay applied.
		try {
			toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
			TextView textView = (TextView) findViewById(getTitleViewId());
			WhiteLabelUtils.setOptionalText(textView, getTitleText(), getResources().getColor(R.color.white));
			WhiteLabelUtils.setupToolbar(this, (Toolbar) findViewById(getToolbarId()));
			Utils.setShape(this.findViewById(getToolbarId()), ProfileRepository.getProfile(getAppContext()));
		} catch (IllegalArgumentException e) {
		}
	}

	protected void showToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected Spring getSpring() {
		// The spring is created lazily, so the window callbacks and the expand and collapse
		// methods all share one instance.
		if (spring == null) {
			// create a spring system instance
			SpringSystem springSystem = SpringSystem.create();
			// create a spring without bounce
			spring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 20));
		}

		return spring;
	}

	protected void updateToggle(int id, boolean state) {
		if (isActiveFor("updateToogle")) {
			if (adapter != null) {
				// Only sets the pinned flag on the model item; the view is not redrawn here.
				CameraEvent item = adapter.getItemById(id);
				if (item != null) {
					item.setPinned(state);
				}
			}
		}
	}

	protected void notifyDataChanged() {
		Utils.MyNotifyDataSetChanged(this, recyclerView);
	}

	protected void collapse() {
		// Uses an exact comparison, so a spring that is mid-animation, for example at 0.6, is left
		// alone.
		if (getSpringValue() == 1) {
			getSpring().setCurrentValue(1.0).setEndValue(0.0);
		}
	}

	protected void expand() {
		if (getSpringValue() == 0) {
			// Mirrors collapse by animating from 0 to 1 only when the spring rests exactly at 0.
			getSpring().setCurrentValue(0.0).setEndValue(1);
		}
	}
}
