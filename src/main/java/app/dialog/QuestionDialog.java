/*
 * Two-button question dialog: confirm and cancel each notify the optional QuestionListener and
 * then dismiss. Title and button texts are applied in bindContent only when non-null, so otherwise
 * the layout's own text remains.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaren.global.R;

public class QuestionDialog extends BaseDialogFragment {
    private String title;
    private String confirmText;
    private String cancelText;
    private QuestionListener listener;
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void bindContent(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.text_title);
        confirmButton = (Button) contentView.findViewById(R.id.ok_button);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        if (this.title != null)
            titleView.setText(this.title);

        if (this.confirmText != null)
            confirmButton.setText(this.confirmText);

        if (this.cancelText != null)
            cancelButton.setText(this.cancelText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_question;
    }

    @Override
    protected int getWindowWidth() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_size);
    }

    /**
     * The listener runs before dismiss, while the fragment is still attached.
     */
    void onCancel() {
        if (this.listener != null)
            this.listener.onCancel();

        dismiss();
    }

    void onConfirm() {
        if (this.listener != null)
            this.listener.onConfirm();

        dismiss();
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the dialog is created; unlike MessageDialog, the title is not kept
     * across recreation.
     */
    public void setTitle(String title) {
        this.title = title;
    }

//    region FRAMEWORK

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //    endregion
//    region --- LISTENER ---
    public interface QuestionListener {
        /**
         * Called when the OK button is pressed, just before the dialog dismisses.
         */
        void onConfirm();
        /**
         * Reached only from the cancel button; dismissing by other means does not call it.
         */
        void onCancel();
    }
//    endregion
}
