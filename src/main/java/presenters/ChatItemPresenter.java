package presenters;

import app.contract.ItemChangeListener;

/**
 * What a chat group row needs from its screen: where taps go and the image width of the row.
 */
public class ChatItemPresenter {
    private ItemChangeListener listener;
    private int imageWidth;

    public ChatItemPresenter(ItemChangeListener listener, int imageWidth) {
        this.listener = listener;
        this.imageWidth = imageWidth;
    }

    public ItemChangeListener getListener() {
        return listener;
    }

    public int getImageWidth() {
        return imageWidth;
    }
}
