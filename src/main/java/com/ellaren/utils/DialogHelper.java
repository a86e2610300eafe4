/*
 * Static builders for AlertDialogs and their input views, all using the light Material alert theme
 * from getDialogTheme. Callers combine createTitledDialog, createVerticalLayout and createEditText
 * to assemble an input dialog, and use createMessageDialog for a message with one or two buttons.
 * The dialog methods return a builder that has not been shown yet, so the caller can add views or
 * listeners before building it.
 */
package com.ellaren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellaren.global.R;

public class DialogHelper {

    public static AlertDialog.Builder createTitledDialog(
            Context context,
            int titleResId) {
        int theme = getDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setTitle(titleResId);
        // Both buttons get null listeners, so either one just dismisses the dialog. A caller that
        // needs the entered value must set its own positive listener on the returned builder.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);
        return builder;
    }

    /**
     * margins must hold at least four dp values in left, top, right, bottom order. Each one is
     * converted to pixels using the display density, so 16 dp at a density of 2.0 becomes 32 px.
     */
    public static EditText createEditText(
            Context context,
            String value,
            int hintResId,
            int[] margins) {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine();
        editText.setText(value);
        // Because all text is selected on focus, the first keystroke replaces the whole prefilled
        // value.
        editText.setSelectAllOnFocus(true);
        editText.setHint(hintResId);
        editText.setTextColor(context.getResources().getColor(R.color.black));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins[0], context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins[1], context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins[2], context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins[3], context.getResources().getDisplayMetrics())
        );
        editText.setLayoutParams(params);

        return editText;
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    public static AlertDialog.Builder createMessageDialog(
            Context context,
            int titleResId,
            int messageResId,
            int okResId,
            int cancelResId,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        int theme = getDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        // A resource id of 0 skips that part. Passing 0 as cancelResId gives a dialog with only
        // the positive button, and a 0 title leaves the dialog without a title.
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.setMessage(messageResId);
        if (cancelResId != 0) {
            builder.setNegativeButton(cancelResId, cancelListener);
        }
        builder.setPositiveButton(okResId, okListener);

        return builder;
    }

    /**
     * This is the single place that sets the dialog theme, so changing it restyles every dialog
     * built by this class.
     */
    public static int getDialogTheme() {
        return android.R.style.Theme_Material_Light_Dialog_Alert;
    }

}
