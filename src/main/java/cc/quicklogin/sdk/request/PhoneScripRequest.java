/*
 * Runs a two-stage number pre-fetch. buildBody builds an ampersand-joined field string from the
 * stored operator config and device and network data, signs it with a lower-cased MD5 and
 * AES-encrypts it under a freshly generated key. It then RSA-wraps that key into the request
 * params. onResponse decrypts the reply's resultdata with the aesKey and aesIv kept from
 * buildBody, then chains a CmAuthTokenRequest whose success builds the token and mobile JSON for
 * the caller and queues a log report. buildBody must run before onResponse and getHeaders, because
 * traceId, appId and the AES material are only set there, and the mode from
 * CmRequestSettings.getMode picks the endpoint, payload layout, RSA scheme and header set.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cc.quicklogin.common.http.AbstractHttpRequest;
import cc.quicklogin.common.http.HttpResponse;
import cc.quicklogin.common.http.RequestManager;
import cc.quicklogin.common.http.ResultCallback;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.DeviceInfoUtil;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.Md5Util;
import cc.quicklogin.common.exception.ExceptionFactory;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.header.RequestHeaderBuilder;
import cc.quicklogin.sdk.model.OperatorConfig;
import cc.quicklogin.sdk.util.AesKeyGenerator;
import cc.quicklogin.sdk.util.CipherAlgorithm;
import cc.quicklogin.sdk.util.ConfigLoader;
import cc.quicklogin.sdk.util.ConfigStore;
import cc.quicklogin.sdk.util.CryptoUtil;
import cc.quicklogin.sdk.util.NetworkUtil;

import h.b.b;
import h.b.c_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneScripRequest extends AbstractHttpRequest {
    /**
     * MD5 of a random UUID, regenerated on each buildBody; the same value goes into the payload,
     * the headers, the token request's msgid and the log report.
     */
    private String traceId;
    /**
     * The key and IV are kept from buildBody so that onResponse decrypts resultdata with the same
     * material the request was encrypted with.
     */
    private String aesKey;
    private byte[] aesIv;
    private String phoneId;
    /**
     * Operator credentials from the stored config; all four become empty strings when it cannot be
     * parsed, so the signature and payload still build with blank fields.
     */
    private String appId;
    private String appKey;
    private String appSign;
    private String appPackage;

    public PhoneScripRequest(Context context, c_2 params, ResultCallback callback) {
        // This URL is only a starting value; buildBody always replaces it through setUrl according
        // to the mode.
        super(context, "https://rcs.cmpassport.com/unisdk/rs/scripAndTokenForHttps", params, callback);
    }

    /**
     * Marks the request failed before notifying, so the failure is recorded even when no callback
     * is set.
     */
    private void notifyError(WebException exception) {
        setFailed(true);
        if (getCallback() != null) {
            getCallback().onError(exception);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        WebException exception;
        try {
            String responseText = response.getBody();
            if (!TextUtils.isEmpty(responseText)) {
                c_2 json = new c_2(responseText);
                // A missing resultCode defaults to -1, so a reply without one takes the failure
                // branch.
                String resultCode = json.M("resultCode", "-1");
                String desc = json.M("desc", "");
                if ("103000".equals(resultCode)) {
                    String result = json.M("resultdata", "");
                    // Spaces are stripped before decrypting, and the key and IV stored by
                    // buildBody are reused.
                    String resultdata = AesCipher.decrypt(result.replaceAll(" ", ""), aesKey, aesIv, true);
                    Logger.debug(resultdata);
                    c_2 resultjson = new c_2(resultdata);
                    String sourceid = resultjson.L("sourceid");
                    String scrip = resultjson.L("phonescrip");
                    String securityPhone = resultjson.L("securityphone");
                    // The follow-up request combines scrip and sourceid from the decrypted data
                    // with this request's phoneId and traceId.
                    c_2 params = new c_2();
                    params.S("scrip", scrip);
                    params.S("sourceid", sourceid);
                    params.S("phone_id", phoneId);
                    params.S("msgid", traceId);

                    // The token request's callbacks run after this onResponse has returned, and
                    // its errors are routed back through this request's notifyError.
                    CmAuthTokenRequest tokenRequest = new CmAuthTokenRequest(context, params, new ResultCallback() {
                        @Override
                        public void onError(WebException exception) {
                            PhoneScripRequest.reportError(PhoneScripRequest.this, exception);
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            c_2 result = new c_2();
                            try {
                                result.S("token", responseText + "2");
                                result.S("mobile", securityPhone);
                                result.S("operatorAppId", getAppId(PhoneScripRequest.this));
                            } catch (b e) {
                            }

                            // The caller gets the result before the log report is built, so a
                            // failure while queuing the report cannot change the outcome already
                            // delivered.
                            if (getCallback() != null) {
                                getCallback().onSuccess(result.toString());
                            }

                            try {
                                c_2 obj = new c_2();
                                obj.S("traceId", PhoneScripRequest.getTraceId(PhoneScripRequest.this));
                                // Uses the same mode check as buildBody, so the reported interface
                                // names the endpoint family the request was sent to.
                                obj.S("interfaceType", "1".equals(CmRequestSettings.getMode(context)) ? "getPrePhonescripForHttps" : "scripAndTokenForHttps");
                                obj.S("requestType", "preGetMobile");
                                // The report has no callback, so its outcome is ignored.
                                CmLogReportRequest logReportRequest = new CmLogReportRequest(context, obj, null);
                                RequestManager.getInstance(context).enqueue(logReportRequest, true);
                            } catch (b e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    RequestManager.getInstance(context).enqueue(tokenRequest, true);
                } else {
                    String failurePrefix = "移动预取号失败，原因：";
                    // Code 103414 only adds an error log about the app id; the message it builds
                    // matches the general branch, which is prefix, code, a comma and desc.
                    if ("103414".equals(resultCode)) {
                        Logger.error("中国移动appid非法或为空，请联系商务确认是否开通了中国移动一键登录功能！");
                        exception = ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg(failurePrefix + "103414，" + desc);
                    } else {
                        exception = ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg(failurePrefix + resultCode + "，" + desc);
                    }

                    notifyError(exception);
                }
            } else {
                exception = ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("移动预取号失败，结果为空。");
                notifyError(exception);
            }
        } catch (Exception e) {
            // Any exception from parsing, decrypting or building the token request ends in the
            // same failure path, carrying the exception's message.
            notifyError(ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("移动预取号失败，捕获异常：" + e.getMessage()));
        }

        // Logged after handling on every path, including failures.
        Logger.debug("PhoneScripRequest, httpClientResponse: " + response);
    }

    @Override
    public void onError(WebException exception) {
        // Transport errors go through the same path as failed replies.
        notifyError(exception);
    }

    @Override
    public boolean isSignRequired() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public void buildBody() {
        try {
            // The caller's params are reused when present; the encrypted fields are added on top
            // of them.
            c_2 json = getParams();
            if (json == null) {
                json = new c_2();
            }

            traceId = Md5Util.md5(UUID.randomUUID().toString());

            ConfigStore configStore = ConfigStore.getInstance(context);
            phoneId = configStore.getPhoneId();
            String cmccConfig = configStore.getCmccConfig();
            OperatorConfig operatorConfig = ConfigLoader.parseOperatorConfig(cmccConfig);
            if (operatorConfig == null) {
                appId = "";
                appKey = "";
                appSign = "";
                appPackage = "";
            } else {
                appId = operatorConfig.getAppId();
                appKey = operatorConfig.getAppKey();
                appSign = operatorConfig.getAppSign();
                appPackage = operatorConfig.getAppPackage();
            }

            // 17 digits: four for the year, then two each for month, day, hour, minute and second,
            // then three for milliseconds.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
            // Mode 1 uses the pre-fetch endpoint; in both modes a non-empty urlOfPre overrides the
            // default URL.
            if ("1".equals(CmRequestSettings.getMode(context))) {
                String urlOfPre = CmRequestSettings.getUrlOfPre(context);
                if (!TextUtils.isEmpty(urlOfPre)) {
                    setUrl(urlOfPre);
                } else {
                    setUrl("https://rcs.cmpassport.com/unisdk/rs/getPrePhonescripForHttps");
                }

                String sdkType = "3";
                String networkType = String.valueOf(NetworkUtil.getNetworkInfo(context).getType());
                String simOperator = NetworkUtil.getSimOperator(context);
                String phoneinfo = RequestHeaderBuilder.getPhoneInfo();
                String imsi = RequestHeaderBuilder.getImsi();
                String iccid = RequestHeaderBuilder.getIccid();

                // getDeviceIds is called twice; index 0 supplies androidId and index 1 supplies
                // mac.
                String androidId = DeviceInfoUtil.getDeviceIds(true)[0];
                String mac = DeviceInfoUtil.getDeviceIds(true)[1];

                // The signature source is concatenated without separators, and the literal 0
                // matches protocolType; the lower-cased MD5 hex is sent as apppkgsign.
                String sign = "quick_login_android_5.8.1" + appId + sdkType + networkType + simOperator + phoneinfo + imsi + iccid + "0" + traceId + timestamp + appKey + appSign + appPackage + androidId + mac;
                sign = Md5Util.md5(sign).toLowerCase();
                String version = "1.0";
                String clientType = "quick_login_android_5.8.1";
                String prepare = "";
                String protocolType = "0";
                String port = "7.0";
                String expandparams = "";
                String count = "";
                String businesskey = appSign;
                String packageStr = appPackage;
                String apppkgsign = sign;
                String extInfo = "";
                String tcktime = "";
                String extendstatusf = "";
                String extend = "";
                String extendmethod = "";
                String extendstatussf = "";

                // 32 positional fields joined by 31 ampersands; empty values keep their slot as
                // adjacent ampersands, and phoneId becomes a 33rd field only when non-empty.
                String data = version + "&" + clientType + "&" + appId + "&" + sdkType + "&" + prepare + "&" + expandparams + "&" + count + "&" + networkType + "&" +
                        simOperator + "&" + phoneinfo + "&" + imsi + "&" + iccid + "&" + protocolType + "&" + port + "&" + expandparams + "&" +
                        traceId + "&" + timestamp + "&" + tcktime + "&" + extendstatusf + "&" + extend + "&" + extendmethod + "&" +
                        extendstatussf + "&" + expandparams + "&" + expandparams + "&" + expandparams + "&" +
                        extInfo + "&" + businesskey + "&" + packageStr + "&" + apppkgsign + "&" + expandparams + "&" + androidId + "&" + mac;
                if (!TextUtils.isEmpty(phoneId)) {
                    data = data + "&" + phoneId;
                }
                Logger.debug(data);

                // A new AES key is made per build and RSA-encrypted with the embedded public key;
                // the server receives it as the encrypted param.
                aesKey = AesKeyGenerator.generateKey();
                String def_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/YHP9utFGOhGk7Xf5L7" +
                        "jOgQz5v2JKxdrIE3yzYsHoZJwzKC7Ttx380UZmBFzr5I1k6FFMn/YGXd4ts6UHT/nzsCIcgZlTTem7Pjdm1V9bJgQ6iQvFHsvT+" +
                        "vNgJ3wAIRd+iCMXm8y96yZhD2+SH5odBYS2ZzwTYXBQDvB/rTfdjwIDAQAB";
                String key = CryptoUtil.rsaEncrypt(aesKey, def_key, CipherAlgorithm.RSA1024withRSA.getName());

                // In this mode the IV is not sent in the body; onResponse decrypts with this same
                // array.
                aesIv = new byte[16];
                String reqData = AesCipher.encrypt(data, aesKey, aesIv, true);
                json.S("encrypted", key);
                json.S("reqdata", reqData);
            } else {
                String urlOfPre = CmRequestSettings.getUrlOfPre(context);
                if (!TextUtils.isEmpty(urlOfPre)) {//判断是否设置了urlofpre
                    setUrl(urlOfPre);
                } else {
                    setUrl("https://rcs.cmpassport.com/unisdk/rs/scripAndTokenForHttps");
                }
                // The token endpoint uses a different sdkType, signature order and field layout
                // from mode 1.
                String sdkType = "001";
                String networkType = String.valueOf(NetworkUtil.getNetworkInfo(context).getType());
                String simOperator = NetworkUtil.getSimOperator(context);
                String phoneinfo = RequestHeaderBuilder.getPhoneInfo();
                String imsi = RequestHeaderBuilder.getImsi();
                String iccid = RequestHeaderBuilder.getIccid();


                String androidId = DeviceInfoUtil.getDeviceIds(true)[0];
                String mac = DeviceInfoUtil.getDeviceIds(true)[1];
                String prepare = "pre";
                String businesskey = appSign;
                String expandparams = "";
                String phoneId = this.phoneId;
                // Unlike mode 1, sdkType moves to the end together with phoneId and prepare, and
                // the signature is carried inside data itself.
                String sign = "quick_login_android_5.9.3" + appId + networkType + simOperator + phoneinfo + imsi + iccid + "0" + traceId + timestamp + appKey + businesskey + appPackage + androidId + mac + sdkType + phoneId + prepare;
                sign = Md5Util.md5(sign).toLowerCase();
                String version = "1.0";
                String clientType = "quick_login_android_5.9.3";
                String protocolType = "0";
                String port = "3.0";
                // 26 positional fields; phoneId always has its own slot here, even when empty.
                String data = version + "&" + clientType + "&" + appId + "&" + expandparams + "&" + networkType + "&" +
                        simOperator + "&" + phoneinfo + "&" + imsi + "&" + iccid + "&" + protocolType + "&" + port + "&" + expandparams + "&" +
                        traceId + "&" + timestamp + "&" + expandparams + "&" + sign + "&" + businesskey + "&" +
                        appPackage + "&" + expandparams + "&" + androidId + "&" + mac + "&" + sdkType + "&" + phoneId + "&" + expandparams + "&" + expandparams + "&" + prepare;

                Logger.debug(data);
                aesKey = AesKeyGenerator.generateKey();
                String def_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNFGdEpQ1d8cPqekvvEDQyBGnI" +
                        "Kwvj" +
                        "X9o3OmnnqWMGbIiFYIpc21QeG7aqizuWdXlgS5M9rstDfHQfG/AaPElJ7YixBCau4hdVwF" +
                        "pRmb9NIuqavDeHKP9BKPZ01Ra5/666NGKBqmkRRer3lBCe6EKNUc2U/DZg6U/Q3CT" +
                        "PiORt/wIDAQAB";
                // This mode wraps the AES key with the OAEP scheme named by CipherAlgorithm
                // instead of RSA1024withRSA.
                String key = CryptoUtil.rsaEncrypt(aesKey, def_key, CipherAlgorithm.RSA256OAEP.getName());
                // A random IV is generated here and sent as encryptedIV, and the same array is
                // kept for decrypting the reply.
                aesIv = AesCipher.generateIv();

                String reqData = AesCipher.encrypt(data, aesKey, aesIv, true);
                // Base64.DEFAULT adds a trailing line break to the 24-character encoding of the 16
                // IV bytes.
                String ivp = Base64.encodeToString(aesIv, Base64.DEFAULT);

                json.S("encrypted", key);
                json.S("encryptedIV", ivp);
                json.S("reqdata", reqData);
            }

            setParams(json);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building are thrown to the caller of buildBody instead of passing
            // through notifyError.
            throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("移动预取号失败，请求参数异常：" + e.getMessage());
        }
    }


    /**
     * Read by the token request's success callback to fill operatorAppId.
     */
    public static String getAppId(PhoneScripRequest request) {
        return request.appId;
    }

    /**
     * Lets the token request's error callback reuse this request's failure handling.
     */
    public static void reportError(PhoneScripRequest request, WebException exception) {
        request.notifyError(exception);
    }

    public static String getTraceId(PhoneScripRequest request) {
        return request.traceId;
    }

    @Override
    public int getRetryCount() {
        return 10;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Picks the header builder with the same mode check as buildBody; traceId and appId are
        // still null if this runs before buildBody.
        if ("1".equals(CmRequestSettings.getMode(context))) {
            return RequestHeaderBuilder.buildPreGetHeaders(context, traceId, appId);
        } else {
            return RequestHeaderBuilder.buildTokenHeaders(context, traceId, appId);
        }
    }
}
