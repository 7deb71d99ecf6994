/*
 * Fetches the SDK configuration from "uaid/v2/auth/precheck/config". The constructor builds a JSON
 * of auth, version, timezone, device and network details and creates a new security key on the
 * auth info. It AES-encrypts that JSON into "info" and sends it with plain timestamp, platform,
 * version, config version and a signature. onResponse accepts only code 0 with a non-empty body,
 * which ConfigLoader stores before ConfigStore's update time is refreshed and its expired flag
 * cleared. Every other outcome, including transport failures, goes through notifyFailure, which
 * marks the request failed before calling the callback's onError.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.http.AbstractHttpRequest;
import cc.quicklogin.common.http.HttpResponse;
import cc.quicklogin.common.http.ResultCallback;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.Md5Util;
import cc.quicklogin.common.exception.ExceptionFactory;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.ToolUtil;
import cc.quicklogin.sdk.util.ConfigLoader;
import cc.quicklogin.sdk.util.ConfigStore;
import cc.quicklogin.sdk.util.DeviceUtil;
import cc.quicklogin.sdk.util.NetworkUtil;
import vendor.json.JsonException;
import vendor.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class PrecheckConfigRequest extends AbstractHttpRequest {

    /**
     * Field initializers run right after the super(...) call and before the constructor body. The
     * store is read for "config_version" below and updated in onResponse.
     */
    private final ConfigStore sdkManager = ConfigStore.getInstance(context);  // sdk初始信息管理

    public PrecheckConfigRequest(Context context, JsonObject params, ResultCallback callback) {
        super(context, "uaid/v2/auth/precheck/config", params, callback);

        try {
            // One timestamp string is reused in the encrypted params, the outer body and the
            // signed string, so all three carry the same value.
            String timestamp = String.valueOf(System.currentTimeMillis());
            params.put("api_version", "1.0");
            params.put("auth", getAuthInfo().getAuth());
            params.put("sdk_version", "2.0.1");
            params.put("timestamp", timestamp);
            params.put("timezone", DeviceInfo.getInstance(context).getTimezone());

            JsonObject deviceObject = new JsonObject();
            deviceObject.putInt("os", 1);
            deviceObject.put("os_version", android.os.Build.VERSION.RELEASE);  // 操作系统版本
            deviceObject.put("model", android.os.Build.MODEL);  // 设备型号
            deviceObject.put("manufacturer", android.os.Build.MANUFACTURER);  // 设备生产商
            deviceObject.putInt("device_type", DeviceInfo.getInstance(context).getDeviceType());  // 设备类型
            deviceObject.putInt("screen_width", DeviceInfo.getInstance(context).getScreenWidth());  // 设备屏幕宽度
            deviceObject.putInt("screen_height", DeviceInfo.getInstance(context).getScreenHeight());  // 设备屏幕高度
            deviceObject.put("device_id", DeviceUtil.getDeviceId(context));  // 设备id
            deviceObject.put("imei", DeviceInfo.getInstance(context).getImei());  // IMEI
            deviceObject.put("android_id", DeviceInfo.getInstance(context).getAndroidId());  // 安卓id
            deviceObject.put("oaid", getAuthInfo().getOaid());  // OAID
            params.put("device", deviceObject);

            // 网络信息
            JsonObject networkObject = new JsonObject();
            networkObject.put("connect_type", NetworkUtil.getConnectType(context));// 联网方式
            networkObject.put("carrier", String.valueOf(NetworkUtil.getCarrier(context).getType()));
            params.put("network", networkObject);

            JsonObject jsonObject = new JsonObject();
            Logger.debug("params length==" + params.toString().length());

            // jsonObject was just created empty, so optString always yields Md5Util.createKey()
            // here. A new key is therefore stored on the auth info for every precheck request.
            // LoginReportRequest reads getSecurityKey() from its auth info to encrypt its own
            // payload.
            getAuthInfo().setSecurityKey(jsonObject.optString("securityKey", Md5Util.createKey()));
            jsonObject.put("info", AesCipher.encrypt(params.toString() ,getAuthInfo().getSecurityKey()));
            jsonObject.put("timestamp", timestamp);
            jsonObject.putInt("platform", 1);
            jsonObject.put("sdk_version", "2.0.1");
            jsonObject.putInt("config_version", sdkManager.getConfigVersion());
            jsonObject.put("app_version", DeviceInfo.getInstance(context).getAppVersion());

            // 签名
            String sign_str = timestamp + "&1&2.0.1";
            String key = params.optString("key","");
            String sign = new ToolUtil().sign(sign_str, key);
            jsonObject.put("sign", sign);

            setBody(jsonObject);
        } catch (JsonException e) {
            // On a JsonException the stack trace is printed and no body is set.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Connection", "close");
        return headers;
    }

    @Override
    public void onResponse(HttpResponse httpClientResponse) {
        try {
            String res = httpClientResponse.getBody();
            JsonObject jsonObject = new JsonObject(res);
            // A response without "code" defaults to -1 and so takes the error branch.
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg", "无错误信息返回");
            if (code == 0) {
                // If getString throws because "body" is absent, the generic catch below reports it
                // as a CONFIG failure.
                String body = jsonObject.getString("body");
                if (!TextUtils.isEmpty(body)) {
                    ConfigLoader.saveConfig(context, body ,getAuthInfo());
                    // The store is updated only after saveConfig returns without throwing, so a
                    // failed save leaves the update time and expired flag as they were.
                    sdkManager.refreshUpdateTime();
                    sdkManager.setConfigExpired(false);
                    notifySuccess(res);
                } else {
                    Logger.error("get config info error, body is empty. code:" + code + ",msg:" + msg);
                    WebException exception = ExceptionFactory.CONFIG.setMsg("get config info error, body is empty. code:" + code + ",msg:" + msg);
                    notifyFailure(exception);
                }
            } else {
                Logger.error("get config info error. code:" + code + ",msg:" + msg);
                WebException exception = ExceptionFactory.CONFIG.setMsg("get config info error. code:" + code + ",msg:" + msg);
                notifyFailure(exception);
            }
        } catch (Exception e) {
            // Any exception, such as an unparsable response body, becomes a CONFIG failure
            // carrying the exception's message.
            Logger.error("get config info error. msg: " + e.getMessage());
            Logger.trace(e);
            WebException exception = ExceptionFactory.CONFIG.setMsg(e.getMessage());
            notifyFailure(exception);
        }
    }

    private void notifyFailure(WebException exception) {
        // The failed flag is set before the callback runs, whether or not a callback exists.
        setFailed(true);
        if (getCallback() != null) {
            getCallback().onError(exception);
        }
    }

    private void notifySuccess(String msg) {
        if (getCallback() != null) {
            getCallback().onSuccess(msg);
        }
    }

    @Override
    public void onFailure(WebException exception) {
        notifyFailure(exception);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public int getPriority() {
        // Returns 20, while PrefetchNumberRequest returns 10.
        return 20;
    }

}
