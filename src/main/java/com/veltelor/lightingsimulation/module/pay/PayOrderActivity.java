/*
 * Runs the membership purchase page. onCreate fills the views, clears the stored payment result
 * and checks member status. The pay button calls createAndPayMember, which requests an order. On
 * the UI thread, the response's trade id is saved into outTradeId and the prepay data goes to
 * PayManager. On each resume, checkPayResult reads the stored result code; code 0 sets paySuccess
 * and queries member status again. That query falls back to queryGoodOrder, which asks about
 * outTradeId. Both queries close the page on SUC_QUERY_PAY, so outTradeId, paySuccess and
 * PayManager's stored string together carry state between calls.
 */
package com.veltelor.lightingsimulation.module.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c3.BaseActivity;

import cn.jiguang.analytics.android.api.CountEvent;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;
import com.veltelor.lightingsimulation.module.pojo.api.RetCreatePayOrder;
import com.veltelor.lightingsimulation.module.pojo.api.RetEnum;
import com.veltelor.lightingsimulation.module.pojo.api.RetQueryMemberOrder;
import com.veltelor.lightingsimulation.view.TitleBarView;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import i3.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import k3.AnalyticsTracker;

import payment.PayManager;

import u3.AppConfigManager;
import u3.UserSession;

import v3.Logger;
import v3.ToastUtil;

public class PayOrderActivity extends BaseActivity {
    /**
     * Empty until a create-order response has been applied; queryGoodOrder does nothing while it
     * is empty.
     */
    public String outTradeId = "";
    /**
     * Set to true only when the stored result code is 0. It gates queryGoodOrder.
     */
    public boolean paySuccess = false;


    /**
     * Null until onCreate binds them, and only onCreate reads them.
     */
    public TitleBarView titleBar;
    public TextView orderDetailText;
    public TextView orderAmountText;
    public View vipDescLayout;

    /**
     * The pattern gives 17 digits: a four-digit year, two digits each for month, day, hour, minute
     * and second, then three for milliseconds.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    public PayOrderActivity() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_pay_order);

        AnalyticsTracker.getInstance().track(new CountEvent("EntryPayOrderPage"));

        // init components
        titleBar = findViewById(R.id.titlebarView);
        titleBar.setTitle(getString(R.string.title_pay_order));

        orderDetailText = findViewById(R.id.txvOrderDetail);

        orderAmountText = findViewById(R.id.txvOrderAmount);
        // The amount is read once from AppConfigManager and never refreshed on this page.
        orderAmountText.setText(AppConfigManager.getInstance().getOrderAmount());

        vipDescLayout = findViewById(R.id.layoutVipDesc);
        vipDescLayout.setVisibility(View.VISIBLE);

        // clear the stored wechat pay result
        PayManager.getInstance().setPayResult("");

        // paySuccess is still false here, so the fallback queryGoodOrder returns at once; only a
        // SUC_QUERY_PAY reply has any effect.
        queryMemberOrder();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate and again each time the page returns to the foreground, for example
        // after leaving the payment app.
        checkPayResult();
    }

    public final void checkPayResult() {
        String userName = "null";
        if (UserSession.instance.getUser() != null) {
            userName = UserSession.instance.getUser().getUserName();
        }
        timeFormat.format(new Date());

        String payResult = PayManager.getInstance().getPayResult();
        // The stored result is not cleared here, so every later resume handles it again until
        // onCreate or createAndPayMember resets it.
        if (!TextUtils.isEmpty(payResult)) {
            // The stored string must be a decimal integer; any other non-empty text makes parseInt
            // throw NumberFormatException here.
            int code = Integer.parseInt(payResult);
            // With the SDK codes 0, -1 and -2, a stored "-2" shows the cancel toast, and "-3"
            // falls to the last branch and shows the code.
            if (code == BaseResp.ErrCode.ERR_OK) {
                // 微信支付成功;
                ToastUtil.show("支付成功，核对中");
                // This must be set before querying, because the fallback queryGoodOrder returns
                // early while paySuccess is false.
                paySuccess = true;
                // query the member order status
                queryMemberOrder();
            } else if (code == BaseResp.ErrCode.ERR_COMM) {
                ToastUtil.show("支付失败");
            } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.show("支付取消");
            } else {
                ToastUtil.show("支付异常: " + code);
            }
        }
    }

    /**
     * Does nothing without a logged-in user. SUC_QUERY_PAY closes the page; any other code, or a
     * network failure, falls back to queryGoodOrder.
     */
    public final void queryMemberOrder() {
        LsUser user = UserSession.instance.getUser();
        if (user == null) {
            return;
        }

        Logger.debug("PayOrderActivityD", "queryMemberOrder()");
        // Sends only the app token with no trade id, unlike queryPayOrder in queryGoodOrder.
        Call<RetQueryMemberOrder> call = ApiService.instance.getApi().queryMemberOrder(user.getAppToken());
        call.enqueue(new Callback<RetQueryMemberOrder>() {
            @Override
            public void onResponse(Call<RetQueryMemberOrder> call, Response<RetQueryMemberOrder> response) {
                RetQueryMemberOrder data = response.body();
                // Retrofit gives a null body for non-2xx replies; this returns without the
                // queryGoodOrder fallback.
                if (data == null) {
                    ToastUtil.show("response is null");
                    return;
                }

                if (data.getCode() == RetEnum.SUC_QUERY_PAY.code) {
                    // the server reports the member order as paid
                    ToastUtil.showSuccess(data.getMessage());
                    onBackPressed();
                } else {
                    // otherwise query the order by its out trade id
                    if (data.getCode() != RetEnum.SUC.code) {
                        ToastUtil.show(data.getMessage());
                        queryGoodOrder();
                    }
                    if (data.getCode() == RetEnum.SUC.code) {
                        queryGoodOrder();
                    }
                }
            }

            @Override
            public void onFailure(Call<RetQueryMemberOrder> call, Throwable throwable) {
                throwable.printStackTrace();
                // Prefixing "" turns a null localized message into the text "null" rather than
                // passing null.
                ToastUtil.show("" + throwable.getLocalizedMessage());
                // query the order by its out trade id
                queryGoodOrder();
            }
        });
    }

    /**
     * Resets order state first, so a previous outTradeId or pay result cannot make queryGoodOrder
     * check an older order.
     */
    public final void createAndPayMember() {
        outTradeId = "";
        paySuccess = false;
        PayManager.getInstance().setPayResult("");

        // The reset above runs even when no user is logged in.
        LsUser user = UserSession.instance.getUser();
        if (user == null) {
            return;
        }

        Logger.debug("PayOrderActivityD", "createAndPayMember()");
        Call<RetCreatePayOrder> call =
                ApiService.instance.getApi().createPayOrder(user.getAppToken(), "购买会员", "25");
        call.enqueue(new Callback<RetCreatePayOrder>() {
            @Override
            public void onResponse(Call<RetCreatePayOrder> call, Response<RetCreatePayOrder> response) {
                RetCreatePayOrder data = response.body();
                if (data == null) {
                    ToastUtil.show("pay response is null");
                    return;
                }

                // Hands off to the UI thread before outTradeId is written and payment starts.
                dispatchPayOrder(PayOrderActivity.this, data);
            }

            @Override
            public void onFailure(Call<RetCreatePayOrder> call, Throwable throwable) {
                throwable.printStackTrace();
                // On failure outTradeId stays empty, so a later queryGoodOrder stops at its
                // empty-id check.
                ToastUtil.show("" + throwable.getLocalizedMessage());
            }
        });
    }

    public final void queryGoodOrder() {
        // Guards run in order: the success flag, then a known trade id, then a logged-in user.
        if (!paySuccess) {
            return;
        }

        Logger.debug("PayOrderActivityD", "queryGoodOrder(). has receive pay success from wechat client");

        if (TextUtils.isEmpty(this.outTradeId)) {
            Logger.debug("PayOrderActivityD", "outTradeId is empty, ignore");
            return;
        }

        if (UserSession.instance.getUser() == null) {
            return;
        }

        Call<RetQueryMemberOrder> call =
                ApiService.instance.getApi().queryPayOrder(UserSession.instance.getUser().getAppToken(), this.outTradeId);
        call.enqueue(new Callback<RetQueryMemberOrder>() {
            @Override
            public void onResponse(Call<RetQueryMemberOrder> call, Response<RetQueryMemberOrder> response) {
                RetQueryMemberOrder data = response.body();
                // A null body is ignored here without a toast, unlike in queryMemberOrder.
                if (data != null) {
                    Logger.debug("PayOrderActivityD", "query outTradeId suc. code: " + data.getCode() + ", msg: " + data.getMessage());
                    if (data.getCode() == RetEnum.SUC_QUERY_PAY.code) {
                        ToastUtil.showSuccess(data.getMessage());
                        onBackPressed();
                    } else {
                        ToastUtil.show(data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<RetQueryMemberOrder> call, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtil.show("" + throwable.getLocalizedMessage());
            }
        });
    }

    public void onBtnPayWechat(View btn) {
    }

    /**
     * The login check comes before disabling, so a logged-out tap leaves the button enabled.
     */
    public void onBtnPayNow(View view) {
        AnalyticsTracker.getInstance().track(new CountEvent("ClickPayOrder"));

        if (UserSession.instance.getUser() == null) {
            ToastUtil.show(getString(R.string.tip_login_first));
            return;
        }

        // Disables the button for 3000 ms to block repeat taps from creating several orders; it is
        // re-enabled after that delay whether or not the request has finished.
        view.setEnabled(false);
        view.postDelayed(() -> enableView(view), 3000);

        createAndPayMember();
    }

    public final void applyPayOrderOnUi(RetCreatePayOrder response) {
        runOnUiThread(() -> applyPayOrder(response));
    }

    /**
     * A static wrapper that sends the response through applyPayOrderOnUi, so it is applied on the
     * UI thread.
     */
    public static void dispatchPayOrder(PayOrderActivity ctx, RetCreatePayOrder response) {
        ctx.applyPayOrderOnUi(response);
    }

    private void applyPayOrder(RetCreatePayOrder response) {
        // Stored before payment starts so that queryGoodOrder, run after the page resumes, can
        // query this order.
        this.outTradeId = response.getOutTradeId();
        PayManager.getInstance().pay(response.getPrepayResponse());
    }

    public static void enableView(View view) {
        view.setEnabled(true);
    }

    /**
     * A static wrapper; the same three guards in queryGoodOrder still apply.
     */
    public static void queryGoodOrderFromActivity(PayOrderActivity ctx) {
        ctx.queryGoodOrder();
    }

}
