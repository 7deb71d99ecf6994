/*
 * Shows the privacy dialog as soon as the screen is created. Both buttons dismiss the dialog and
 * finish this screen, so it never stays behind the next one.
 */
package com.veltelor.lightingsimulation.module.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.veltelor.lightingsimulation.module.pojo.DbConstants;
import com.veltelor.lightingsimulation.view.android.PrivacyConfirmDialog;

import c3.BaseActivity;
import u3.AppConfigManager;

/**
 * Asks for the privacy policy's acceptance on the first run: confirm keeps it and opens the main
 * page, cancel leaves.
 */
public class AcceptPrivacyActivity extends BaseActivity {

    public PrivacyConfirmDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new PrivacyConfirmDialog(this);
        dialog.setUrl(DbConstants.mPrivacyUrl);
        // Not cancelable, so back or a touch outside cannot close the dialog without one of its
        // two buttons.
        dialog.setCancelable(false);
        dialog.setListener(new PrivacyConfirmDialog.PrivacyConfirmListener() {
            @Override
            public void onConfirm(Dialog d) {
                d.dismiss();
                // The acceptance is stored before the next screen starts. The main page is reached
                // by its action string, not by a class, so whichever activity declares that action
                // opens.
                AppConfigManager.getInstance().setPrivacyAccepted(true);
                startActivity(new Intent("com.veltelor.lightingsimulation.main-page"));
                finish();
            }

            @Override
            public void onCancel(Dialog d) {
                d.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
