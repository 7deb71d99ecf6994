/*
 * Requests a pre-fetched access code and mobile number from a precheck endpoint, using a body
 * signed with SHA1withRSA. The constructor fixes the URL: the default host, or with the backup
 * flag a randomly chosen host from the stored config or from a built-in pair. getHost returns the
 * default host name only in the backup case. buildBody reads the stored carrier config for
 * business type 3, sets appId and signs the fields, and onResponse turns a code 0 reply with a
 * data object into token, mobile and operator JSON. Unlike PhoneScripRequest, failures are thrown
 * as exceptions from buildBody, onResponse and onError rather than passed to the callback.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.http.AbstractHttpRequest;
import cc.quicklogin.common.http.HttpResponse;
import cc.quicklogin.common.http.ResultCallback;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.exception.ExceptionFactory;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.model.BackupHostConfig;
import cc.quicklogin.sdk.model.CarrierConfig;
import cc.quicklogin.sdk.util.CipherAlgorithm;
import cc.quicklogin.sdk.util.ConfigLoader;
import cc.quicklogin.sdk.util.ConfigStore;
import cc.quicklogin.sdk.util.CryptoUtil;

import h.b.b;
import h.b.c_2;

import java.util.Random;

public class UnicomPrecheckRequest extends AbstractHttpRequest {
    /**
     * One generator shared by all instances picks the backup host.
     */
    private static final Random random = new Random();

    /**
     * 是否使用备份接口
     */
    private boolean useBackupHost = false;

    /**
     * 备份服务器
     */
    private String[] backupHosts;

    /**
     * Set by buildBody from the carrier config; it is null until then and is copied into the
     * success result.
     */
    public String appId;

    public UnicomPrecheckRequest(Context context, c_2 params, boolean isUseBackup, ResultCallback callback) {
        super(context, "", params, callback);

        this.useBackupHost = isUseBackup;

        String url = "";

        if (useBackupHost) {
            ConfigStore configStore = ConfigStore.getInstance(context);
            String key = configStore.getBackupHostConfig();
            BackupHostConfig hostConfig = ConfigLoader.parseBackupHostConfig(key);

            // Without a stored host config, the default hosts are used as with an empty one.
            String hostContent = hostConfig != null ? hostConfig.getHosts() : null;
            if (!TextUtils.isEmpty(hostContent)) {
                // Entries are split on commas without trimming and used as host:port.
                backupHosts = hostContent.split(",");
            } else {
                backupHosts = new String[]{"210.22.123.92:443","116.128.209.136:443"};
            }

            // With the two built-in hosts, nextInt(2) yields 0 or 1, picking one of them.
            url = "https://" + backupHosts[random.nextInt(backupHosts.length)] + "/openapi/netauth/precheck/u3";
        } else {
            url = "https://opencloud.wostore.cn/openapi/netauth/precheck/u3";
        }

        setUrl(url);
    }

    @Override
    public void onResponse(HttpResponse response) {
        String responseText = response.getBody();
        if (TextUtils.isEmpty(responseText)) {
            // An empty body is rejected before any JSON parsing.
            throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("预取号失败，预取号返回结果为空");
        }

        try {
            c_2 json = new c_2(responseText);
            String code = json.L("code");
            // When msg is absent, the code text stands in for it; a missing code concatenates as
            // the text null.
            String msg = json.M("msg", "" + code);
            // Any code other than 0, including a missing one, fails.
            if (!"0".equals(code)) {
                throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("预取号失败，无结果返回，原因：" + msg);
            }

            c_2 data = json.F("data");
            if (data == null) {
                throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("预取号失败，无数据返回，原因：" + msg);
            }

            String token = data.L("accessCode");
            String mobile = data.L("mobile");
            String operatorName = data.L("operatorType");
            // Without a callback, a successful result is built nowhere and the reply is dropped.
            if (getCallback() != null) {
                c_2 result = new c_2();
                result.S("token", token);
                result.S("mobile", mobile);
                result.S("operatorTypeStr", operatorName);
                result.S("operatorAppId", appId);
                getCallback().onSuccess(result.toString());
            }

        } catch (b jsonException) {
            throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("预取号失败，json解析异常");
        }
    }

    @Override
    public void onError(WebException exception) {
        // Errors are rethrown instead of reported to the callback.
        throw exception;
    }

    @Override
    public boolean isSignRequired() {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public String getHost() {
        // Only backup requests, which use a raw host address in the URL, return the default host
        // name.
        if (useBackupHost) {
            return "opencloud.wostore.cn";
        }

        return null;
    }

    @Override
    public void buildBody() {
        c_2 json = new c_2();
        ConfigStore configStore = ConfigStore.getInstance(context);
        String key = configStore.getUnicomConfig();

        CarrierConfig netAuthConfig = ConfigLoader.parseCarrierConfig(key);

        // Without a parsed carrier config, CONFIG_NOT_FOUND is thrown and no body is built.
        if (netAuthConfig == null) {
            Logger.debug("未获取到配置信息，预取号使用SDK默认配置信息");
            throw ExceptionFactory.CONFIG_NOT_FOUND;
        }

        long timestamp = System.currentTimeMillis();

        // Each value is looked up by business type 3, parsed from this string for every getter.
        String businessType = "3";
        String clientType = netAuthConfig.getClientType(Integer.valueOf(businessType));
        String version = netAuthConfig.getVersion(Integer.valueOf(businessType));
        appId = netAuthConfig.getClientId(Integer.valueOf(businessType));
        String format = netAuthConfig.getFormat(Integer.valueOf(businessType));
        String callback = netAuthConfig.getCallback(Integer.valueOf(businessType));
        String configBusinessType = netAuthConfig.getBusinessType(Integer.valueOf(businessType));
        String privateKey = netAuthConfig.getPrivateKey(Integer.valueOf(businessType));

        try {
            // Milliseconds since the epoch, stored as a number; the same value appears in the
            // signature source.
            json.R("timestamp", timestamp);

            json.S("callback", callback);
            json.S("client_id", appId);
            json.S("client_type", clientType); //android/ios
            json.S("version", version);
            json.S("format", format);
            json.S("business_type", configBusinessType);

            // The values follow the alphabetical order of their JSON keys: business_type,
            // callback, client_id, client_type, format, timestamp, version.
            String signSource = configBusinessType + callback + appId + clientType + format + timestamp + version;

            String sign;
            sign = CryptoUtil.sign(signSource, privateKey, CipherAlgorithm.SHA1withRSA);

            json.S("sign", sign);
            setParams(json);
        } catch (b jsonException) {
            throw ExceptionFactory.PRE_GET_NUMBER_FAILED.setMsg("json 存储异常");
        } catch (Exception exception) {
            throw ExceptionFactory.SIGN_ERROR.setMsg("签名异常");
        }
    }

    @Override
    public int getRetryCount() {
        return 10;
    }
}
