/*
 * Performs the telecom operator's pre-fetch-number step through the operator SDK's Helper class,
 * reached only by reflection. requestNumber reads the operator app id and secret from the stored
 * config and asks Helper for the request URL and a request bundle. It keeps the bundle's "k" value
 * in ctKey and posts its "p" value as the body. onResponse takes gw_auth from the response cookie
 * and checks "result". It has Helper decrypt the decoded "data" with ctKey and passes token,
 * mobile, expiry, authCode and app id to the callback as JSON. requestNumber must run before
 * onResponse on the same instance, since ctKey is set there.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.http.AbstractHttpRequest;
import cc.quicklogin.common.http.HttpResponse;
import cc.quicklogin.common.http.ResultCallback;
import cc.quicklogin.common.util.CodecUtil;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.exception.ExceptionFactory;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.api.ApiHeaders;
import cc.quicklogin.sdk.model.OperatorConfig;
import cc.quicklogin.sdk.util.ConfigLoader;
import cc.quicklogin.sdk.util.ConfigStore;
import vendor.json.JsonException;
import vendor.json.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * <p>电信sdk预取号请求</p>
 */
public class PrefetchNumberRequest extends AbstractHttpRequest {

    /**
     * Also copied into the success JSON as "operatorAppId".
     */
    private String operatorAppId;  // 电信sdk的调用方凭证
    private String operatorAppSecret;  // 电信sdk的应用安全密钥
    /**
     * Stays null if requestNumber failed before reading "k", and is then passed as is to the
     * decrypting method.
     */
    private String ctKey;  // 电信相关参数加密秘钥，用于解密预取号接口返回的字段

    public PrefetchNumberRequest(Context context, JsonObject params, ResultCallback callback) {
        // Default URL only; requestNumber replaces it through setUrl with the URL Helper returns,
        // falling back to this same address.
        super(context, "https://id6.me/auth/presdk.do", params, callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        return ApiHeaders.build(context);
    }

    @Override
    public void requestNumber() {
        try {
            ConfigStore sdkManager = ConfigStore.getInstance(context);
            // Without a parsed operator config the request fails at once, before any reflection is
            // attempted.
            OperatorConfig config = ConfigLoader.parseTelecomConfig(sdkManager.getTelecomConfig());
            if (config == null) {
                notifyFailure(ExceptionFactory.GENERAL.setMsg("电信预取号失败，原因：电信SDK初始化失败了，请检查是否开通了电信一键登录权限。"));
                return;
            }
            operatorAppId = config.getAppId();
            operatorAppSecret = config.getAppSecret();
            // Throws ClassNotFoundException when the operator SDK is not on the classpath, which
            // is reported below as NOT_FOUND.
            Class helper = Class.forName("cn.com.chinatelecom.account.api.Helper");
            // 获取电信sdk的获取参数方法
            Method[] methods = helper.getDeclaredMethods();
            String prefetchUrl = null;
            for (Method method : methods) {
                // Methods are matched by name only. The first match is invoked as static (null
                // receiver) with the single argument true. If none matches, prefetchUrl stays null
                // and the default URL is used.
                if ("cepahsul".equals(method.getName())) {
                    prefetchUrl = (String) method.invoke(null, true);
                    break;
                }
            }
            if (TextUtils.isEmpty(prefetchUrl)) {
                prefetchUrl = "https://id6.me/auth/presdk.do";
            }
            this.setUrl(prefetchUrl);
            String reqParams = null;
            for (Method method : methods) {
                if ("dnepah".equals(method.getName())) {
                    // The arguments are passed positionally in the order the matched method takes
                    // them. The returned string is parsed below as JSON holding "p" and "k".
                    reqParams = (String) method.invoke(
                            null,
                            context,
                            operatorAppId,
                            operatorAppSecret,
                            "tyx",
                            3600,
                            false,
                            true,
                            ""
                    );
                    Logger.debug("dnepah length=" + (reqParams == null ? 0 : reqParams.length()));
                    break;
                }
            }
            // Covers both no matching method and an empty result; the request fails before any
            // body is set.
            if (TextUtils.isEmpty(reqParams)) {
                notifyFailure(ExceptionFactory.GENERAL.setMsg("电信预取号失败，原因：请求参数错误！"));
                return;
            }
            JsonObject jsonObject = new JsonObject(reqParams);
            String p = jsonObject.getString("p");
            // 保存到内存中，给"鉴权取号"接口使用
            ctKey = jsonObject.getString("k");
            // The cast selects the setBody overload taking Object for the string p.
            setBody((Object) p);
        } catch (ClassNotFoundException e) {
            notifyFailure(ExceptionFactory.NOT_FOUND);
        } catch (IllegalAccessException | JsonException | InvocationTargetException e) {
            e.printStackTrace();
            notifyFailure(ExceptionFactory.GENERAL.setMsg("电信预取号失败，原因：" + e.getMessage()));
        }
    }

    /**
     * 预取号请求失败的回调
     */
    @Override
    public void onFailure(WebException exception) {
        notifyFailure(exception);
    }

    // 请求响应
    @Override
    public void onResponse(HttpResponse httpClientResponse) {
        try {
            String res = httpClientResponse.getBody();
            String gw_auth = null;
            String cookie = httpClientResponse.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                // The cookie is split on ';' and the first segment containing "gw_auth" is trimmed
                // and stripped of "gw_auth=", so " gw_auth=abc" gives "abc". If no segment
                // matches, gw_auth stays null.
                String[] pairs = cookie.split(";");
                for (String s : pairs) {
                    if (s.contains("gw_auth")) {
                        gw_auth = s.trim().replace("gw_auth=", "");
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(res)) {
                JsonObject jsonObject = new JsonObject(res);
                // A missing "result" defaults to "-1", so only an explicit "0" counts as success.
                String result = jsonObject.optString("result", "-1");
                String msg = jsonObject.optString("msg", "");
                if (!"0".equals(result)) {  // 预取号失败
                    reportError(result, msg);
                } else {  // 预取号成功
                    byte[] realData = CodecUtil.decode(jsonObject.getString("data"));
                    // If no method named "dnepmret" is found, bytes stays empty, resultStr is
                    // empty and the empty-result failure branch is taken.
                    byte[] bytes = new byte[0];
                    Class helper = Class.forName("cn.com.chinatelecom.account.api.Helper");
                    for (Method m : helper.getDeclaredMethods()) {
                        if ("dnepmret".equals(m.getName())) {
                            bytes = (byte[]) m.invoke(null, realData, ctKey);
                            break;
                        }
                    }
                    // Decoded with the platform default charset.
                    String resultStr = new String(bytes);
                    Logger.debug("ctSdkRequest result length ==" + resultStr.length());
                    if (!TextUtils.isEmpty(resultStr)) {
                        JsonObject rst = new JsonObject(resultStr);
                        String accessCode = rst.optString("accessCode", "");
                        String number = rst.optString("number", "");
                        // The expiry defaults to 3600 when the decrypted JSON lacks "expiredTime".
                        int expiredTime = rst.optInt("expiredTime", 3600);
                        JsonObject jsonRet = new JsonObject();
                        // The token is accessCode with "3" appended, so a missing accessCode
                        // yields the token "3".
                        jsonRet.put("token", accessCode + "3");
                        jsonRet.put("mobile", number);
                        jsonRet.putInt("expiredTime", expiredTime);
                        // 附加属性
                        jsonRet.put("authCode", gw_auth);
                        jsonRet.put("operatorAppId", operatorAppId);
                        if (getCallback() != null) {
                            getCallback().onSuccess(jsonRet.toString());
                        }
                    } else {
                        WebException exception = ExceptionFactory.GENERAL.setMsg("电信sdk预取号失败，原因：accessCode返回结果为空！");
                        notifyFailure(exception);
                    }
                }
            } else {
                WebException exception = ExceptionFactory.GENERAL.setMsg("电信sdk预取号失败，未返回结果");
                notifyFailure(exception);
            }
        } catch (Exception e) {
            // Any exception while parsing, reflecting or decrypting is reported as a GENERAL
            // failure with its message.
            WebException exception = ExceptionFactory.GENERAL.setMsg("电信sdk预取号失败，错误信息：" + e.getMessage());
            notifyFailure(exception);
        }
        // Logged after every path, both success and failure.
        Logger.debug("CTSdkRequest, httpClientResponse: " + httpClientResponse);
    }

    private void reportError(String errCode, String errMsg) {
        if ("-6".equals(errCode)) {
            // Result "-6" marks the stored config expired. PrecheckConfigRequest clears this flag
            // after a successful config fetch.
            ConfigStore.getInstance(context).setConfigExpired(true);
        }

        if ("-20005".equals(errCode)) {
            // For "-20005" the app's package name and signature are appended to the message so
            // they can be compared with the registered values.
            errMsg = errMsg + "应用包名：" + context.getPackageName()
                    + "，签名：" + DeviceInfo.getInstance(context).getSignature() + "，请检查是否与报备的一致！";
        }
        Logger.error("电信预取号失败，原因：" + errCode + "," + errMsg);
        notifyFailure(ExceptionFactory.GENERAL.setMsg("电信预取号失败，原因：" + errCode + "," + errMsg));
    }

    private void notifyFailure(WebException exception) {
        // The failed flag is set before the callback runs, so the callback sees the request as
        // failed.
        setFailed(true);
        if (getCallback() != null) {
            getCallback().onError(exception);
        }
    }

    @Override
    public int getPriority() {
        // Returns 10, while PrecheckConfigRequest returns 20.
        return 10;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

}
