package payment;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.api.pay.PrepayWithRequestPaymentResponse;

import v3.Logger;
import v3.ToastUtil;

/**
 * WeChat pay: pay hands the server's prepay parameters to WeChat; WeChat's answer comes back
 * through the pay entry activity (wxapi.WXPayEntryActivity), which keeps its code here as the pay
 * result ("0" paid, "-1" failed, "-2" cancelled) for the pay page to read. It holds the app's one
 * WeChat API, through which login, share and pay requests go.
 */
public class PayManager {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final PayManager INSTANCE = new PayManager();

    private Context appContext;

    private IWXAPI wxApi;

    private String payResult = "";

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(appContext, WX_APP_ID, false);
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public void pay(PrepayWithRequestPaymentResponse prepay) {
        if (prepay == null) {
            ToastUtil.show("支付参数为空");
            return;
        }
        Logger.debug("PayManager", "pay " + prepay);
        PayReq req = new PayReq();
        req.appId = prepay.getAppid();
        req.partnerId = prepay.getPartnerId();
        req.prepayId = prepay.getPrepayId();
        req.packageValue = prepay.getPackageVal();
        req.nonceStr = prepay.getNonceStr();
        req.timeStamp = prepay.getTimestamp();
        req.sign = prepay.getSign();
        sendToWeChat(req);
    }

    /** Hands a request to WeChat; without WeChat installed it says so. */
    public void sendToWeChat(BaseReq req) {
        if (!wxApi.isWXAppInstalled() || !wxApi.sendReq(req)) {
            ToastUtil.show(appContext.getString(R.string.tip_install_wechat));
        }
    }
}
