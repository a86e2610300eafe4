/*
 * Callback contracts for selection events: a radio button with its position, a chosen deletion
 * reason, and an id or a name.
 */
package app.tasks;

import android.widget.RadioButton;

import com.ellaren.domain.model.CameraDeletionReason;

public interface RadioSelectionListener {

    void onButtonSelected(RadioButton radioButton, int position);

    interface ItemListener {

        void onItemSelected(CameraDeletionReason reason);
    }

    interface IdNameListener {

        void onIdSelected(int id);

        void onNameSelected(String name);
    }
}
