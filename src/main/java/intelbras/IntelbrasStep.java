package intelbras;

import android.widget.ImageView;

import com.ellaren.global.R;

import zowee.ZoweeStep;

/**
 * Setup step hooks of the INTELBRAS_IC3 cameras: the same form as ZOWEE's, where the device code
 * (serial, verification code and key) is typed, with the brand's texts and pictures.
 */
public class IntelbrasStep extends ZoweeStep
{
    @Override
    protected int getDescriptionText() {
        return R.string.intelbras_start_text;
    }

    @Override
    protected void loadLogo(ImageView view) {
        view.setImageResource(R.drawable.logo_intelbras);
    }

    @Override
    protected void showSelected(ImageView view) {
        view.setImageResource(R.drawable.waiting_register_intelbras);
    }

    @Override
    protected void loadConfigureWaitingImage(ImageView view) {
        view.setImageResource(R.drawable.waiting_configure_intelbras);
    }

    @Override
    protected void loadSyncWaitingImage(ImageView view) {
        view.setImageResource(R.drawable.waiting_sync_intelbras);
    }

    @Override
    protected int getQrCodeLocationText() {
        return R.string.intelbras_qr_code_location;
    }
}
