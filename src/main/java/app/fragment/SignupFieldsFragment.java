/*
 * Shows a second signup form for personal and address data, where a profile from ProfileRepository
 * decides which fields are visible and which are mandatory. onCreateView stores the views.
 * onViewCreated then loads those rules, wires the buttons, applies the rules (storing a Boolean
 * mandatory flag in each visible layout's tag), attaches input masks, fills the state-name-to-code
 * table and, in phone-registration mode, prefills fields from a stored trial user. A tap on submit
 * runs validateAndSubmit, which checks the fields in a fixed order and stops at the first failure.
 * submitSignupData then builds a map and hands it to PhoneRegisterUserActivity or AuthActivity,
 * depending on the global isPhoneRegistration flag. validateField reads the tags written by
 * applyFieldRequirement, so the rules must be applied before any validation.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.BaseActivity2;
import com.ellaren.ui.activity.PhoneRegisterUserActivity;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import mask.PhoneTextWatcher;

public class SignupFieldsFragment extends Fragment {

    /**
     * Constant names are compared with the upper-cased rule string. Any other value, or null,
     * hides the field.
     */
    enum FieldRequirement {ENABLE, REQUIRED}

    private TextInputLayout nameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout rgLayout;
    private TextInputLayout cpfLayout;
    private TextInputLayout cepLayout;
    private TextInputLayout stateLayout;        //Spinner
    private TextInputLayout cityLayout;
    private TextInputLayout streetLayout;
    private TextInputLayout numberLayout;
    private TextInputLayout neighborhoodLayout;
    private TextInputLayout complementLayout;

    private AppCompatEditText nameEditText;
    private AppCompatEditText phoneEditText;
    private AppCompatEditText rgEditText;
    private AppCompatEditText cpfEditText;
    private AppCompatEditText cepEditText;
    private AppCompatEditText cityEditText;
    private AppCompatEditText streetEditText;
    private AppCompatEditText numberEditText;
    private AppCompatEditText neighborhoodEditText;
    private AppCompatEditText complementEditText;

    private TextView signupButton;
    private TextView backButton;
    private Spinner stateSpinner;

    private ScrollView scrollView;
    private LinearLayout finishLayout;
    private Button sendCodeButton;

    /**
     * A LinkedHashMap keeps insertion order. The prefill code uses a code's insertion index as the
     * spinner position, so this order is assumed to match the order of the spinner's entries.
     */
    private HashMap<String, String> stateCodes = new LinkedHashMap<>();
    /**
     * Written by resolveStateCode during validation or directly by the prefill. An empty value
     * means no state is chosen.
     */
    private String selectedStateCode = "";

    private Whitelabel fieldRules;
    /**
     * Comes from the fragment arguments in phone mode and is submitted in place of the field text
     * when the phone layout is hidden.
     */
    private String phoneNumber = "";

    private String textOf(AppCompatEditText edit) {
        return edit.getText().toString();
    }

    /**
     * One watcher serves as both text listener and focus listener, so any focus listener already
     * on the field is replaced. Its format callback is deliberately ignored.
     */
    private void attachMask(String mask, EditText editText) {
        PhoneTextWatcher listener = new PhoneTextWatcher(mask, editText, new PhoneTextWatcher.PhoneFormatListener() {

                    @Override
                    public void onPhoneFormatted(boolean formatStarts, String number, String prefix) {
                        //Nothing to do here.
                    }
                }
        );
        editText.addTextChangedListener(listener);
        editText.setOnFocusChangeListener(listener);
    }

    /**
     * The state value is selectedStateCode, not the spinner's text. It is refreshed only when
     * validateField checks a visible state layout, or by the prefill. When the state layout is
     * hidden, whatever value was set last is sent.
     */
    private void submitSignupData() {
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("name", textOf(nameEditText));
        postData.put("phone", phoneLayout.getVisibility() == View.VISIBLE ? textOf(phoneEditText) : phoneNumber);

        postData.put("rg", textOf(rgEditText));
        postData.put("cpf", textOf(cpfEditText));

        postData.put("cep", textOf(cepEditText));
        postData.put("state", selectedStateCode);
        postData.put("city", textOf(cityEditText));
        postData.put("street", textOf(streetEditText));
        postData.put("number", textOf(numberEditText));
        postData.put("district", textOf(neighborhoodEditText));
        postData.put("complement", textOf(complementEditText));

        // The global flag decides which activity type the host is cast to, so the host must match
        // that mode.
        if (EllarenApplication.isPhoneRegistration) {
            ((PhoneRegisterUserActivity) getActivity()).createAccount(postData, true);
        } else {
            ((AuthActivity) getActivity()).showRegisterForm(postData, true);
        }

    }

    private void goBack() {
        ((AuthActivity) getActivity()).selectPage(0);
    }

    /**
     * Matching ignores case. For example, "required" makes the field visible with tag true and a
     * red tint, "Enable" makes it visible with tag false, and null or any other string hides it
     * and sets no tag. Hidden layouts never reach the tag read in validateField, because it
     * returns early for GONE.
     */
    private void applyFieldRequirement(TextInputLayout layout, AppCompatEditText edit, String requirement) {
        FieldRequirement[] options = FieldRequirement.values();
        boolean visible = false;
        String enabledOrRequired = requirement != null ? requirement.toUpperCase(Locale.ROOT) : "";

        for (FieldRequirement option : options) {
            if (enabledOrRequired.equals(option.toString())) {
                visible = true;
                break;
            }
        }

        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            boolean mandatory = enabledOrRequired.equals(FieldRequirement.REQUIRED.toString());

            layout.setTag(mandatory);
            // The edit text is null for the state spinner, so no tint or editor listener is set
            // there.
            if (edit != null && mandatory) {
                ViewCompat.setBackgroundTintList(edit, ColorStateList.valueOf(Color.RED));
            }

            if (edit != null) {
                edit.setOnEditorActionListener(editorActionListener);
            }
        }
    }

    /**
     * Compares length against the masked text, so separators count. For example, a complete CPF in
     * "###.###.###-##" is 14 characters, while "123.456" (7) fails. An empty field passes here,
     * because required-ness is validateField's job. Returns false if the activity is no longer
     * active.
     */
    private boolean validateLengthField(EditText edit, TextInputLayout layout, final int requiredLength) {

        if (!Utils.activityIsActive(getActivity()))
            return false;

        if (layout.getVisibility() == View.GONE) {
            return true;
        }

        boolean correctSize = edit == null ? true :
                (edit.getText().length() == 0 || edit.getText().length() == requiredLength);
        // Any earlier error is cleared first, so a corrected field stops showing it.
        layout.setErrorEnabled(false);
        layout.setError(null);

        if (!correctSize) {
            layout.setErrorEnabled(true);
            // The length failure reuses the empty-field message rather than a message of its own.
            layout.setError(getResources().getString(R.string.empty_edittext));
            layout.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Accepts an EditText or the state Spinner. For the spinner, it also resolves and stores the
     * state code as a side effect. Optional fields pass even when empty, and GONE layouts always
     * pass.
     */
    private boolean validateField(Object fieldObject, TextInputLayout layout) {

        if (layout.getVisibility() == View.GONE) {
            return true;
        }

        boolean fieldIsEditText = fieldObject instanceof EditText;
        boolean isEmpty = true;

        if (fieldIsEditText)
            isEmpty = WhiteLabelUtils.isEmptyText((EditText) fieldObject);
        else {
            String stateName = ((Spinner) fieldObject).getSelectedItem().toString();
            resolveStateCode(stateName);
            isEmpty = selectedStateCode.equals("");
        }

        boolean mandatory = (Boolean) layout.getTag();
        if (mandatory && isEmpty) {
            layout.setErrorEnabled(true);
            layout.setError(getResources().getString(R.string.empty_edittext));

            if (fieldIsEditText) {
                ((EditText) fieldObject).requestFocus();
            } else {
                // The spinner cannot take text focus, so the layout's bounds are converted to
                // scroll-view coordinates and the view scrolls so the layout's top is shown.
                Rect layoutRect = new Rect();
                layout.getDrawingRect(layoutRect);
                scrollView.offsetDescendantRectToMyCoords(layout, layoutRect);
                scrollView.scrollTo(0, layoutRect.top);
            }
            return false;
        } else {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }

        return true;
    }

    /**
     * Looks up the code for a state name. For example, "Bahia" gives "BA", and an unknown name
     * gives "", which validateField treats as no selection. Always overwrites selectedStateCode.
     */
    private String resolveStateCode(String stateName) {
        String stateCode = "";
        if ((stateCode = stateCodes.get(stateName)) == null) {
            stateCode = "";
        }
        selectedStateCode = stateCode;
        return stateCode;
    }

    protected int getLayoutId() {
        return EllarenApplication.isPhoneRegistration ? R.layout.fragment_signupfields_ellaren : R.layout.fragment_signupfields;
    }

    /**
     * Fires on clicks, not focus changes. updateKeyboardState is called only outside phone mode,
     * because only then is the host an AuthActivity.
     */
    View.OnClickListener focusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getActivity() == null)
                return;

            if (view instanceof EditText) {
                ((BaseActivity2) getActivity()).showKeyboard(view);
            }
            if (!EllarenApplication.isPhoneRegistration) {
                ((AuthActivity) getActivity()).updateKeyboardState(true);
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // NEXT needs no extra work, because returning false lets the default focus move
            // happen. DONE hides the keyboard or collapses the form, then posts a scroll to the
            // bottom so it runs after the layout change.
            switch (i) {
                case EditorInfo.IME_ACTION_NEXT:

                    break;

                case EditorInfo.IME_ACTION_DONE:
                    if (EllarenApplication.isPhoneRegistration) {
                        ((BaseActivity2) getActivity()).hideKeyboardDelayed();
                    } else {
                        ((AuthActivity) getActivity()).collapseForm();
                    }
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    break;
            }
            return false;
        }
    };

    /**
     * CPF and CEP are first checked for being required, then for full masked length (14 and 10
     * characters). Validating the state also refreshes the code that submitSignupData sends.
     */
    void validateAndSubmit() {
        if (!validateField(nameEditText, nameLayout))
            return;
        if (!validateField(phoneEditText, phoneLayout))
            return;
        if (!validateField(rgEditText, rgLayout))
            return;
        if (!validateField(cpfEditText, cpfLayout))
            return;
        if (!validateLengthField(cpfEditText, cpfLayout, 14))
            return;
        if (!validateField(cepEditText, cepLayout))
            return;
        if (!validateLengthField(cepEditText, cepLayout, 10))
            return;
        if (!validateField(stateSpinner, stateLayout))
            return;
        if (!validateField(cityEditText, cityLayout))
            return;
        if (!validateField(streetEditText, streetLayout))
            return;
        if (!validateField(numberEditText, numberLayout))
            return;
        if (!validateField(neighborhoodEditText, neighborhoodLayout))
            return;
        if (!validateField(complementEditText, complementLayout))
            return;

        submitSignupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        nameLayout = (TextInputLayout) view.findViewById(R.id.input_name);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.input_phone);
        rgLayout = (TextInputLayout) view.findViewById(R.id.input_rg);
        cpfLayout = (TextInputLayout) view.findViewById(R.id.input_cpf);
        cepLayout = (TextInputLayout) view.findViewById(R.id.input_cep);
        stateLayout = (TextInputLayout) view.findViewById(R.id.input_state);        //Spinner
        cityLayout = (TextInputLayout) view.findViewById(R.id.input_city);
        streetLayout = (TextInputLayout) view.findViewById(R.id.input_street);
        numberLayout = (TextInputLayout) view.findViewById(R.id.input_number);
        neighborhoodLayout = (TextInputLayout) view.findViewById(R.id.input_neighborhood);
        complementLayout = (TextInputLayout) view.findViewById(R.id.input_complement);

        nameEditText = (AppCompatEditText) view.findViewById(R.id.edittext_name);
        phoneEditText = (AppCompatEditText) view.findViewById(R.id.edittext_phone);

        rgEditText = (AppCompatEditText) view.findViewById(R.id.edittext_rg);
        cpfEditText = (AppCompatEditText) view.findViewById(R.id.edittext_cpf);
        cepEditText = (AppCompatEditText) view.findViewById(R.id.edittext_cep);

        cityEditText = (AppCompatEditText) view.findViewById(R.id.edittext_city);
        streetEditText = (AppCompatEditText) view.findViewById(R.id.edittext_street);
        numberEditText = (AppCompatEditText) view.findViewById(R.id.edittext_number);
        neighborhoodEditText = (AppCompatEditText) view.findViewById(R.id.edittext_neighborhood);
        complementEditText = (AppCompatEditText) view.findViewById(R.id.edittext_complement);

        signupButton = (TextView) view.findViewById(R.id.register_signup);
        backButton = (TextView) view.findViewById(R.id.register_back);
        stateSpinner = (Spinner) view.findViewById(R.id.spn_state);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_signup);
        finishLayout = (LinearLayout) view.findViewById(R.id.linear_register_finish);
        // The send-code button exists only in the phone-registration layout, so the field stays
        // null in the other mode.
        if (EllarenApplication.isPhoneRegistration) {
            sendCodeButton = (Button) view.findViewById(R.id.btn_send_code);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!Utils.activityIsActive(getActivity()))
            return;

        // The rules must be loaded before the applyFieldRequirement calls below, since those calls
        // read them.
        fieldRules = ProfileRepository.getProfile(getActivity());

        // In phone mode the finish area is hidden and the send-code button submits instead. The
        // phone layout is disabled, and the number comes from the arguments, which are expected to
        // be present in this mode.
        if (EllarenApplication.isPhoneRegistration) {
            finishLayout.setVisibility(View.GONE);
            phoneNumber = getArguments().getString("phone_number", "");
            sendCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    validateAndSubmit();
                }
            });
            phoneLayout.setEnabled(false);
        }
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goBack();
            }
        });

//	controle de keyboard focado em um input
        nameEditText.setOnClickListener(focusClickListener);
        phoneEditText.setOnClickListener(focusClickListener);
        rgEditText.setOnClickListener(focusClickListener);
        cpfEditText.setOnClickListener(focusClickListener);
        cepEditText.setOnClickListener(focusClickListener);
        cityEditText.setOnClickListener(focusClickListener);
        streetEditText.setOnClickListener(focusClickListener);
        numberEditText.setOnClickListener(focusClickListener);
        neighborhoodEditText.setOnClickListener(focusClickListener);
        complementEditText.setOnClickListener(focusClickListener);

        // These calls write the mandatory tags that validateField reads, so they must run before
        // any submit.
        applyFieldRequirement(nameLayout, nameEditText, fieldRules.getSignupName());
        applyFieldRequirement(phoneLayout, phoneEditText, fieldRules.getPhone());
        applyFieldRequirement(rgLayout == null ? rgLayout : rgLayout, rgEditText, fieldRules.getRg());
        applyFieldRequirement(cpfLayout, cpfEditText, fieldRules.getCpf());
        applyFieldRequirement(cepLayout, cepEditText, fieldRules.getCep());
        // The state row is a spinner, so there is no edit text to tint or wire.
        applyFieldRequirement(stateLayout, null, fieldRules.getState());
        applyFieldRequirement(cityLayout, cityEditText, fieldRules.getCity());
        applyFieldRequirement(streetLayout, streetEditText, fieldRules.getStreet());
        applyFieldRequirement(numberLayout, numberEditText, fieldRules.getNumber());
        applyFieldRequirement(neighborhoodLayout, neighborhoodEditText, fieldRules.getNeighborhood());
        applyFieldRequirement(complementLayout, complementEditText, fieldRules.getComplement());

        // Mask lengths set the lengths that validateAndSubmit expects: "##.###-###" is 10
        // characters and "###.###.###-##" is 14. The phone mask has no length check.
        final String PHONE_MASK = "(##) # ####-####";
        attachMask(PHONE_MASK, phoneEditText);
        final String CEP_MASK = "##.###-###";
        attachMask(CEP_MASK, cepEditText);
        final String CPF_MASK = "###.###.###-##";
        attachMask(CPF_MASK, cpfEditText);

        // The first entry maps an empty name to an empty code, so a blank spinner selection counts
        // as no state. Re-running onViewCreated overwrites the same keys rather than adding
        // duplicates.
        stateCodes.put("", "");
        stateCodes.put("Acre", "AC");
        stateCodes.put("Alagoas", "AL");
        stateCodes.put("Amap\u00e1", "AP");
        stateCodes.put("Amazonas", "AM");
        stateCodes.put("Bahia", "BA");
        stateCodes.put("Cear\u00e1", "CE");
        stateCodes.put("Distrito Federal", "DF");
        stateCodes.put("Esp\u00edrito Santo", "ES");
        stateCodes.put("Goi\u00e1s", "GO");
        stateCodes.put("Maranh\u00e3o", "MA");
        stateCodes.put("Mato Grosso", "MT");
        stateCodes.put("Mato Grosso do Sul", "MS");
        stateCodes.put("Minas Gerais", "MG");
        stateCodes.put("Par\u00e1", "PA");
        stateCodes.put("Para\u00edba", "PB");
        stateCodes.put("Paran\u00e1", "PR");
        stateCodes.put("Pernambuco", "PE");
        stateCodes.put("Piau\u00ed", "PI");
        stateCodes.put("Rio de Janeiro", "RJ");
        stateCodes.put("Rio Grande do Norte", "RN");
        stateCodes.put("Rio Grande do Sul", "RS");
        stateCodes.put("Rond\u00f4nia", "RO");
        stateCodes.put("Roraima", "RR");
        stateCodes.put("Santa Catarina", "SC");
        stateCodes.put("S\u00e3o Paulo", "SP");
        stateCodes.put("Sergipe", "SE");
        stateCodes.put("Tocantins", "TO");

        // Phone mode prefills the form from the stored trial user, with the phone taken from the
        // arguments.
        if (EllarenApplication.isPhoneRegistration) {
            phoneEditText.setText(phoneNumber);
            User user = TrialRepository.loadTrial(getActivity(), true);

            nameEditText.setText(user.getName());
            rgEditText.setText(user.getRg());
            cpfEditText.setText(user.getCpf());
            cepEditText.setText(user.getCep());
            cityEditText.setText(user.getCity());
            streetEditText.setText(user.getStreet());
            numberEditText.setText(String.valueOf(user.getStreetNumber()));
            neighborhoodEditText.setText(user.getDistrict());
            complementEditText.setText(user.getComplement());

            String state = user.getState();
            if (!Utils.validateStringEmpty(state)) {
                // Finds the index of the stored code in insertion order. For example, "AC" gives
                // 1, because the empty entry is 0.
                int position = 0;
                for (String uf : stateCodes.values()) {
                    if (uf.equals(state)) {
                        break;
                    }
                    position++;
                }
                // The code is stored directly, so it is submitted even if the state layout stays
                // hidden and is never validated.
                selectedStateCode = state;
                stateSpinner.setSelection(position);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In phone mode the keyboard is hidden. Otherwise the form collapses, with the activity
        // null-checked first.
        if (isVisibleToUser) {
            if (EllarenApplication.isPhoneRegistration) {
                ((BaseActivity2) getActivity()).hideKeyboard();
            } else {
                AuthActivity activity = (AuthActivity) getActivity();
                if (activity != null)
                    activity.collapseForm();
            }
        }
    }

}
