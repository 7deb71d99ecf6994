/*
 * Sends a login report to "log/sdk/login/report". The constructor takes the "key" entry out of the
 * caller's params and adds platform, model and device id. It AES-encrypts the remaining JSON with
 * the auth info's security key and sends it wrapped as {"info": ...}, while the extracted key goes
 * in a header. The response is only logged and failures are ignored, so the callback is never
 * called from here.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.os.Build;

import cc.quicklogin.common.http.AbstractHttpRequest;
import cc.quicklogin.common.http.HttpResponse;
import cc.quicklogin.common.http.ResultCallback;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.util.DeviceUtil;
import vendor.json.JsonException;
import vendor.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class LoginReportRequest extends AbstractHttpRequest {

    private String reportKey;

    public LoginReportRequest(Context context, JsonObject params, ResultCallback callback) {
        super(context, "log/sdk/login/report", params, callback);

        JsonObject paramsNew = new JsonObject();
        try {
            // The key is removed before encryption, so it is sent only as the "key" header in
            // getHeaders(). The params object passed in is modified in place.
            reportKey = params.getString("key");
            params.remove("key");
            params.putInt("platform", 1);
            params.put("model", Build.MODEL);
            params.put("device_id", DeviceUtil.getDeviceId(context));
            Logger.debug("log report: " + params.toString());
            paramsNew.put("info", AesCipher.encrypt(params.toString(), getAuthInfo().getSecurityKey()));
            setBody(paramsNew);
        } catch (JsonException e) {
            // On a JsonException the body is never set, and reportKey may still be null when the
            // headers are built.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>(4);
        headers.put("sdkVersion", "2.0.1");
        headers.put("key", reportKey);
        headers.put("type", "1");
        headers.put("Connection", "close");
        return headers;
    }

    @Override
    public void onResponse(HttpResponse httpClientResponse) {
        Logger.debug("LoginReportRequest, response:" + httpClientResponse.toString());
    }

    @Override
    public void onFailure(WebException exception) {
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
