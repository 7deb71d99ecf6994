/*
 * Two-button dialog that shows either a message or, when the message is null or empty, a text
 * field instead. The setters only store values, and onCreate reads them once, so message, texts
 * and listener must be set before the first show; later changes do not reach the views. Button
 * clicks only call the listener, which decides whether to dismiss.
 */
package com.veltelor.lightingsimulation.view.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltelor.lightingsimulation.R;

/**
 * A question with two buttons. Without a message it asks for a text instead (getInputText).
 * Set message, texts and listener before show; the listener decides whether to dismiss.
 */
public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    private String message;
    private String positiveText;
    private String negativeText;
    private Listener listener;
    private EditText inputText;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.selectDialog);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * inputText is null until onCreate has run, so this works only after the dialog was shown.
     * Leading and trailing spaces are dropped, so an input of only spaces gives an empty string.
     */
    public String getInputText() {
        return inputText.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView messageText = findViewById(R.id.txvMessage);
        inputText = findViewById(R.id.edtInput);
        // Input mode hides the message view and shows the field; a non-empty message does the
        // reverse.
        boolean asksInput = TextUtils.isEmpty(message);
        messageText.setText(message);
        messageText.setVisibility(asksInput ? View.GONE : View.VISIBLE);
        inputText.setVisibility(asksInput ? View.VISIBLE : View.GONE);
        Button positive = findViewById(R.id.btnPositive);
        Button negative = findViewById(R.id.btnNegative);
        // Null falls back to the app's confirm and cancel strings, while an empty string is kept
        // and leaves the button blank.
        positive.setText(positiveText == null ? getContext().getString(R.string.btn_confirm) : positiveText);
        negative.setText(negativeText == null ? getContext().getString(R.string.btn_cancel) : negativeText);
        // Without a listener the buttons do nothing, and the dialog stays open until it is closed
        // another way.
        positive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
        negative.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
        });
    }
}
