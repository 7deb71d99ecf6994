/*
 * Runs the settings and about screen: onCreate binds the views, wires each button to a handler,
 * draws the toggles and requests remote configs. Every redraw goes through refreshUi, which posts
 * refreshToggles to the UI thread, so config loads, user refreshes and the notify toggle can call
 * it from any thread. Shared state lives in the AppConfigManager singleton (notify flag, spread
 * codes, URLs, account keys) and in UserSession (user and token). The teacher application and
 * spread binding are asynchronous ApiService calls whose server messages appear as toasts, and an
 * application response also reloads the user and redraws the toggles.
 */
package com.veltelor.lightingsimulation.module.settings;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.DbConstants;
import com.veltelor.lightingsimulation.module.pojo.api.LsAppConfigs;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;
import com.veltelor.lightingsimulation.module.pojo.api.RetComm;
import com.veltelor.lightingsimulation.module.pojo.api.RetCommImpl;
import com.veltelor.lightingsimulation.module.webview.CrmebWebViewActivity;
import com.veltelor.lightingsimulation.module.webview.WebViewActivity;
import com.veltelor.lightingsimulation.view.TitleBarView;
import com.veltelor.lightingsimulation.view.android.ConfirmDialog;

import c3.BaseActivity;

import i3.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import u3.AppConfigManager;
import u3.UserSession;

import v3.AppInfo;
import v3.ToastUtil;

public class MoreAboutActivity extends BaseActivity
{
    public TitleBarView titleBar;

    /**
     * Static, so one value is shared by every instance for the life of the process and appended as
     * the t query parameter.
     */
    public static String privacyToken = "";
    public static boolean privacyTokenSet = false;

    /**
     * Each handler takes a View so it can be passed as a method reference to setOnClickListener.
     */
    private void openPrivacyPolicy(View v)
    {
        // Only the first open stamps the token; if that happens at millisecond 5000, every later
        // URL ends with "?t=5000".
        if (!privacyTokenSet)
        {
            privacyTokenSet = true;
            privacyToken = System.currentTimeMillis() + "";
        }

        WebViewActivity.open(this, getString(R.string.title_privacy_policy), DbConstants.mPrivacyUrl + "?t=" + privacyToken);
    }

    private void openUseManual(View v)
    {
        WebViewActivity.open(this, getString(R.string.label_use_manual), DbConstants.mManualUrl);
    }

    public TextView versionText;

    private void showLatestVersionTip()
    {
        // Nothing is shown when the installed version is not the latest.
        if (AppConfigManager.getInstance().isLatestVersion())
        {
            ToastUtil.show(getString(R.string.app_has_last_version));
        }
    }

    private void onVersionConfigsLoaded(LsAppConfigs appConfigs)
    {
        // The config callback may arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(this::showLatestVersionTip);
    }

    private void checkVersion(View v)
    {
        // The version tip is shown only after configs are reloaded, so it reads fresh values.
        AppConfigManager.getInstance().loadConfigs(this, this::onVersionConfigsLoaded);
    }

    private void openNews(View v)
    {
        WebViewActivity.open(this, "", "http://www.maker.example/lts_news");
    }

    private void openRecordFiling(View v)
    {
        WebViewActivity.open(this, "", "https://beian.miit.gov.cn/");
    }

    /**
     * Shows the notify flag stored in AppConfigManager.
     */
    public ImageView notifyToggle;

    /**
     * Shows whether the logged-in user can spread.
     */
    public ImageView applyToggle;

    public TextView spreadInfoText;

    private void toggleNotify(View v)
    {
        // The flag is written before refreshUi, so the redraw reads the new value.
        boolean notifyEnable = AppConfigManager.getInstance().isNotifyEnabled();
        AppConfigManager.getInstance().setNotifyEnabled(!notifyEnable);

        refreshUi();
    }

    /**
     * Both config callbacks ignore their argument and just redraw.
     */
    private void onNotifyConfigsLoaded(LsAppConfigs appConfigs)
    {
        refreshUi();
    }

    private void onUpdateConfigsLoaded(LsAppConfigs appConfigs)
    {
        refreshUi();
    }

    private void refreshToggles()
    {
        if (AppConfigManager.getInstance().isNotifyEnabled())
        {
            notifyToggle.setImageResource(R.drawable.toggle_open);
        }
        else
        {
            notifyToggle.setImageResource(R.drawable.toggle_close);
        }

        // Reset to closed first so a logged-out user, or one who cannot spread, sees it closed.
        applyToggle.setImageResource(R.drawable.toggle_close);

        LsUser user = UserSession.instance.getUser();
        if (user != null)
        {
            if (user.isCanSpread())
            {
                applyToggle.setImageResource(R.drawable.toggle_open);
            }
        }

        // Each missing code shows as "-".
        String spreadInfo = String.format("自己的:%s, 我的教练:%s",
                AppConfigManager.getInstance().getString("USER_MY_SIMPLE_SPREAD_CODE", "-"),
                AppConfigManager.getInstance().getString("USER_SPREAD_ACCOUNT_CODE", "-"));
        spreadInfoText.setText(spreadInfo);
    }

    public final void submitTeacherApply()
    {
        // The token identifies the user; enqueue runs the request asynchronously and reports back
        // through the callback.
        ApiService.instance.getApi().applyTeacher(UserSession.instance.getToken()).enqueue(new Callback<RetCommImpl>()
        {
            @Override
            public void onFailure(Call<RetCommImpl> call, Throwable t)
            {
                t.printStackTrace();

                ToastUtil.show(t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<RetCommImpl> call, Response<RetCommImpl> response)
            {
                // Body is null on an unsuccessful HTTP response, so no message is shown, but the
                // user state is still refreshed.
                if (response.body() != null)
                {
                    ToastUtil.show(response.body().getMessage());
                }

                refreshUserState();
            }
        });
    }

    public final void openAboutUs()
    {
        String aboutUsUrl = "http://web.server.example:8080/lightingsimulation/app/about_us.html";
        if (TextUtils.isEmpty(aboutUsUrl))
        {
            ToastUtil.show("请稍后重试");
            return;
        }

        WebViewActivity.open(this, "", aboutUsUrl);
    }

    public final void showApplyDialog()
    {
        String infoText = AppConfigManager.getInstance().getString("KEY_APPLY_SPREAD_DESC");
        // isEmpty also covers a null result, so a missing config key falls back to the built-in
        // text.
        if (TextUtils.isEmpty(infoText))
        {
            infoText = "成为我们的教练，分享我们的灯光模拟软件，帮助更多的学员顺利通过考试，并获得推广收益。";
        }

        ConfirmDialog applyDialog = new ConfirmDialog(this);
        applyDialog.setMessage(infoText);
        applyDialog.setPositiveText("成为教练");
        applyDialog.setNegativeText("查看详情");
        applyDialog.setListener(new ConfirmDialog.Listener()
        {
            @Override
            public void onConfirm(Dialog dialog)
            {
                // 提交申请
                dialog.dismiss();

                // A non-null user counts as logged in; otherwise only a login tip is shown.
                if (UserSession.instance.getUser() != null)
                {
                    // 已登录，向服务器提交申请
                    submitTeacherApply();
                }
                else
                {
                    ToastUtil.show(getString(R.string.tip_login_first));
                }
            }

            @Override
            public void onCancel(Dialog dialog)
            {
                // 查看详情
                dialog.dismiss();

                // The negative button opens the details page instead of only closing the dialog.
                WebViewActivity.open(MoreAboutActivity.this, "", ApiService.teacherApplyUrl);
            }
        });

        applyDialog.show();
    }

    public final void refreshUserState()
    {
        // The user is reloaded and refreshUi runs as its callback; the config sync is started
        // separately.
        UserSession.instance.refresh(false, this::refreshUi);
        AppConfigManager.getInstance().syncUser(this);
    }

    public final void sendSpreadRequest(String accountCode)
    {
        // The toast appears before the request starts, since the result arrives later in the
        // callback.
        ToastUtil.show("请求中");

        ApiService.instance.getApi().bindSpread(UserSession.instance.getToken(), accountCode).enqueue(new Callback<RetCommImpl>()
        {
            @Override
            public void onFailure(Call<RetCommImpl> call, Throwable t)
            {
                ToastUtil.show("" + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<RetCommImpl> call, Response<RetCommImpl> response)
            {
                RetComm body = response.body();
                // A null body shows a generic error instead of the server message.
                ToastUtil.show(body == null ? "error, server" : body.getMessage());
            }
        });
    }

    public final void openMySpread()
    {
        if (UserSession.instance.isLoggedIn())
        {
            String spreadUrl = AppConfigManager.getInstance().getString("KEY_MY_SPREAD_USER_URL");
            // When the spread URL is missing from configs the tap does nothing.
            if (!TextUtils.isEmpty(spreadUrl))
            {
                String account = AppConfigManager.getInstance().getString("USER_KEY_CRMEB_ACCOUNT");
                String password = AppConfigManager.getInstance().getString("USER_KEY_CRMEB_PASSWORD");
                String title = account + " | " + password;

                // Uri.encode keeps reserved characters from splitting the query; "a&b" becomes
                // "a%26b".
                String query = String.format("?account=%s&password=%s", Uri.encode(account), Uri.encode(password));
                String url = spreadUrl + query;

                if (!TextUtils.isEmpty(account))
                {
                    WebViewActivity.openWithClass(this, "" + title, url, true, CrmebWebViewActivity.class);
                }
                else
                {
                    // Without a stored account, configs are reloaded with no callback and the user
                    // is asked to retry.
                    AppConfigManager.getInstance().loadConfigs(this, null);
                    ToastUtil.show("请稍后重试");
                }
            }
        }
        else
        {
            ToastUtil.show(getString(R.string.lts_spread_user_tip));
        }
    }

    public final void updateSpreadCode()
    {
        // 填写对方的账户码
        if (TextUtils.isEmpty(UserSession.instance.getToken()))
        {
            ToastUtil.show(getResources().getString(R.string.tip_login_first));
            return;
        }

        String mySpreadCode = AppConfigManager.getInstance().getString("USER_MY_SIMPLE_SPREAD_CODE", "");
        // The user's own code must exist before binding another; if it is missing, configs are
        // reloaded, redrawn when they arrive, and no dialog opens.
        if (TextUtils.isEmpty(mySpreadCode))
        {
            // 我自己的为空，先去刷新一下!
            AppConfigManager.getInstance().loadConfigs(this, this::onUpdateConfigsLoaded);
            ToastUtil.show("你的推广码为空，请先重新登录当前账号");
            return;
        }

        ConfirmDialog inputDialog = new ConfirmDialog(this);
        inputDialog.setCancelable(true);
        inputDialog.setNegativeText(getResources().getString(R.string.btn_cancel));
        inputDialog.setPositiveText(getResources().getString(R.string.btn_confirm));
        inputDialog.setListener(new ConfirmDialog.Listener()
        {
            @Override
            public void onConfirm(Dialog dialog)
            {
                // An empty code returns before sending, so the dialog stays open for another try.
                String code = inputDialog.getInputText();
                if (TextUtils.isEmpty(code))
                {
                    ToastUtil.show("请输入对方账号");
                    return;
                }

                // A non-empty code goes to the server, and its result appears as a toast.
                sendSpreadRequest(code);
            }

            @Override
            public void onCancel(Dialog dialog)
            {
                dialog.dismiss();
            }
        });

        inputDialog.show();
    }

    public final void refreshUi()
    {
        // Posted to the UI thread because callers include config and network callbacks.
        runOnUiThread(this::refreshToggles);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_more_about);

        titleBar = findViewById(R.id.titlebarView);
        titleBar.setTitle(getString(R.string.title_more_about));

        notifyToggle = findViewById(R.id.imgToggle);
        applyToggle = findViewById(R.id.imgApplyToggle);
        spreadInfoText = findViewById(R.id.txvSpreadInfo);

        findViewById(R.id.btnPrivacy).setOnClickListener(this::openPrivacyPolicy);
        findViewById(R.id.btnUseManual).setOnClickListener(this::openUseManual);

        String versionName = AppInfo.getInstance().getVersionName(this);
        // The label is the version name followed by the literal "R" in brackets.
        String versionLabel = String.format("%s [%s]", versionName, "R");

        this.versionText = findViewById(R.id.txvVersion);
        this.versionText.setText(versionLabel);

        findViewById(R.id.btnVersion).setOnClickListener(this::checkVersion);
        findViewById(R.id.btnNews).setOnClickListener(this::openNews);
        findViewById(R.id.btnBenAn).setOnClickListener(this::openRecordFiling);
        findViewById(R.id.btnNotify).setOnClickListener(this::toggleNotify);

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showApplyDialog();
            }
        });

        findViewById(R.id.btnMySpread).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMySpread();
            }
        });

        findViewById(R.id.btnUpdateSpread).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSpreadCode();
            }
        });

        findViewById(R.id.btnAboutUs).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openAboutUs();
            }
        });

        // Draws from the current cached state first; loadConfigs then triggers a second redraw
        // when fresh configs arrive.
        refreshUi();
        AppConfigManager.getInstance().loadConfigs(this, this::onNotifyConfigsLoaded);
    }
}
