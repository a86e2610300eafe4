package holders;

import android.view.View;

import app.adapter2.IconItemViewHolder;
import handlers.ConfigClickHandler;

/**
 * Builds the holder of a settings menu row; taps go to the click handler.
 */
public class ConfigViewHolderFactory {

    private final ConfigClickHandler clickHandler;

    public ConfigViewHolderFactory(ConfigClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public IconItemViewHolder create(View view) {
        return new IconItemViewHolder(view, clickHandler);
    }
}
