package app.contract;

import com.ellaren.domain.model.StreamConfig;

/**
 * A tap on a camera model row, by position; ChoiceCallback gets the chosen model.
 */
public interface ChoiceContract {
    void onChoice(int position);

    interface ChoiceCallback {
        void onChoiceMade(StreamConfig choice);
    }
}
