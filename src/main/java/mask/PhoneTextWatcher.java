package mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Formats the digits typed into an EditText with a mask. Each "#" takes one digit; in the
 * bracket form "[00]" each digit inside the brackets takes one digit and the brackets are not
 * shown. Every other character is shown as written, and only ahead of a digit, so "(##) # ####-####"
 * turns "11912345678" into "(11) 9 1234-5678". Digits beyond the mask are dropped.
 */
public class PhoneTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    public interface PhoneFormatListener {
        /**
         * complete is true when every digit slot of the mask is filled; digits is the text with
         * only its digits.
         */
        void onPhoneFormatted(boolean complete, String formatted, String digits);
    }

    private final String mask;
    private final EditText editText;
    private final PhoneFormatListener listener;
    private boolean formatting;

    public PhoneTextWatcher(String mask, EditText editText, PhoneFormatListener listener) {
        StringBuilder plain = new StringBuilder();
        boolean inBrackets = false;
        for (char c : mask.toCharArray()) {
            if (c == '[' || c == ']') inBrackets = c == '[';
            else plain.append(inBrackets && Character.isDigit(c) ? '#' : c);
        }
        this.mask = plain.toString();
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) return;
        String digits = editable.toString().replaceAll("[^0-9]", "");
        StringBuilder out = new StringBuilder();
        int next = 0;
        boolean complete = false;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                out.append(digits.charAt(next++));
                complete = mask.indexOf('#', i + 1) < 0;
            } else {
                out.append(m);
            }
        }
        formatting = true;
        if (!out.toString().equals(editable.toString())) {
            editable.replace(0, editable.length(), out);
        }
        formatting = false;
        if (listener != null) {
            listener.onPhoneFormatted(complete, out.toString(), out.toString().replaceAll("[^0-9]", ""));
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A field left holding no digit is emptied.
        if (!hasFocus && editText.getText().toString().replaceAll("[^0-9]", "").isEmpty()) {
            editText.setText("");
        }
    }
}
