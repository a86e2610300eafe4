/*
 * Hosts the login and account-creation form. After layout, the tabbed form is shown at once in
 * restricted or locked mode. Otherwise a SessionChecker runs first and the form appears only when
 * the session is reported unauthorized, empty or in error. Public methods such as startLogin,
 * startCreateAccount, startForgotPassword and sendPasswordRecovery log a tap, show loading and
 * start a background task with this activity as the callback. Results come back through onSuccess,
 * onFailure, onError and onComplete. A single Spring drives keyboard handling: updateKeyboardState
 * pushes it to 1 to slide the header and pager up by keyboardOffset, and collapseForm returns it
 * to 0.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.dialog.RecoveryEmailDialog;
import app.fragment.LoginFragment;
import app.fragment.RegisterControllerFragment;
import app.styles.ConfigAdapterHelper;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LoadCallback;
import com.ellaren.domain.interactors.LoginCallback;
import com.ellaren.domain.interactors.LoginInteractor;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.SessionChecker;
import com.ellaren.domain.interactors.SessionListener;
import com.ellaren.domain.interactors.SignInTask;
import com.ellaren.domain.interactors.StringFetchTask;
import com.ellaren.domain.interactors.UserCallback;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.ui.view.slapBar.layout.SingleSlapBar;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.WhiteLabelUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import slide.SlapBar;
import slide.SlideListener;

/**
 * Classe da Activity do Formulário de Login/Criar conta
 *
 */
public class AuthActivity extends BaseActivity2 implements LoginCallback, UserCallback, LoadCallback{

    /**
     * Static, so it reflects whichever AuthActivity instance last ran onStart or onStop; it is
     * true between those two calls.
     */
    public static boolean isVisible;
    /**
     * Chooses the initial tab in setupPager: true keeps the login tab and false jumps to index 1.
     * It is overwritten from the IsLogin extra in onCreate.
     */
    private boolean isLogin =true;



    private ImageView backgroundView;
    private FrameLayout imageContainer;
    private Spring spring;
    private boolean keyboardShown = false;
    /**
     * Distance in pixels the header and pager slide up when the spring reaches 1. It stays 0 until
     * the runnable posted by adjustKeyboardOffset sets it, and it keeps its previous value for
     * container heights from 800 to 1000.
     */
    private int keyboardOffset;
    private SmartTabLayout tabLayout;
    private Toolbar toolbar;
    private MaterialProgressBar progressWheel;
    /**
     * Guards startCreateAccount against repeated submissions; it is set there and cleared in
     * onSuccess and onFailure.
     */
    private boolean sending;
    private int loginType;
    /**
     * Taken from the IsBundle extra and forwarded to the base activity after a successful login.
     * It stays null when the intent has no IsLogin extra.
     */
    private Bundle extraBundle;
    /**
     * Kept from the last startLogin call so the retry dialog in onFailure can resend the same
     * credentials.
     */
    private String email;
    private String password;
    /**
     * Selects which request the connection-error retry in onFailure replays: 0 for login with
     * email and password, 1 for account creation with params.
     */
    public int authMode;
    private HashMap<String, Object> params;
    private ViewPager viewPager;
    private SlapBar slapBar;
    private RegisterControllerFragment registerFragment =null;
    private AnalyticsTracker tracker;


    /**
     * Listener usado para a alteração e efeito das animações da barra flutuante
     * @see SlapBar
     */
    private SlideListener slapBarListener = new SlideListener() {
        @Override public void onOpened() {}
        @Override public void onStart() {}
        @Override
        public void onProgress(float previewProgress) {
        }

        @Override public void onClosed() {}
    };

    /**
     * Listener usado para detectar o toque no ViewPager e recolher o formulário
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){

        // Collapses the form on any touch. Returning false lets the ViewPager still handle the
        // event, so swipes keep working.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
                collapseForm();
            return false;
        }
    };

    // Repassa a página selecionada ao fragmento de cadastro.
    public void selectPage(int page){
        ensureRegisterFragment();
        registerFragment.selectPage(page);
    }

    /**
     * Listener utilizado para atrelar ao efeito de animação da
     * view
     * @see SimpleSpringListener
     */
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring s) {
            super.onSpringUpdate(s);
            // Maps the spring's 0..1 value onto 0..keyboardOffset. For example, 0.5 with an offset
            // of 304 gives 152, which moves both views 152 px up, and a value of 0 puts them back
            // in place.
            float value = (float) SpringUtil.mapValueFromRangeToRange(s.getCurrentValue(), 0, 1, 0, keyboardOffset);
            ViewCompat.setTranslationY(imageContainer, -value);
            ViewCompat.setTranslationY(viewPager, -value);
        }
    };

    /**
     * Listener usado como callback do click na imagem principal, toolbar
     * e abas, para recolhimento do formulário
     * @see View.OnClickListener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            collapseForm();
        }
    };

    /**
     * Adiciona no background a imagem do whitelabel.
     * Se não houver cor definida, aplica a cor padrão
     */
    private void loadBackground(){
        // Both stay null when no profile is stored, so the default color and drawable below are
        // used.
        String imageUrl = null;
        Object colorPrimary = null;
        Whitelabel w = ProfileRepository.getProfile(this);
        if(w!=null){
            imageUrl =  w.getMobileLoginTop();
            String primaryColor = w.getMobileColorPrimary();
            // The literal text "null" counts as no color, so the resource color below applies.
            if(!primaryColor.equals("null"))
                colorPrimary = primaryColor;
        }
        if (colorPrimary == null)
            colorPrimary = getResources().getColor(R.color.company_bg_register);
        // colorPrimary holds either the profile's color string or a resource color int, which is
        // why it is typed as Object.
        WhiteLabelUtils.loadImageWithBackground(imageUrl,
                ConfigAdapterHelper.getImageLoader(this), backgroundView, colorPrimary, R.drawable.bg_register);
    }

    /* (non-Javadoc)
     * @see LoginCallback#onSuccess(User)
     */
    @Override
    public void onSuccess(final User user) {
        // The greeting toast and SessionChecker run only for a non-null user. In both cases the
        // loading dialog is still dismissed, sending is cleared and the base activity is opened.
        if(user !=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AuthActivity.this, AuthActivity.this.getString(R.string.hello_user, new Object[]{user.getName()}), Toast.LENGTH_SHORT).show();
                }
            });

            new SessionChecker(this, null);
        }
        dismissLoadingDialog();
        this.sending = false;
        // finish removes this screen, so the back stack no longer holds the login form.
        openBaseActivityWithExtras(this.extraBundle);
        finish();
    }


    /**
     * Obtém o fragmento de cadastro a partir do ViewPager
     */
    private void ensureRegisterFragment() {
        if (registerFragment == null) {
            // Looks the fragment up by the pager's view id. The result is cached in the field, so
            // later calls reuse it.
            registerFragment = (RegisterControllerFragment) getSupportFragmentManager().findFragmentById(R.id.view_pager);
        }
    }

    /**
     * Monta as abas do formulário; a aba de cadastro só aparece quando permitida
     * @see LoginFragment
     */
    private FragmentPagerItems.Creator buildPages() {
        Whitelabel whitelabelProfile = ProfileRepository.getProfile(this);
        boolean disableCreateAccount = false;
        // Restricted mode, locked mode or a profile that disables anonymous signup each turn the
        // register tab off.
        if ((EllarenApplication.restrictedMode || EllarenApplication.lockedMode) || (whitelabelProfile != null && whitelabelProfile.isDisableAnomSignup())) {
            disableCreateAccount = true;
        }
        if (!disableCreateAccount) {
            // When nothing disables it, the register tab also needs isRegisterEnabled. For
            // example, normal mode with registration enabled gives two tabs, while locked mode
            // gives only the login page.
            if (ProfileRepository.isRegisterEnabled(this)) {
                return FragmentPagerItems.with(this).add(R.string.login, LoginFragment.class).add(R.string.register, RegisterControllerFragment.class);
            }
        }
        // Fallback of a single LoginFragment page with an empty title.
        return FragmentPagerItems.with(this).add("", LoginFragment.class);
    }

    /**
     * Calcula keyboardOffset a partir da altura do container da imagem.
     */
    private void adjustKeyboardOffset() {
        // Posted so that the heights are read after the views have been laid out.
        imageContainer.post(new Runnable() {
            @Override
            public void run() {
                // Example with a 48 px tab strip: a 400 px container gives 400 - 96 = 304, a 1200
                // px container gives 1200 - 144 = 1056, and a 900 px container leaves
                // keyboardOffset unchanged.
                if (imageContainer.getHeight() < 500) {
                    keyboardOffset = imageContainer.getHeight() - (tabLayout.getHeight() * 2);
                } else if(!(imageContainer.getHeight() >= 800 && imageContainer.getHeight() <= 1000)){
                    keyboardOffset = imageContainer.getHeight() - (tabLayout.getHeight() * 3);
                }
            }
        });
    }

    /**
     * Apresenta o formulário de login/criar conta na tela
     */
    private void showPages() {
        // Reached only through showPagesOnUi, which runs it on the UI thread.
        viewPager.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        setupPager();
    }

    private void setupPager() {


        // A new adapter is built on each call, so the page set follows the current profile and
        // mode flags.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), buildPages().create());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Index 1 is the register page when buildPages added it.
        if (!isLogin) {
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Repassa os dados do formulário ao fragmento de cadastro
     * @param userForm mapa com dados do usuário
     * @param shouldCleanUp flag repassada ao fragmento
     * @see RegisterControllerFragment
     */
    public void showLoginForm(HashMap<String, Object> userForm, boolean shouldCleanUp) {
        ensureRegisterFragment();
        registerFragment.setFormData(userForm, shouldCleanUp);
    }

    /**
     * Repassa os campos do formulário de cadastro ao fragmento de cadastro
     * @param accountForm campos do formulário
     * @param shouldCleanUp flag repassada ao fragmento
     * @see RegisterControllerFragment
     */
    public void showRegisterForm(HashMap<String, Object> accountForm, boolean shouldCleanUp) {
        ensureRegisterFragment();
        registerFragment.applyFormData(accountForm, shouldCleanUp);
    }

    /**
     * Mostra a barra flutuante de aviso
     */
    public void showErrorSnack(int msg) {
        // Used both for recovery errors and for the recovery success message.
        showSlapBar(msg, R.color.mine_shaft, R.color.white, 4000);
    }

    /**
     * Cria a representação visual da barra
     *
     * @param messageRes    id da string (messageRes a ser mostrado)
     * @param backgroundRes id da cor (backgroundRes)
     * @param textRes       id da cor (mensagem)
     * @param duration      duração da pop up (em milissegundos)
     */
    public void showSlapBar(int messageRes, int backgroundRes, int textRes, final int duration) {
        // Each call builds a new bar and replaces the previous reference held in slapBar.
        this.slapBar = new SingleSlapBar(this).findTextView()
                .setBarColor(getResources().getColor(backgroundRes))
                .setBarText(getResources().getString(messageRes))
                .setBarGravity(3)
                .setBarPadding(16, 16, 16, 16)
                .setBarTextColor(textRes)
                .setCloseOffset(30.0d)
                .setOpenOffset(10.0d)
                .setListener(this.slapBarListener)
                .setup();
        // Showing is posted so the bar is set up first, and it is skipped if the activity is
        // already finishing.
        this.slapBar.post(new Runnable() {
            @Override
            public void run() {
                if (!AuthActivity.this.isFinishing()) {
                    AuthActivity.this.slapBar.show(duration);
                }
            }
        });
    }

    /**
     * Recolhe o painel onde fica o login/cadastro e atualiza a hierarquia de views
     */
    public void collapseForm() {
        // Clearing keyboardShown makes the next back press leave the screen instead of collapsing
        // again.
        this.keyboardShown = false;
        hideKeyboard();
        // A target of 0 makes springListener slide the header and pager back to their original
        // position.
        getSpring().setEndValue(0.0d);
        // Restores the container that updateKeyboardState(true) may have hidden.
        if (this.imageContainer.getVisibility() == View.GONE) {
            this.imageContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Object error) {
        // Nothing is shown once the activity is no longer active.
        if(!isActive()){return;}
        sending = false;

        dismissLoadingDialog();
        // Starts as the generic error title, and any code not matched below keeps it.
        String messageRes = getResources().getString(R.string.error_title);
        String errorMessage = Utils.getMessageString(error);
        // The error text is compared against the text of ResponseCode values, and the first
        // matching branch picks the message.
        if (Utils.isUnauthorized(errorMessage)) {
            messageRes = getString(R.string.user_disabled);
        } else if (errorMessage.equals(ResponseCode.USER_NOT_FOUND.toString()) || errorMessage.equals(ResponseCode.USER_NOT_FOUND2.toString())) {
            messageRes = getResources().getString(R.string.no_user_email);
        } else if (errorMessage.equals(ResponseCode.PASSWORD_ERROR_WRONG_PASS.toString())) {
            messageRes = getResources().getString(R.string.password_invalid);
        } else if (errorMessage.equals(ResponseCode.SERVER_ERROR_CONNECTION.toString()) || errorMessage.equals(ResponseCode.NOTHING_INTERNET.toString())) {
            // A connection failure offers a retry instead of an error dialog. Confirming replays
            // the last request chosen by authMode, using the stored email and password or params.
            showQuestionDialog(getResources().getString(R.string.connection_error_simple) + "\n" + getResources().getString(R.string.want_try_again), new BaseActivity2.DismissListener() {
                @Override
                public void onConfirm() {
                    switch (authMode) {
                        case 0: startLogin(email, password);
                            break;
                        case 1: startCreateAccount(params);
                            break;
                        default:break;
                    }
                }
            });
            // Trial renewal and the early return apply only to this branch, so showErrorDialog is
            // skipped.
            TrialRepository.renewTrial(this);
            return;
        } else if (errorMessage.equals(ResponseCode.EMAIL_BEING_USED.toString())) {
            messageRes = getResources().getString(R.string.email_used);
        } else if (errorMessage.equals(ResponseCode.USER_NOT_HAS_ACCESS_MOBILE.toString())) {
            messageRes = getString(R.string.user_not_have_access);
        } else if (errorMessage.equals(ResponseCode.GENERIC_PASSWORD_REQUIREMENTS.toString())) {
            String requirements = getString(R.string.password_required_parameters);
            Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, DialogHelper.getDialogTheme())
                    .setMessage(requirements).setPositiveButton(R.string.ok, null).create();
            // The requirements dialog is shown only while the activity is still active. Either way
            // the method returns without the generic dialog.
            if (!isActive()) {
                return;
            }
            dialog.show();
            return;
        } else if (errorMessage.equals(ResponseCode.RETURN_MESSAGE_LOGIN_FAILED.toString())) {
            messageRes = getResources().getString(R.string.wrong_user_or_password);
        }

        showErrorDialog(messageRes);

    }

    @Override
    public void onError(Object error) {

        // On a password recovery failure, not-found codes get a specific message and every other
        // error gets the generic recovery error. The message is shown in the slap bar rather than
        // in a dialog.
        String errorMessage = Utils.getMessageString(error);

        int messageRes;
        if (errorMessage.equals(ResponseCode.USER_NOT_FOUND.toString()) || errorMessage.equals(ResponseCode.USER_NOT_FOUND2.toString())) {
            messageRes = R.string.no_user_email;
        } else {
            messageRes = R.string.error_recover;
        }
        showErrorSnack(messageRes);
        dismissLoadingDialog();
    }

    @Override
    public void onComplete() {
        // Success of the recovery request reuses the same bar used for recovery errors.
        showErrorSnack(R.string.password_recover_success);
        dismissLoadingDialog();
    }
    // Método apenas para Logar com o e-mail e senha passados como parâmetro
    public void startLogin(String email, String password) {
        tracker.logTap("login_sign_tap");
        // authMode and the credentials are stored before the request so the retry dialog in
        // onFailure can resend them.
        this.authMode = 0;
        this.email = email;
        this.password = password;
        showLoading();
        new LoginInteractor(this, this).login(email, password);

    }

    // Abre o diálogo de recuperação de senha
    public void startForgotPassword() {
        tracker.logTap("login_forgot_tap");
        new RecoveryEmailDialog().show(getSupportFragmentManager(), RecoveryEmailDialog.class.getName());

    }

    public Spring getSpring() {
        // Created lazily with double-checked locking on Spring.class. Bounciness 0 and speed 20
        // configure the slide used by springListener.
        if (this.spring == null) {
            synchronized (Spring.class) {
                if (this.spring == null) {
                    this.spring = SpringSystem.create().createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0d, 20.0d));
                }
            }
        }
        return this.spring;
    }

    public void onInputFocusChanged() {
        // Input focus always takes the false path: the spring moves to 1 and soft input mode is
        // set to 48.
        updateKeyboardState(false);
    }

    /**
     * Usado para atualizar o estado do teclado
     * @param shouldAnimate false - anima o recolhimento da imagem; true - oculta a imagem quando há deslocamento calculado
     */
    public void updateKeyboardState(boolean shouldAnimate) {
        // With true and a non-zero offset, the image container is hidden; with true and an offset
        // of 0, nothing is hidden. Both of those paths end with soft input mode 16, while false
        // returns early after mode 48. keyboardShown becomes true on every path.
        if (shouldAnimate && this.keyboardOffset != 0) {
            this.keyboardShown = true;
            imageContainer.setVisibility(View.GONE);
        } else {
            this.keyboardShown = true;
            if (!shouldAnimate) {
                getWindow().setSoftInputMode(48);
                getSpring().setEndValue(1.0d);
                return;
            }
        }
        getWindow().setSoftInputMode(16);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal in onDetachedFromWindow, so the listener is registered only while
        // the window is attached.
        getSpring().addListener(this.springListener);
    }

    @Override
    public void onBackPressed() {
        // While keyboardShown is set, a back press only collapses the form; the next one cancels
        // and closes.
        if (this.keyboardShown) {
            collapseForm();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Lê os extras da Intent e inicializa as views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        Intent intent = getIntent();
        tracker = new AnalyticsTracker(this);
        // The three extras are read only when IsLogin is present. Each is removed after reading,
        // so later reads of this intent no longer see it.
        if (intent.hasExtra("IsLogin")) {
            this.isLogin = intent.getBooleanExtra("IsLogin", true);
            intent.removeExtra("IsLogin");
            this.loginType = intent.getIntExtra("type", 0);
            intent.removeExtra("type");
            // Stays null without this extra, and onSuccess passes it on as it is.
            this.extraBundle = intent.getBundleExtra("IsBundle");
            intent.removeExtra("IsBundle");

        }

        this.imageContainer = (FrameLayout) findViewById(R.id.image_container);
        this.tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.backgroundView = (ImageView) findViewById(R.id.background);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.progressWheel = (MaterialProgressBar) findViewById(R.id.progress_wheel);
        this.sending = false;
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));


        // Listeners
        this.toolbar.setOnClickListener(this.clickListener);
        this.imageContainer.setOnClickListener(this.clickListener);
        this.backgroundView.setOnClickListener(this.clickListener);
        this.tabLayout.setOnClickListener(this.clickListener);
        tracker.logAccess("login_access");
    }


    @Override
    public void onDetachedFromWindow() {
        getSpring().removeListener(this.springListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item id 16908332 goes through onBackPressed, so it follows the same
        // collapse-or-close rule; other items fall through to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        WhiteLabelUtils.setupToolbarNavigation(this, this.toolbar, false);

        // setupUI walks the content root and attaches touchListener to every ViewPager in it.
        View layout = getWindow().getDecorView().findViewById(android.R.id.content);


        setupUI(layout);
        // Runs before the pages exist; it reads only the heights of the image container and the
        // tab strip.
        adjustKeyboardOffset();
        initUpdateChecker();

        // Restricted or locked mode shows the form immediately. Otherwise the form appears only
        // when the session check reports unauthorized, an error or no session.
        if ((EllarenApplication.restrictedMode || EllarenApplication.lockedMode)) {
            showPagesOnUi();
        }else{
            new SessionChecker(this, new SessionListener() {
                @Override
                public void onUnauthorized() {
                    showPagesOnUi();

                }
                @Override
                public void onError(Object message) {
                            showPagesOnUi();
                }

                @Override
                public void onEmpty() {
                            showPagesOnUi();
                }
            });
        }


    }

    public void showPagesOnUi() {
        // Returns early when inactive; otherwise showPages and loadBackground run back to back on
        // the UI thread.
        if (!isActive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPages();
                loadBackground();
            }
        });
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, and cleared in onStop before super.onStop.
        isVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isVisible = false;
        super.onStop();
    }

    public void setupUI(final View view) {
        // A ViewPager gets the touch listener and, being a ViewGroup, still has its children
        // walked below.
        if(view instanceof ViewPager){
            ((ViewPager)view).setOnTouchListener(touchListener);
        }
        if(view instanceof ViewGroup){
            ViewGroup vp= (ViewGroup)view;
            int i = vp.getChildCount();
            // Recursion depth follows the depth of the view tree; leaf views are visited but left
            // unchanged.
            for(int index=0; index<i; index++){
                View child = vp.getChildAt(index);
                setupUI(child);
            }
        }
    }

    public void startCreateAccount(HashMap<String, Object> params) {

        // Ignores repeated submissions until onSuccess or onFailure clears sending.
        if ((this.sending)) { return; }
        tracker.logTap("createAcc_create_sent");
        // Set before the task starts; onSuccess and onFailure clear it.
        this.sending = true;
        showLoading();
        this.authMode = 1;
        // Stored together with authMode 1 so the retry dialog in onFailure can resend the same
        // form.
        this.params = params;
        // The form map is wrapped in a one-element array as the task's argument.
        new SignInTask(this, this).execute(new HashMap[]{params});
    }

    public boolean isUserLoggedIn() {
        com.ellaren.domain.model.Whitelabel p = ProfileRepository.getProfile(this);
        // True only for a stored profile whose isExists reports true; a missing profile counts as
        // not logged in.
        if (p != null && p.isExists()) {
            return true;
        }
        return false;
    }

    public void sendPasswordRecovery(String email) {

        // A null email is ignored entirely, with no log, no loading dialog and no task.
        if (email != null) { tracker.logTap("login_forgot_sent"); showLoading(); new StringFetchTask(this, this).execute(new String[]{email}); }
    }


}
