package app.fragment2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.contract.RequestStatus;

/**
 * Brand-specific hooks for a setup step; BaseSetupFragment picks the implementation from the
 * camera brand during onAttach.
 */
public abstract class SetupStep
{
    protected abstract int getLayoutId();

    protected abstract View createView(Activity activity, LayoutInflater inflater, ViewGroup container);

    protected abstract void bindDevice(RequestStatus status);

    protected abstract int getTitleId();

    protected abstract void reset();

    protected abstract void setDefaultIcon(ImageView view);

    protected abstract void setName(String value);

    protected abstract void setColor(int value);

    protected abstract void showSelected(ImageView view);

    protected abstract void hideSelected(ImageView view);

    protected abstract Object buildSummary(RequestStatus status);
 }
