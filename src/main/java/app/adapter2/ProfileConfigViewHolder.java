/*
 * Serves a settings list whose rows are ConfigItem, ConfigUser or ConfigHeader objects. bind hides
 * all three sections and then shows the one matching the item's type: an icon and label that can
 * open a password change, an editable profile form, or a title. While a user is bound, each text
 * change in the name, email or phone field reruns validateAndSubmit. That method compares the
 * inputs with the stored User and tells the FormListener whether the form changed and whether it
 * is valid. The model field is the state shared between bind and the watcher.
 */
package app.adapter2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.FormListener;
import mask.PhoneTextWatcher;
import app.styles.ImageLoader;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ConfigHeader;
import com.ellaren.domain.model.ConfigItem;
import com.ellaren.domain.model.ConfigUser;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class ProfileConfigViewHolder extends RecyclerView.ViewHolder {

    /**
     * The user from the last ConfigUser bind; validateAndSubmit compares against it and does
     * nothing while it is null.
     */
    private User model;
    private EditText nameInput;
    private EditText emailInput;
    private EditText usernameInput;
    private EditText phoneInput;
    private RelativeLayout relativeConfig;
    private ImageView userImage;
    private TextView editButton;
    private FormListener callback;
    private ImageLoader imageLoader;
    private View rootView;
    private FrameLayout frameConfig;
    private TextView nameConfigText;
    private ImageView iconConfig;
    private TextView titleHeader;
    /**
     * Kept so the next ConfigUser bind can detach the old formatter before it builds a new one;
     * without this each bind would add one more watcher to the same field.
     */
    private PhoneTextWatcher phoneTextWatcher;

    /**
     * A single instance is added to the name, email and phone fields, so bind can detach it from
     * all three with the same reference.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            validateAndSubmit();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Compares the form with the bound user. No change calls onFormUnchanged; any change calls
     * onFormChanged with a validity flag. An empty phone or email counts as valid.
     */
    private void validateAndSubmit() {
        if (model != null) {
            String originalName = model.getName();
            String originalEmail = model.getEmail();
            String originalUsername = model.getNickname();
            String originalPhone = model.getPhone();

            String name = nameInput.getText().toString();
            // When model.isFromFacebook() is true the email field is hidden, so the stored email
            // is used and the email never counts as changed.
            String email = model.isFromFacebook() ? originalEmail : emailInput.getText().toString();
            String username = usernameInput.getText().toString();
            // Only the getOnlyNumbers form of the phone is compared with the stored phone; the
            // validity checks below use the raw field text.
            String phone = Utils.getOnlyNumbers(phoneInput.getText().toString());

            // Errors are cleared first so a field corrected since the last check loses its
            // message; the checks below set an error again only for non-empty text that fails.
            phoneInput.setError(null);
            emailInput.setError(null);

            // A phone that reduces to the single string 0 is compared as an empty phone.
            if (phone.equals("0")) {
                phone = "";
            }

            boolean phoneIsValid, emailIsValid;
            if (phoneInput != null && !Utils.validateStringEmpty(phoneInput.getText().toString())) {
                phoneIsValid = Utils.isValidPhone(phoneInput.getText().toString());
                phoneInput.setError(!phoneIsValid ? rootView.getResources().getString(R.string.phone_error) : null);
            } else
                phoneIsValid = true;

            if (emailInput != null && !Utils.validateStringEmpty(emailInput.getText().toString())) {
                emailIsValid = Utils.isEmailValid(emailInput.getText().toString());
                emailInput.setError(!emailIsValid ? rootView.getResources().getString(R.string.email_error) : null);
            } else
                emailIsValid = true;

            if (callback != null) {
                // The form is unchanged only when all four values equal the stored ones exactly.
                // Any difference reports the current values with one flag that is true only when
                // both phone and email pass.
                if (originalName.equals(name) && originalEmail.equals(email) && originalUsername.equals(username) && originalPhone.equals(phone))
                    callback.onFormUnchanged();
                else
                    callback.onFormChanged(name, email, username, phone, emailIsValid && phoneIsValid);
            }
        }
    }

    private static FormListener getCallback(ProfileConfigViewHolder holder) {
        return holder.callback;
    }

    public ProfileConfigViewHolder(View v, ImageLoader imageLoader, FormListener callback) {
        super(v);
        rootView = v;
        this.callback = callback;
        this.imageLoader = imageLoader;
        relativeConfig = (RelativeLayout) v.findViewById(R.id.relative_config_user);
        nameInput = (EditText) v.findViewById(R.id.name);
        emailInput = (EditText) v.findViewById(R.id.email);
        usernameInput = (EditText) v.findViewById(R.id.username);
        userImage = (ImageView) v.findViewById(R.id.user_image);
        editButton = (TextView) v.findViewById(R.id.edit);
        phoneInput = (EditText) v.findViewById(R.id.phone);
        frameConfig = (FrameLayout) v.findViewById(R.id.frame_config);
        nameConfigText = (TextView) v.findViewById(R.id.name_config);
        iconConfig = (ImageView) v.findViewById(R.id.icon_config);
        titleHeader = (TextView) v.findViewById(R.id.title_header);
    }

    /**
     * The item is dispatched by instanceof, so an object of any other type leaves every section
     * hidden.
     */
    public void bind(Object item) {
        relativeConfig.setVisibility(View.GONE);
        frameConfig.setVisibility(View.GONE);
        titleHeader.setVisibility(View.GONE);

        if (item instanceof ConfigItem) {
            ConfigItem configItem = (ConfigItem) item;
            iconConfig.setBackgroundResource(configItem.getValue());
            nameConfigText.setText(configItem.getText());

            // The change-password listener is added only for enabled items when a callback exists.
            if (configItem.isEnabled() && callback != null)
                nameConfigText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCallback(ProfileConfigViewHolder.this).onChangePasswordClicked();
                    }
                });
            // The frame is shown whether or not the item is enabled; only the click listener
            // depends on isEnabled().
            frameConfig.setVisibility(View.VISIBLE);

        } else if (item instanceof ConfigUser) {
            model = ((ConfigUser) item).getUser();
            // A ConfigUser without a user returns with every section hidden; model is already
            // null, so later watcher calls do nothing.
            if (model == null)
                return;
            // Both watchers are detached before the fields are filled, so the setText calls below
            // do not run validateAndSubmit on the loaded values.
            nameInput.removeTextChangedListener(textWatcher);
            emailInput.removeTextChangedListener(textWatcher);
            phoneInput.removeTextChangedListener(textWatcher);
            if (phoneTextWatcher != null)
                phoneInput.removeTextChangedListener(phoneTextWatcher);
            nameInput.setText(model.getName().trim());
            nameInput.setSelection(nameInput.length());
            if (!model.isFromFacebook())
                emailInput.setText(model.getEmail().trim());
            else
                emailInput.setVisibility(View.GONE);

            // A new formatter is built on each ConfigUser bind with the mask pattern and an empty
            // format callback. It also becomes the phone field's focus listener. It is attached
            // before setText, so it sees the stored phone being set, while textWatcher is added
            // only afterwards.
            phoneTextWatcher = new PhoneTextWatcher("([00]) [0] [0000]-[0000]", phoneInput, new PhoneTextWatcher.PhoneFormatListener() {
                            @Override
                            public void onPhoneFormatted(boolean valid, String countryCode, String number) {
                            }
                        });
            phoneInput.addTextChangedListener(phoneTextWatcher);
            phoneInput.setOnFocusChangeListener(phoneTextWatcher);
            phoneInput.setHint("(11) 9 1234-5678");
            phoneInput.setText(model.getPhone());

            WhiteLabelUtils.loadImageWithPlaceholders(imageLoader, model.getImage(), userImage, 20, R.drawable.circle_button_shape, R.drawable.placeholder_no_user, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            // Added after all fields are filled, so only later edits start validation.
            nameInput.addTextChangedListener(textWatcher);
            emailInput.addTextChangedListener(textWatcher);
            phoneInput.addTextChangedListener(textWatcher);

            usernameInput.setVisibility(View.GONE);
            relativeConfig.setVisibility(View.VISIBLE);

        } else if (item instanceof ConfigHeader) {
            String title = ((ConfigHeader) item).getTitle();
            if (title == null)
                return;
            titleHeader.setText(title);
            titleHeader.setVisibility(View.VISIBLE);
        }
    }

}
