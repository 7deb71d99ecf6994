/*
 * Receives WeChat callback intents through the WeChat SDK, stores the result code of a pay
 * response in PayManager and finishes at once. onCreate and onNewIntent both pass the intent to
 * handleIntent, which calls back onReq or onResp on this activity.
 */
package com.veltelor.lightingsimulation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payment.PayManager;
import v3.Logger;

/**
 * Called by WeChat with the result of a payment: keeps its code in PayManager, where the pay page
 * reads it when it comes back to the front, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, PayManager.WX_APP_ID, false);
        // If the SDK does not handle the intent, no callback will come to finish the activity, so
        // it finishes here.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent instead of the one that started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("WXPayEntryActivity", "pay result: " + resp.errCode + " " + resp.errStr);
        // Only pay responses are stored, as the error code in text form: 0 becomes "0". Other
        // response types just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayManager.getInstance().setPayResult("" + resp.errCode);
        }
        finish();
    }
}
