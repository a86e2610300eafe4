package handlers;

import app.contract.QuantityListener;

/**
 * Hands the id of a tapped settings row to the screen's listener.
 */
public class ConfigClickHandler implements QuantityListener {

    private final QuantityListener listener;

    public ConfigClickHandler(QuantityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int id) {
        if (listener != null)
            listener.onItemClick(id);
    }
}
