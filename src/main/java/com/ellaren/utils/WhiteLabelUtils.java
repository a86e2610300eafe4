/*
 * Static helpers that style views with the white-label profile's primary mobile color, load images
 * through ImageLoader or Glide, manage launcher shortcuts, and set up toolbars, dialogs and date
 * pickers. The color helpers go through getToolbarColor, getContrastToolbarColor or
 * getAccentColor. These read the profile from ProfileRepository and fall back to the
 * company_toolbar_2 resource when Utils.hasWhiteLabelColor rejects it. Shortcut creation runs
 * through addShortcutWithRank, which trims labels and turns bitmap icons into circles with
 * toCircleBitmap. Only the screen-size getters use instance state, and the Context constructor
 * fills it.
 */
package com.ellaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.BitmapCallback;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import app.contract.DateContract;
import com.ellaren.ui.activity.ChangeStatusNotificationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.styles.ImageLoader;
import app.styles.ImageRequest;

import picker.DatePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class WhiteLabelUtils {

    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Set only by the Context constructor; the no-argument constructor leaves both fields null.
     */
    private Resources resources;
    private Display display;


    public WhiteLabelUtils(){  }

    public WhiteLabelUtils(@NonNull Context context){
        resources = context.getResources();
        // Takes the default display of the window service once, so later size calls report that
        // display.
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Height in pixels of the display captured at construction; it needs the Context constructor,
     * because display is otherwise null.
     */
    public int getScreenHeight() {
        return display.getHeight();
    }

    public int getScreenWidth() {
        return display.getWidth();
    }

    /**
     * Fetches url into the disk cache only, skipping the memory cache, so a later load can be
     * served from disk. A null loader or a URL flagged by Utils.validateStringEmpty returns
     * without starting anything.
     */
    public static void preloadFile(@Nullable ImageLoader imageLoader, String url){
       if(imageLoader == null || Utils.validateStringEmpty(url))
           return;
       imageLoader.asFile().diskOnly().skipMemory().load(url).listener(new RequestListener<File>() {
           @Override
           public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
               // Returning false from both callbacks lets Glide's normal handling go on; the
               // listener only observes.
               return false;
           }

           @Override
           public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
               return false;
           }
       }).preload();
    }

    /**
     * A null view gives false; any ASCII space anywhere counts, so "a b" gives true, while tabs do
     * not.
     */
    public static boolean containsSpace(@Nullable EditText editText){
        return editText!= null && editText.getText().toString().contains(" ");
    }

    /**
     * A null view counts as empty. Whitespace-only text such as " " has length 1, so it is not
     * empty.
     */
    public static boolean isEmptyText(@Nullable EditText editText){
        return editText == null || editText.getText().length() <= 0;
    }

    /**
     * Text stays black unless the profile has a color that Utils.isDarkColor reports as dark.
     * Without a profile color the button's shape is left untouched.
     */
    public static void styleWhiteLabelButton(Button button, float roundCorner, @Nullable Whitelabel whiteLabel) {
        boolean isDarkColor = false;
        if(Utils.hasWhiteLabelColor(whiteLabel)){
            String hexColorPrimary = whiteLabel.getMobileColorPrimary();
            int color = Utils.parserColor(hexColorPrimary);
            isDarkColor = Utils.isDarkColor(color);
            Utils.setShapeRoundedButton(button, roundCorner, color);
        }
        button.setTextColor(isDarkColor ? Color.WHITE : Color.BLACK);
    }

    /**
     * The same color getAccentColor yields: the toolbar color, or black when that color is not
     * reported dark.
     */
    public static void tintImageWithToolbarColor(Activity activity, ImageView image){
        int primaryColor = getToolbarColor(activity);
        if(!Utils.isDarkColor(primaryColor))
            primaryColor = Color.BLACK;
        setImageTint(image, primaryColor);
    }

    public static void setImageTint(ImageView imageView, int color){
        imageView.setColorFilter(color);
    }

    /**
     * The color comes from getToolbarColor, so it follows the stored profile, and is then passed
     * through Utils.toneDownColor. Any exception is swallowed and the status bar keeps its color.
     */
    public static void applyStatusBarColor(Activity activity, @Nullable Whitelabel whitelabel){
        if(activity == null)
            return;
        try {
            if(Utils.activityIsActive(activity)){
                Window window = activity.getWindow();
                if(window == null)
                    return;
                int color = getToolbarColor(activity);
                color = Utils.toneDownColor(color);
                window.setStatusBarColor(color);
            }
        }
        catch (Exception e){ }
    }

    /**
     * Resource id 0 is never a valid resource, so it is treated as "no text" and the view keeps
     * its current text.
     */
    public static void setTextIfNotZero(TextView textView, int resourceString){
        if(textView == null  || resourceString == 0)
            return;
        textView.setText(resourceString);
    }

    /**
     * Null or "" leaves the view's previous text in place.
     */
    public static void setTextIfNotEmpty(TextView textView, String text){
        if(textView == null || text == null || text.isEmpty())
            return;
        textView.setText(text);
    }

    /**
     * Safe to call from any thread. runOnUiThread runs the work at once on the UI thread or queues
     * it, and ErrorMessageRunnable then posts again onto the layout itself. An inactive activity
     * drops the error.
     */
    public static void setErrorOnUi(Activity activity, TextInputLayout input, int message){
        if(!Utils.activityIsActive(activity))
            return;
        activity.runOnUiThread(new ErrorMessageRunnable(input, activity, message));
    }

    /**
     * With a profile color, text takes that color only when it is reported dark, and black
     * otherwise. Without one it is black. Views that are not TextViews, EditText included, are
     * left unchanged.
     */
    public static void applyWhiteLabelTextColor(View view, @Nullable Whitelabel whiteLabel){
        int color = Color.parseColor("#000000");
        if(Utils.hasWhiteLabelColor(whiteLabel)){
            String hexColorText = whiteLabel.getMobileColorPrimary();
            color  = Utils.parserColor(hexColorText);
            boolean isDarkColor = Utils.isDarkColor(color);
            if(view instanceof EditText){
                EditText editText = (EditText) view;
                if(isDarkColor) editText.setTextColor(color);
                else editText.setTextColor(Color.BLACK);

            }
            else if(view instanceof TextView){
                TextView textView = (TextView) view;
                if(isDarkColor) textView.setTextColor(color);
                else textView.setTextColor(Color.BLACK);
            }
        }
        else{
            if(view instanceof EditText){
                EditText editText = (EditText) view;
                editText.setTextColor(color);

            }
            else if(view instanceof TextView){
                TextView textView = (TextView) view;
                textView.setTextColor(color);
            }
        }
    }

    // Sets the private focused label color of the layout through reflection and refreshes the label
    public static void setFocusedHintColor(TextInputLayout textInputLayout, @ColorInt int color) {
        try {
            final Class<?> clazz = textInputLayout.getClass();
            // getDeclaredField only finds fields declared on the exact runtime class, so a
            // subclass of TextInputLayout makes this throw. The exception is caught and printed,
            // and the color is not applied.
            final Field fTextColor = clazz.getDeclaredField("focusedTextColor");
            fTextColor.setAccessible(true);
            // A single empty state set matches every view state, so the color applies whether or
            // not the field is focused.
            fTextColor.set(textInputLayout, new ColorStateList(
                    new int[][]{new int[0]},
                    new int[]{color}
            ));

            final Method mUpdateLabel = clazz.getDeclaredMethod("updateLabelState", boolean.class);
            mUpdateLabel.setAccessible(true);
            // Invoked with true so the label is redrawn and picks up the new color.
            mUpdateLabel.invoke(textInputLayout, true);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Fill is the accent-style color (toolbar color, or black when it is not dark) and the ripple
     * is white; strokeColor passes through unchanged.
     */
    public static void setRoundedBackground(Activity activity, View view, float radious,  @ColorInt int strokeColor){
        int drawableColor = getToolbarColor(activity);
        if(!Utils.isDarkColor(drawableColor))
            drawableColor = Color.BLACK;

        applyRoundedShape(view,radious,drawableColor, strokeColor,Color.WHITE);
    }

    public static void applyRoundedShape(View view, float roundCorner, @ColorInt int backgroundColor, @ColorInt int strokeColor, @ColorInt int rippleColor){
        Utils.setShapeRounded(view, roundCorner, backgroundColor, strokeColor, rippleColor);
    }

    /**
     * The result is inverted from the name: true means the password failed the rules and a dialog
     * was shown, or could not be shown. False means it passed, or that the password could not be read.
     */
    public static boolean validatePassword(@Nullable Context context, EditText password) {
        // Starting at true means a failure before validation, such as a null password view, ends
        // in returning false.
        boolean isCompliant = true;
        try{
            String passwordString = password.getText().toString();
            isCompliant = Utils.isValidPassword(passwordString);
            if(!isCompliant){
                // The dialog only informs the user; its OK button has no listener. A null context
                // makes the builder throw, which the catch turns into a true result because
                // isCompliant is already false.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogHelper.getDialogTheme());
                builder.setMessage(R.string.password_required_parameters)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return true;
            }
        }
        catch (Exception e){

        }
        return !isCompliant;
    }

    /**
     * Center-crops and rounds corners with a radius of 20 px and no margin.
     * DiskCacheStrategy.RESOURCE caches the transformed result rather than the raw download. Null
     * arguments return early, and any exception is swallowed.
     */
    public static void loadImage(@Nullable ImageLoader imageLoader, String imageUrl, ImageView imageView){
        if(imageLoader ==  null || imageUrl == null || imageView == null)
            return;
        try {
            imageLoader.load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(20, 0))))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);

        }
        catch (Exception e){

        }
    }

    /**
     * Glide sets the image itself; the two resources only swap the view's background once loading
     * ends, and 0 skips a swap. The radius is in pixels, and the caller picks the disk cache
     * strategy.
     */
    public static void loadImageWithPlaceholders(@Nullable ImageLoader imageLoader, String url, @NonNull ImageView imageView, int radius, @DrawableRes int successDrawable, @DrawableRes int failedDrawable, DiskCacheStrategy diskCache){
        if(imageLoader ==  null || url == null || imageView == null)
            return;
        try {
            imageLoader.load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false keeps Glide's own error handling after the
                            // background change.
                            if(failedDrawable != 0)
                                imageView.setBackgroundResource(failedDrawable);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if(successDrawable != 0)
                                imageView.setBackgroundResource(successDrawable);
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0))))
                    .apply(new RequestOptions().diskCacheStrategy(diskCache))
                    .into(imageView);
        }
        catch (Exception e){

        }
    }

    /**
     * The background may be a color string such as "#FF0000" or an int color. The literal "null",
     * an empty string, or int 0 leaves the background alone. A null imageUrl becomes "" so the
     * request still goes ahead.
     */
    public static void loadImageWithBackground(String imageUrl, @Nullable ImageLoader imageLoader, @NonNull ImageView imageView, @Nullable Object background, @DrawableRes int placeholder) {
        if(imageLoader ==  null || imageView == null)
            return;
        try{
            if(placeholder != 0)
                imageView.setImageResource(placeholder);
            if(imageUrl == null)
                imageUrl = "";
            if(background instanceof String) {
                String bg = (String) background;
                if(bg != null && !bg.equals("null") && bg.length() > 0) {
                    int strokeColor = Utils.parserColor(bg);
                    // A string that Utils.parserColor rejects with IllegalArgumentException is
                    // caught below, and the image load in the next block still runs.
                    imageView.setBackgroundColor(strokeColor);
                }
            }
            else if(background instanceof  Integer){
                int backgroundCol = (Integer) background;
                if(backgroundCol != 0)
                    imageView.setBackgroundColor(backgroundCol);
            }
        }
        catch (IllegalArgumentException e){
        }

        try {
            ImageRequest<Drawable> request = imageLoader.load(imageUrl);
            Drawable drawable = imageView.getDrawable();
            // Reuses the drawable already shown, such as the placeholder just set, as the
            // thumbnail so the view does not go blank while loading; a recycled bitmap is skipped
            // because it cannot be drawn.
            if(drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if(!bitmap.isRecycled())
                    request = request.thumbnail(drawable);
            }
            request.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).override(imageView.getLayoutParams().width, imageView.getLayoutParams().height).into(imageView);
        }
        catch (Exception e){

        }
    }

    /**
     * Text is white on a color reported dark and black otherwise. The latest date is the moment of
     * the call, and the callback never receives a null date.
     */
    public static void showDatePicker(Activity activity, String title, Date selectedDate, int strokeColor, DateContract.DateCallback callback){
        DatePicker.Builder builder  =   new DatePicker.Builder(activity);
        builder.setTitle(title);
        builder.setTextColor(Utils.isDarkColor(strokeColor) ? Color.WHITE : Color.BLACK);
        builder.setColor(strokeColor);
        builder.setTimeZone(TimeZone.getDefault());
        builder.setMaxDate(new Date());
        builder.setSelectedDate(selectedDate);
        builder.setListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if(date != null)
                    callback.onDateChanged(date);
            }
        });
        builder.show();
    }

    /**
     * Each icon is tinted with the accent color when its id equals selectedItem, and with
     * bottom_navigation_color otherwise. SRC_ATOP keeps the icon's own alpha shape. Items without
     * the selected id keep whatever checked state they had.
     */
    public static void tintMenuIcons(Activity activity, @Nullable Menu menu, int selectedItem){
        if(!Utils.activityIsActive(activity) || menu == null)
            return;

        for(int i = 0; i < menu.size(); i++){
            MenuItem item   =   menu.getItem(i);
            if(item != null){
                Drawable drawable   =   item.getIcon();
                boolean menuItemSelected    =   item.getItemId() == selectedItem;
                int colorTint       =       menuItemSelected ? getAccentColor(activity) : activity.getResources().getColor(R.color.bottom_navigation_color);
                if(drawable != null){
                    drawable.setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(drawable);
                    // Only a selected item that has an icon is marked checked.
                    if(menuItemSelected)
                        item.setChecked(true);
                }
            }
        }
    }

    public static void setBottomNavColors(Activity activity, BottomNavigationView bottomNavigationView){
        if(!Utils.activityIsActive(activity))
            return;

        // A ColorStateList picks the first matching state set, so unchecked items get
        // bottom_navigation_color and checked items get the accent color. Only text is colored
        // here; icons are handled by tintMenuIcons.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                activity.getResources().getColor(R.color.bottom_navigation_color),
                getAccentColor(activity)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(colorStateList);
    }

    public static void setEndDrawable(Activity activity, AppCompatEditText editText, @DrawableRes int drawable){
        // Places the drawable in the right slot at its intrinsic size, so it sits on the right
        // side in right-to-left layouts too.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableFromResource(activity, drawable), null);
    }

    /**
     * Null hides the view. An empty string shows it but keeps its old text, because
     * setTextIfNotEmpty skips "". Alpha goes back to fully opaque, and color 0 keeps the current
     * text color.
     */
    public static void setOptionalText(TextView textView, String text, @ColorInt int strockColor){
        if(text == null){
            textView.setVisibility(View.GONE);
            return;
        }
        setTextIfNotEmpty(textView, text);
        textView.setVisibility(View.VISIBLE);
        textView.setAlpha(1.f);
        if(strockColor != 0)
            textView.setTextColor(strockColor);
    }

    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        setupToolbarNavigation(activity, toolbar, true);
    }

    public static void setupToolbarNavigation(AppCompatActivity activity, Toolbar toolbar, boolean showNavigation){
        if(toolbar == null || activity == null)
            return;

        // Must come before getSupportActionBar, which then returns the bar backed by this toolbar.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar == null)
            return;
        // Blank title, so the toolbar shows no activity label.
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(showNavigation);
        actionBar.setDisplayHomeAsUpEnabled(showNavigation);
    }

    public static void addShortcut(Context context, String id, String shortLabel, Object icon, Intent intent) {
        // The "" long label is replaced with the short label further down, when
        // Utils.validateStringEmpty flags it.
        addShortcutWithSubLabel(context, id, shortLabel, "", icon, intent);
    }

    public static void addShortcutWithSubLabel(Context context, String id, String shortLabel, String longLabel, Object icon, Intent intent) {
        // Rank -1 means no rank is set on the shortcut.
        addShortcutWithRank(context, id, shortLabel, longLabel, icon, intent, -1);
    }

    /**
     * shortLabel must not be null, since its length is read. Calling again with the same id
     * replaces that dynamic shortcut, as ShortcutManager.addDynamicShortcuts updates shortcuts by
     * id.
     */
    public static void addShortcutWithRank(Context context, String id, String shortLabel, String longLabel, Object icon, Intent intent, int shortRank) {
        if(context == null)
            return;

        ShortcutManager mgr = context.getSystemService(ShortcutManager.class);
        if(mgr == null)
            return;

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id);
        String shortenedShort = shortLabel;
        // Labels longer than 10 characters are cut to their first 9, e.g. "Notifications" (13)
        // becomes "Notificat". A label of exactly 10 characters is kept.
        if (shortenedShort.length() > 10) {
            shortenedShort = shortenedShort.substring(0, 9);
        }
        builder.setShortLabel(shortenedShort);

        String label = longLabel;
        if (Utils.validateStringEmpty(label)) {
            label = shortLabel;
        }
        String shortenedLong = label;
        // Longer than 25 characters is cut to 24, so a 30-character label keeps its first 24.
        if (shortenedLong.length() > 25) {
            shortenedLong = shortenedLong.substring(0, 24);
        }
        builder.setLongLabel(shortenedLong);

        // An Integer is a drawable resource id, and a Bitmap is cropped to a circle first. Any
        // other type or null sets no icon.
        if (icon instanceof Integer){
            Icon androidIcon  = Icon.createWithResource(context, (int) icon);
            builder.setIcon(androidIcon);
        }
        else if (icon instanceof Bitmap){
            Bitmap bitmap       =   (Bitmap) icon;
            bitmap              =   toCircleBitmap(bitmap);
            Icon androidIcon    =   Icon.createWithBitmap(bitmap);
            builder.setIcon(androidIcon);
        }
        builder.setIntent(intent);

        if(shortRank != -1)
            builder.setRank(shortRank);

        ShortcutInfo shortcutInfo = builder.build();
        mgr.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
    }


    /**
     * Publishes a rank-0 shortcut with id "status" that opens ChangeStatusNotificationActivity
     * outside the recents list. Its bell icon and labels follow the stored user's isPushAllEnable,
     * so calling it again after a change replaces the old one. A missing user or bitmap, or any
     * exception, adds nothing.
     */
    public static void addStatusShortcut(Activity activity){
        if(activity == null)
            return;
        try {
            User src = TrialRepository.getTrial(activity);
            if(src == null)
                return;

            Intent shortIntent = new Intent(activity, ChangeStatusNotificationActivity.class);
            shortIntent.setAction(Intent.ACTION_VIEW);
            shortIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            boolean pushAllEnabled = src.isPushAllEnable();

            int drawable = pushAllEnabled ? R.drawable.vector_bell :  R.drawable.vector_bell_off;

            Bitmap bitmap = createBitmapFromDrawable(activity, drawable);
            if(bitmap == null)
                return;
            String strignShort = activity.getResources().getString(pushAllEnabled ? R.string.short_status_notification_enable : R.string.short_status_notification_disable);
            String longString = activity.getResources().getString(pushAllEnabled ? R.string.status_notification_enable : R.string.status_notification_disable);
            WhiteLabelUtils.addShortcutWithRank(activity, "status", strignShort, longString, bitmap, shortIntent, 0);
        }
        catch (Exception e){

        }

    }

    /**
     * Removes dynamic shortcuts only; shortcuts the user pinned stay on the launcher.
     */
    public static  void removeAllShortcuts(Context context)
    {
        if(context == null)
            return;
        try {
            ShortcutManager mgr = context.getSystemService(ShortcutManager.class);
            if(mgr != null)
                mgr.removeAllDynamicShortcuts();
        }
        catch (Exception e){

        }

    }

    /**
     * True only means the request was started; the outcome reaches requestListener.
     * DiskCacheStrategy.NONE writes nothing to disk, so the preload only fills the memory cache.
     */
    public static boolean preloadBitmap(@Nullable RequestManager requestManager, String imageUrl, RequestListener<Bitmap> requestListener)
    {
        if(requestManager== null || Utils.validateStringEmpty(imageUrl))
            return false;
        requestManager.asBitmap().load(imageUrl).listener(requestListener).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).preload();
        return true;
    }

    /**
     * Returns the parsed profile color as is, without checking darkness, or the company_toolbar_2
     * resource.
     */
    public static int getToolbarColor(Activity activity) {
        Whitelabel whitelabel = ProfileRepository.getProfile(activity);
        if (Utils.hasWhiteLabelColor(whitelabel)) {
            String primaryMobileColor = whitelabel.getMobileColorPrimary();
            return Utils.parserColor(primaryMobileColor);
        } else
            return activity.getResources().getColor(R.color.company_toolbar_2);
    }

    /**
     * A profile color is kept when it is reported dark and turns black otherwise. The
     * company_toolbar_2 fallback is returned unchecked, whereas getAccentColor checks it too.
     */
    public static int getContrastToolbarColor(Activity activity) {
        int strokeColor = 0;
        Whitelabel whitelabel = ProfileRepository.getProfile(activity);
        if (Utils.hasWhiteLabelColor(whitelabel)) {
            String primarySecondaryColor = whitelabel.getMobileColorPrimary();
            strokeColor = Utils.parserColor(primarySecondaryColor);
            boolean isDark = Utils.isDarkColor(strokeColor);
            if (!isDark)
                strokeColor = Color.BLACK;
        } else
            strokeColor = activity.getResources().getColor(R.color.company_toolbar_2);
        return strokeColor;
    }

    public static int getAccentColor(Activity activity)
    {
        int primaryColor;
        Whitelabel whitelabel = ProfileRepository.getProfile(activity);
        if (Utils.hasWhiteLabelColor(whitelabel)) {
            String primarySecondaryColor = whitelabel.getMobileColorPrimary();
            primaryColor = Utils.parserColor(primarySecondaryColor);
        }
        else
            primaryColor = activity.getResources().getColor(R.color.company_toolbar_2);
        // The darkness check runs after either source is chosen, so a light fallback also becomes
        // black.
        boolean isDark = Utils.isDarkColor(primaryColor);
        if (!isDark)
            primaryColor = Color.BLACK;
        return primaryColor;
    }


    /**
     * Uses the shorter side as the square size: 200x120 gives size 120 and radius 60. Integer
     * division drops the half on odd sides, so 121 gives radius 60. The whole source is scaled
     * into the square, so a non-square bitmap is squeezed rather than cropped.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap){
        float radius;
        int size;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            radius = bitmap.getHeight() / 2;
            size = bitmap.getHeight();
        }
        else {
            radius = bitmap.getWidth() / 2;
            size = bitmap.getWidth();
        }

        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(radius, radius, radius, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was painted, and everything
        // outside stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return circleBitmap;
    }

    public static Drawable getDrawableFromResource(Activity activity, @DrawableRes int drawable){
        // Resolves theme attributes with the activity's theme; an unknown id throws
        // Resources.NotFoundException.
        return activity.getResources().getDrawable(drawable, activity.getTheme());
    }

    private static Bitmap createBitmapFromDrawable(Activity activity, @DrawableRes int drawable){
        Bitmap bitmap = null;
        try {
            Drawable d = activity.getDrawable(drawable);
            if(d == null)
                return null;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // Drawables without an intrinsic size, such as ones reporting -1, get a 250x250
            // bitmap. If drawing throws after the bitmap exists, that bitmap is still returned,
            // possibly blank.
            if(d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0){
                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), config);
            }
            else
                bitmap = Bitmap.createBitmap(250, 250, config);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        catch (Exception e){

        }
        return bitmap;
    }

    public static float dpToPx(float dp, Resources resources) {
        // Multiplies by the display density, e.g. 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }


    /**
     * The bitmap is delivered to callback.onLoaded, and failures go to callback.onFailure before
     * the superclass handling. A SimpleTarget without dimensions requests the bitmap at its
     * original size.
     */
    public static void loadBitmapWithCallback(@Nullable ImageLoader imageLoader, String imageUrl, DiskCacheStrategy diskCacheStrategy, BitmapCallback callback){
        if(imageLoader ==  null || callback == null)
            return;
        try {
            imageLoader.asBitmap()
                    .load(imageUrl)
                    .diskCacheStrategy(diskCacheStrategy)
                    .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onFailure();
                        super.onLoadFailed(errorDrawable);
                    }
                });
        }
        catch (Exception e){

        }
    }


}
