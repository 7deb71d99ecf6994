/*
 * Fetches a CT carrier token, using the same cellular wait as the other fetchers: a NetworkManager
 * callback plus a timed wait on lock when mobile data is off. A successful reply carries encrypted
 * data rather than a plain token. fetchToken decrypts it with the request's 16-character decrypt
 * key, checks that the decrypted operatorType is CT, and returns its accessCode. Each missing or
 * invalid piece along the way ends in its own failure result with code 1.
 */
package cc.quicklogin.sdk.carriertoken;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.net.HttpClient;
import cc.quicklogin.common.net.NetworkCallback;
import cc.quicklogin.common.net.NetworkManager;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.DeviceInfoUtil;
import cc.quicklogin.common.util.EncodeUtils;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.model.ApiRequest;
import cc.quicklogin.sdk.token.TokenCallback;
import cc.quicklogin.sdk.open.OperatorType;
import vendor.json.JsonObject;

public class CtTokenFetcher {

    /**
     * Set by onAvailable from the callback thread. It remains null when mobile data was already
     * on, and HttpClient then receives null.
     */
    private Network cellularNetwork;

    /**
     * Shared monitor, so that either callback can end the wait in fetchToken early.
     */
    private final Object lock = new Object();

    public void fetchToken(final Context context, ApiRequest request, final TokenCallback tokenCallback) {

        try {
            Logger.log("ctcc id start network");
            boolean mobileDataEnabled = DeviceInfoUtil.isMobileDataEnabled(context);
            // Mobile data off is the only case that waits for a callback-provided Network before
            // sending.
            if (!mobileDataEnabled) {
                NetworkManager.getInstance(context).registerCallback(new NetworkCallback() {
                    @Override
                    public void onLost() {
                        // A lost network wakes the waiter with cellularNetwork still null, which
                        // leads to the network-switch failure result.
                        synchronized (lock) {
                            try {
                                Logger.log("ctcc id start notifyAll");
                                lock.notifyAll();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    @Override
                    public void onAvailable(Network network) {
                        Logger.log("ctcc id start network onAvailable");
                        // The field is written before notifyAll so that the waiting thread can
                        // read it once it reacquires lock.
                        cellularNetwork = network;
                        synchronized (lock) {
                            try {
                                Logger.log("ctcc id start notifyAll");
                                lock.notifyAll();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                Logger.log("ctcc id start wait");
                // wait up to 3 s for the cellular network callback
                if (cellularNetwork == null) {
                    synchronized (lock) {
                        try {
                            // Ends on notify or timeout; an interrupt is logged and then handled
                            // like a timeout.
                            lock.wait(3000);
                        } catch (InterruptedException e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
            Logger.log("ctcc id start");
            // Reached after the wait. It fails only when mobile data is off and no Network was
            // stored.
            if (!mobileDataEnabled && cellularNetwork == null) {
                tokenCallback.onResult(OperatorType.CT, 1, "蜂窝网络切换失败", "");
            } else {
                String encodedUrl = EncodeUtils.encodeToString(request.getUrl());
                // The raw URL and its EncodeUtils form are both passed to HttpClient along with
                // the encrypt key, body and content type. The call returns the reply
                // synchronously.
                String res = HttpClient.getInstance(context).request(cellularNetwork, request.getUrl(), request.getMethod(), request.getEncryptKey(), request.getBody(), encodedUrl, request.getContentType()).execute();
                Logger.log("response length==" + (res == null ? 0 : res.length()));
                if (res != null && res.length() > 0) {
                    JsonObject resultJson = new JsonObject(res);
                    // result is read as an int with -1 as the fallback. Only an explicit 0
                    // continues to decryption; otherwise the server's msg is forwarded.
                    int resultCode = resultJson.getInt("result", -1);
                    String resultMsg = resultJson.getString("msg", "失败");
                    if (resultCode == 0) {
                        String ciphertext = resultJson.getString("data", "");
                        // The decrypt key comes from the ApiRequest, not from the response. A null
                        // key and a key of the wrong length each produce a separate fixed failure
                        // message.
                        if (request.getDecryptKey() != null) {
                            String decryptKey = request.getDecryptKey();
                            // The key length must be exactly 16 characters. A 20-character key,
                            // for example, fails here without calling AesCipher.
                            if (decryptKey.length() == 16) {
                                // Uses AesCipher.DEFAULT_IV. Any exception from decryption or from
                                // parsing the decrypted text is reported through the catch block.
                                String resDecryptStr = AesCipher.decrypt(ciphertext, decryptKey, AesCipher.DEFAULT_IV, false);
                                JsonObject resJson = new JsonObject(resDecryptStr);
                                String operatorType = resJson.getString("operatorType", "CT");
                                // A missing operatorType falls back to CT and passes the check.
                                // Any other value is rejected even though the outer result was 0.
                                if ("CT".equals(operatorType)) {
                                    String accessCode = resJson.getString("accessCode", "");
                                    tokenCallback.onResult(OperatorType.CT, 0, resultMsg, accessCode);
                                } else {
                                    tokenCallback.onResult(OperatorType.CT, 1, "电信运营商错误", "");
                                }
                            } else {
                                tokenCallback.onResult(OperatorType.CT, 1, "ctkey参数异常", "");
                            }
                        } else {
                            tokenCallback.onResult(OperatorType.CT, 1, "auth参数异常", "");
                        }
                    } else {
                        tokenCallback.onResult(OperatorType.CT, 1, resultMsg, "");
                    }
                } else {
                    tokenCallback.onResult(OperatorType.CT, 1, "Response响应异常", "");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Prefers getMsg() for WebException and getMessage() for all other Throwables. The
            // stack trace is printed first.
            String msg = e instanceof WebException ? ((WebException) e).getMsg() : e.getMessage();
            tokenCallback.onResult(OperatorType.CT, 1, msg, "");
        }
    }
}
