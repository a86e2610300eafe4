package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose view is inflated from the layout returned by {@link #getLayoutId()}.
 */
public abstract class BaseLayoutFragment extends Fragment {

    /**
     * Provide the fragment layout
     *
     * @return the layout resource inflated in {@link #onCreateView}
     */
    protected abstract int getLayoutId();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
