/*
 * Shows a text field for the user's reason, slides its view in from parentWidth pixels to the
 * right, and reports the field's text to the listener after each edit. showReasonRequired marks
 * the field with an error and focuses it.
 */
package deletion;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.tasks.RadioSelectionListener;

import com.ellaren.global.R;

/**
 * Last deletion step: the user's own words for the reason. Every change goes to the listener as
 * the reason's name.
 */
public class DeleteReasonDetailFragment extends Fragment {

    private RadioSelectionListener.IdNameListener listener;
    /**
     * Read in onCreateView, so it must be set before the view is created; left at 0 the view
     * starts in place and does not slide.
     */
    private int parentWidth;
    private EditText reasonText;

    public void setListener(RadioSelectionListener.IdNameListener listener) {
        this.listener = listener;
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    /**
     * Needs reasonText, which onCreateView assigns; calling it before the view exists throws a
     * NullPointerException.
     */
    public void showReasonRequired() {
        reasonText.setError(getString(R.string.delete_reason_required));
        reasonText.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_delete_reason_detail, container, false);
        reasonText = root.findViewById(R.id.edt_reason);
        reasonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Sent on every change, including an empty string once the field is cleared.
                    listener.onNameSelected(s.toString());
                }
            }
        });
        root.setTranslationX(parentWidth);
        root.animate().translationX(0);
        return root;
    }
}
