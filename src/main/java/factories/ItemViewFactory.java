package factories;

import android.view.View;

import app.adapter2.GroupViewHolder;
import app.viewholder2.BaseViewHolder;

import com.ellaren.global.R;

import presenters.ChatItemPresenter;

/**
 * Builds the row holder for a row layout (the view type a model gives through IntTransform.apply).
 */
public class ItemViewFactory {
    private ChatItemPresenter presenter;

    public ItemViewFactory(ChatItemPresenter presenter) {
        this.presenter = presenter;
    }

    public BaseViewHolder create(int layoutId, View view) {
        if (layoutId == R.layout.adapter_chat_group)
            return new GroupViewHolder(view, presenter.getListener(), 0, presenter.getImageWidth());
        throw new IllegalArgumentException("No row for layout " + layoutId);
    }
}
