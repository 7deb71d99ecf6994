/*
 * Receives WeChat results through the SDK and turns them into toasts, analytics events and
 * navigation. onCreate and onNewIntent pass the launching intent to the SDK handler, which calls
 * back onReq or onResp. A failed or cancelled response, or a completed share, opens the settings
 * screen straight away. A granted login instead sends the authorization code and device id to the
 * app's server, and opens settings only once that request succeeds or fails, saving the returned
 * user on success.
 */
package com.veltelor.lightingsimulation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.analytics.android.api.LoginEvent;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.RetEnum;
import com.veltelor.lightingsimulation.module.pojo.api.RetLogin;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import i3.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import k3.AnalyticsTracker;

import u3.UserSession;

import utils.DeviceUtils;
import v3.Logger;
import v3.ToastUtil;

/**
 * Handles WeChat login and share callbacks.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String TAG = "WXEntryActivityD";

    /**
     * These static helpers let the anonymous Retrofit callback reach the enclosing activity's
     * methods.
     */
    public static String getLogTag() {
        return TAG;
    }

    public static void showToastMessageOn(WXEntryActivity activity, String message) {
        activity.showToastMessage(message);
    }

    public static void openSettingsOn(WXEntryActivity activity) {
        activity.openSettings();
    }

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_entry_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            // Exceptions from handling the launching intent are printed and swallowed, leaving the
            // activity on its result layout.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        // Requests of every type, known or not, end with the activity finishing.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                logGetMessage();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                logShowMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        finish();
    }

    public final void logGetMessage() {
        Logger.debug(TAG, "goToGetMsg");
    }

    public final void logShowMessage(ShowMessageFromWX.Req req) {
        Logger.debug(TAG, "goToShowMsg");
    }

    public final void showToastMessage(String message) {
        ToastUtil.show(message);
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        int messageId;
        // A message is picked for every code but shown only when the code is not ERR_OK. Any
        // unlisted code maps to the unknown message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                messageId = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                messageId = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                messageId = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                messageId = R.string.errcode_unsupported;
                break;
            default:
                messageId = R.string.errcode_unknown;
                break;
        }

        // Every failure code shows its message and returns to settings, so the following ERR_OK
        // check always holds.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.show(getString(messageId));
            openSettings();
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                ToastUtil.show(getString(R.string.login_ing));
                // Only SendAuth responses carry the authorization code, so this cast relies on the
                // COMMAND_SENDAUTH check above.
                final String weChatCode = ((SendAuth.Resp) resp).code;
                //登录
                ApiService.instance.getApi().loginWithWechat(weChatCode, DeviceUtils.getDeviceId(this)).enqueue(new Callback<RetLogin>() {

                    @Override
                    public void onFailure(Call<RetLogin> call, Throwable throwable) {
                        // Failures that produce no response are tracked as 400003 with the
                        // exception's message.
                        AnalyticsTracker.getInstance().track(new LoginEvent("Wechat", false).addKeyValue("errCode", "400003").addKeyValue("errMessage", "" + throwable.getLocalizedMessage()));
                        Logger.error(getLogTag(), "error: " + throwable.getLocalizedMessage());
                        throwable.printStackTrace();
                        showToastMessageOn(WXEntryActivity.this, throwable.getLocalizedMessage());
                        openSettingsOn(WXEntryActivity.this);
                    }

                    @Override
                    public void onResponse(Call<RetLogin> call, Response<RetLogin> response) {
                        // A null body is handled below as 400002.
                        RetLogin result = response.body();
                        // Example paths: a success code with a user saves that user, and a success
                        // code without a user is tracked as 400001. Any other code is tracked with
                        // the server's code and message but shows no toast. A null body, which
                        // Retrofit gives for an HTTP error status, falls through to the check
                        // below.
                        Logger.debug(getLogTag(), "result: " + result);
                        if (result != null) {
                            if (result.getCode() == RetEnum.SUC.code) {
                                if (result.getLsUser() != null) {
                                    AnalyticsTracker.getInstance().track(new LoginEvent("Wechat", true));
                                    UserSession.instance.saveUser(result.getLsUser());
                                    ToastUtil.show("登录成功");
                                }
                                if (result.getLsUser() == null) {
                                    //请再次登录
                                    Logger.warn(getLogTag(), "lsUser is null");
                                    AnalyticsTracker.getInstance().track(new LoginEvent("Wechat", false).addKeyValue("errCode", "400001").addKeyValue("errMessage", "lsUser is null"));
                                    showToastMessageOn(WXEntryActivity.this, "请重新登录1");
                                }
                            } else {
                                AnalyticsTracker.getInstance().track(new LoginEvent("Wechat", false).addKeyValue("errCode", "" + result.getCode()).addKeyValue("errMessage", "" + result.getMessage()));
                            }
                        }
                        if (result == null) {
                            //请再次登录
                            Logger.error(getLogTag(), "parse response body is null");
                            showToastMessageOn(WXEntryActivity.this, "请重新登录2");
                            AnalyticsTracker.getInstance().track(new LoginEvent("Wechat", false).addKeyValue("errCode", "400002").addKeyValue("errMessage", "parse response body is null"));
                        }

                        // Settings opens after every response, whichever branch ran.
                        openSettingsOn(WXEntryActivity.this);
                    }
                });
            }
            // A successful share response shows a toast and returns to settings; an ERR_OK
            // response of any other type does nothing here.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                ToastUtil.show("分享成功");
                openSettings();
            }
        }
    }

}
