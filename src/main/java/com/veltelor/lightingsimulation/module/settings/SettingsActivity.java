/*
 * Builds the settings screen in onCreate by wiring each control to its action and loading the
 * configs, then refreshes the user line on every onResume. Login only sends an authorization
 * request; its result arrives elsewhere, and the user's name shows the next time this screen
 * resumes.
 */
package com.veltelor.lightingsimulation.module.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.main.ShareImageQrActivity;
import com.veltelor.lightingsimulation.module.pay.PayOrderActivity;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;

import c3.BaseActivity;
import payment.PayManager;
import u3.AppConfigManager;
import u3.UserSession;
import v3.ToastUtil;

/**
 * The settings page: WeChat login (WeChat answers through wxapi.WXEntryActivity, which comes back
 * here), the logged-in user, the feedback contact, and the entries to membership, QR share and
 * more/about.
 */
public class SettingsActivity extends BaseActivity {

    public TextView userText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.title_settings);
        userText = findViewById(R.id.txvUser);
        findViewById(R.id.btnWechatLogin).setOnClickListener(v -> loginWithWechat());
        findViewById(R.id.txvFeedback).setOnLongClickListener(this::copyFeedbackContact);
        findViewById(R.id.btnPayOrder).setOnClickListener(v -> startActivity(new Intent(this, PayOrderActivity.class)));
        findViewById(R.id.btnShareQr).setOnClickListener(v -> startActivity(new Intent(this, ShareImageQrActivity.class)));
        findViewById(R.id.btnMoreAbout).setOnClickListener(v -> startActivity(new Intent(this, MoreAboutActivity.class)));
        // The member price and the user's own configs, for the pages opened from here.
        AppConfigManager.getInstance().loadConfigs(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LsUser user = UserSession.instance.getUser();
        // Read on each resume, not once in onCreate, so a login that finished while another screen
        // was on top shows on return; with no user the not-logged-in text shows.
        userText.setText(user == null ? getString(R.string.settings_not_logged_in) : user.getUserName());
    }

    public final void loginWithWechat() {
        SendAuth.Req req = new SendAuth.Req();
        // The scope and state strings travel with the request; by the OAuth convention the state
        // comes back unchanged in the reply.
        req.scope = "snsapi_userinfo";
        req.state = "lighting_login";
        PayManager.getInstance().sendToWeChat(req);
    }

    private boolean copyFeedbackContact(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The copied text is the long-pressed view's own text, so changing the contact in the
        // layout changes what is copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("qq", ((TextView) view).getText()));
        ToastUtil.show(getString(R.string.tip_copied));
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
