/*
 * Shows a styled dialog with a message parsed as simple HTML, a confirm button and an optional
 * cancel button. All values are fixed in the constructor and only applied to the views in
 * onCreate. Every button click and the dismissal are passed on to the given DialogActions.
 */
package com.veltelor.lightingsimulation.view.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltelor.lightingsimulation.R;

/**
 * A message (simple HTML) with confirm and cancel buttons that report to DialogActions.
 */
public class CommonDialog extends Dialog {

    /**
     * Neither button closes the dialog by itself, so onConfirm and onCancel must call dismiss when
     * the dialog should close.
     */
    public interface DialogActions {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

        void onDismiss();
    }

    public final String message;
    public final String confirmText;
    public final boolean showCancel;
    public final DialogActions actions;

    public CommonDialog(Activity activity, String message, String confirmText, boolean showCancel, DialogActions actions) {
        super(activity, R.style.selectDialog);
        this.message = message;
        this.confirmText = confirmText;
        this.showCancel = showCancel;
        this.actions = actions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_dialog);
        TextView messageText = findViewById(R.id.txvMessage);
        messageText.setText(Html.fromHtml(message));
        Button confirm = findViewById(R.id.btn_confirm);
        // A null or empty confirmText keeps the button text from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(v -> actions.onConfirm(this));
        Button cancel = findViewById(R.id.btn_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> actions.onCancel(this));
        // Fires on every dismissal, including when onConfirm or onCancel dismiss the dialog.
        setOnDismissListener(d -> actions.onDismiss());
    }
}
