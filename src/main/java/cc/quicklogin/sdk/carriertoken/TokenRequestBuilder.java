/*
 * Builds the ApiRequest for one carrier and stores it in a TokenResult, which the matching fetcher
 * later sends. buildRequest reads that carrier's config key from ConfigStore, loads a
 * CarrierConfig through ConfigLoader, and uses a default CarrierConfig when nothing loads. CU gets
 * a form body signed with Md5Util, with its id and version carried in headers. CM gets a JSON body
 * signed the same way. CT is handled by buildTelecomRequest, which adds a per-request key wrapped
 * by CryptoUtil.encryptRsa, an encrypted parameter string, and a SignUtils.hmac signature. Only
 * the request field matching the operator is set.
 */
package cc.quicklogin.sdk.carriertoken;

import android.content.Context;

import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.Md5Util;
import cc.quicklogin.sdk.model.ApiRequest;
import cc.quicklogin.sdk.model.CarrierConfig;
import cc.quicklogin.sdk.model.TokenResult;
import cc.quicklogin.sdk.util.ConfigLoader;
import cc.quicklogin.sdk.util.ConfigStore;
import cc.quicklogin.sdk.util.CryptoUtil;
import cc.quicklogin.sdk.util.CipherAlgorithm;
import cc.quicklogin.sdk.util.SignUtils;
import cc.quicklogin.sdk.open.OperatorType;
import vendor.json.JsonException;
import vendor.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stateless. Both methods are static and build a new ApiRequest on each call.
 */
public class TokenRequestBuilder {

    /**
     * 构建各运营商SDK请求参数
     *
     * @param context
     * @param operator 运营商
     * @return TokenResult
     */
    public static TokenResult buildRequest(Context context, String authorXmlAssetPath, OperatorType operator) {
        // Each branch reads its own config key from this store. A null from ConfigLoader.load
        // means no stored config, and defaults are used instead.
        ConfigStore store = ConfigStore.getInstance(context);

        CarrierConfig cf;

        ApiRequest apiRequest;

        TokenResult tokenResult = new TokenResult();
        switch (operator) {
            case CT:
                cf = ConfigLoader.load(store.getCtConfigKey());
                // Passes 1 as the client-type index. buildTelecomRequest adds the extra
                // business-type parameter only for index 3.
                buildTelecomRequest(tokenResult, cf, 1);
                break;
            case CU:
                cf = ConfigLoader.load(store.getCuConfigKey());
                if (cf == null) {
                    Logger.log("联通预取号未获取到配置信息，使用SDK默认配置信息");
                    cf = new CarrierConfig();
                }
                apiRequest = new ApiRequest();
                try {
                    apiRequest.setUrl("https://opencloud.wostore.cn/openapi/netuid/preGetMobile/v1");
                    apiRequest.setMethod("post");
                    // Index 2 selects the CU entries in every CarrierConfig getter here; CT uses 1
                    // and CM uses 0.
                    String cuAppId = cf.getAppId(2);
                    String format = cf.getFormat(2);
                    String client_type = cf.getClientType(2);
                    String version = cf.getVersion(2);

                    String timeStamp = String.valueOf(System.currentTimeMillis());

                    String operatorType = "CU";
                    // The sign input joins appId, client_type, format, operatortype, timeStamp and
                    // version with no separators. For example, A, T, F, CU, 100 and V give
                    // ATFCU100V. The body repeats every field except appId and version, which
                    // travel as headers.
                    String src = cuAppId + client_type + format + operatorType + timeStamp + version;
                    String sign = Md5Util.md5(src);
                    String bodyStr = "client_type=" + client_type + "&format=" + format + "&operatortype=" + operatorType + "&timeStamp=" + timeStamp + "&sign=" + sign;
                    apiRequest.setBody(bodyStr);

                    Map<String, String> requestProperty = new HashMap<>();
                    requestProperty.put("version", version);
                    requestProperty.put("client_id", cuAppId);
                    apiRequest.setHeaders(requestProperty);
                    apiRequest.setContentType("application/x-www-form-urlencoded");
                    // setCuRequest is the last step in the try. An exception in any earlier step
                    // leaves the CU request unset and is ignored.
                    tokenResult.setCuRequest(apiRequest);
                } catch (Exception ignored) {
                }

                break;
            case CM:
                cf = ConfigLoader.load(store.getCmConfigKey());
                if (cf == null) {
                    Logger.log("移动预取号未获取到配置信息，使用SDK默认配置信息");
                    cf = new CarrierConfig();
                }
                apiRequest = new ApiRequest();
                try {
                    apiRequest.setUrl("https://verify.cmpassport.com/h5/getMobile");
                    apiRequest.setMethod("post");
                    // Each CarrierConfig getter in this branch uses index 0.
                    String cmAppId = cf.getAppId(0);
                    String cmSecret = cf.getSecret(0);
                    String businessType = cf.getBusinessType(0);
                    String version = cf.getVersion(0);

                    JsonObject jsonObject = new JsonObject();
                    String traceid = UUID.randomUUID().toString();

                    // A 17-digit yyyyMMddHHmmssSSS string built in the device's default locale.
                    // The same string goes into both the signature and the body.
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                    // traceid appears twice in the sign input and is also sent as both traceid and
                    // msgId. The secret is the last piece of the sign input and is never put in
                    // the body.
                    String signStr = cmAppId + businessType + traceid + timestamp + traceid + version + cmSecret;
                    String sign = Md5Util.md5(signStr);
                    jsonObject.put("version", version);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("appId", cmAppId);
                    jsonObject.put("businessType", businessType);
                    jsonObject.put("traceid", traceid);
                    jsonObject.put("sign", sign);
                    jsonObject.put("msgId", traceid);
                    apiRequest.setBody(jsonObject.toString());
                } catch (JsonException ignored) {
                }

                // These two lines run after the try, unlike the CU branch. A JsonException
                // therefore still stores the CM request, only without a body.
                apiRequest.setContentType("application/json");
                tokenResult.setCmRequest(apiRequest);
                break;
            default:
                break;
        }
        return tokenResult;
    }

    /**
     * 电信传入
     *
     * @param tokenResult   TokenResult
     * @param cf            CarrierConfig
     * @param clientTypeIdx int
     */
    public static TokenResult buildTelecomRequest(TokenResult tokenResult, CarrierConfig cf, int clientTypeIdx) {

        // A null config is replaced with a default CarrierConfig, matching the CU and CM branches.
        if (cf == null) {
            Logger.log("电信预取号未获取到配置信息，使用SDK默认配置信息");
            cf = new CarrierConfig();
        }

        ApiRequest apiRequest;
        apiRequest = new ApiRequest();
        try {
            apiRequest.setUrl("https://id6.me/auth/preauth.do");
            apiRequest.setMethod("post");
            // Every getter here uses index 1, except getClientType, which uses the caller's
            // clientTypeIdx.
            String ctAppId = cf.getAppId(1);
            String appSecret = cf.getSecret(1);
            String format = cf.getFormat(1);
            String version = cf.getVersion(1);
            String clientType = cf.getClientType(clientTypeIdx);
            String rsaPublicKey = cf.getPublicKey(1);

            // A new key is generated for each request and kept as the ApiRequest's encrypt key.
            // The fetcher later hands this same key to HttpClient, while paramKey carries it
            // wrapped by CryptoUtil.encryptRsa.
            String aesKey = AesCipher.generateKey();
            apiRequest.setEncryptKey(aesKey);
            String localTime = String.valueOf(System.currentTimeMillis());

            String paramKey = CryptoUtil.encryptRsa(aesKey, rsaPublicKey, CipherAlgorithm.RSA1024withRSA.getAlgorithm());
            String bizParams;
            String extraBusinessType = "qhx";
            // Only clientTypeIdx 3 appends bussinessType. buildRequest passes 1, so its requests
            // carry just the timestamp.
            if (clientTypeIdx == 3) {
                bizParams = "timeStamp=" + localTime + "&bussinessType=" + extraBusinessType;
            } else {
                bizParams = "timeStamp=" + localTime;
            }
            // paramStr is bizParams encrypted under the per-request key, using the IV bytes given
            // here rather than AesCipher.DEFAULT_IV.
            String paramStr = AesCipher.encrypt(bizParams, aesKey, "0000000000000000".getBytes(), false);

            // The HMAC input joins appId, clientType, format, paramKey, paramStr and version in
            // that order. SignUtils.hmac keys it with appSecret, and the result is hex-encoded.
            String origData = ctAppId + clientType + format + paramKey + paramStr + version;
            final byte[] sign = SignUtils.hmac(origData, appSecret);
            String signStr = SignUtils.toHex(sign);

            // The body carries the same six values plus sign. Neither appSecret nor the raw
            // per-request key is included.
            String ctBody = "appId=" + ctAppId + "&clientType=" + clientType + "&format=" + format + "&version=" + version + "&paramKey=" + paramKey + "&paramStr=" + paramStr + "&sign=" + signStr;
            apiRequest.setBody(ctBody);
        } catch (Exception e) {
            // Without its encrypted body the request is not kept, as with the other carriers.
            Logger.log("电信预取号请求参数异常：" + e.getMessage());
            return tokenResult;
        }

        // Reached only when the body was built. The same TokenResult that was passed in is
        // returned, now holding the CT request.
        apiRequest.setContentType("application/x-www-form-urlencoded");
        tokenResult.setCtRequest(apiRequest);
        return tokenResult;
    }
}
