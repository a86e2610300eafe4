package presenters;

import app.contract.ItemClickListener;

/**
 * What a chat group row needs from its screen: where taps go and the image width of the row.
 */
public class ChatItemPresenter {
    private ItemClickListener listener;
    private int imageWidth;

    public ChatItemPresenter(ItemClickListener listener, int imageWidth) {
        this.listener = listener;
        this.imageWidth = imageWidth;
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public int getImageWidth() {
        return imageWidth;
    }
}
