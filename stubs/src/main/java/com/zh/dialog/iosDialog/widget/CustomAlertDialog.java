// Stand-in for the com.zh.dialog iOS-style alert dialog, written from this app's calls.
package com.zh.dialog.iosDialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * An alert with a title, a custom view and up to two buttons, on android.app.AlertDialog.
 * The positive button only runs its listener (the caller dismisses when it is done, so it can keep
 * the dialog open); the negative button runs its listener and then dismisses.
 */
public class CustomAlertDialog {
    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CustomAlertDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public CustomAlertDialog builder() {
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public CustomAlertDialog setView(View view) {
        dialog.setView(view);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        wireButtons();
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        wireButtons();
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Lets the dialog show from a non-Activity context (an overlay window; needs SYSTEM_ALERT_WINDOW). */
    public void setShowAnyWhere() {
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public void show() {
        dialog.show();
        wireButtons();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** The buttons exist once the dialog has been shown; replace the default dismiss-on-click. */
    private void wireButtons() {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setOnClickListener(v -> {
                if (positiveListener != null) positiveListener.onClick(v);
            });
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onClick(v);
                dialog.dismiss();
            });
        }
    }
}
