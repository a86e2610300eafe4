/*
 * Operations that a brand-specific setup step provides: layout and view creation, status updates,
 * input reading and clearing, error display and images for logo, selection and waiting states.
 * BaseSetupFragment picks the subclass by camera brand in onAttach.
 */
package app.fragment2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.contract.RequestStatus;

public abstract class SetupStep
{
    protected abstract int getLayoutId();

    protected abstract View createView(Activity activity, LayoutInflater inflater, ViewGroup container);

    protected abstract void applyStatus(RequestStatus status);

    protected abstract int getDescriptionText();

    protected abstract void clearInput();

    protected abstract void loadLogo(ImageView view);

    protected abstract void setStreamName(String value);

    protected abstract void showError(int value);

    /**
     * EasycamDeviceFragment calls this to fill the image in its waiting layout.
     */
    protected abstract void showSelected(ImageView view);

    protected abstract void loadConfigureWaitingImage(ImageView view);

    protected abstract void loadSyncWaitingImage(ImageView view);

    protected abstract Object readInput(RequestStatus status);

    protected abstract int getQrCodeLocationText();
 }
