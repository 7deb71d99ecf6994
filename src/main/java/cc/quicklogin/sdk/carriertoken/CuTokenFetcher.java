/*
 * Fetches a CU carrier token. When mobile data is off, fetchToken first waits on lock, for up to
 * three seconds, for NetworkManager to deliver a Network. It then sends the prepared ApiRequest
 * over that Network and reads a flat JSON reply. Success needs code equal to "0" and a data
 * object, whose accessCode becomes the token. Every other outcome, including any Throwable from
 * the try, is reported with code 1.
 */
package cc.quicklogin.sdk.carriertoken;

import android.content.Context;
import android.net.Network;

import cc.quicklogin.common.net.HttpClient;
import cc.quicklogin.common.net.NetworkCallback;
import cc.quicklogin.common.net.NetworkManager;
import cc.quicklogin.common.util.DeviceInfoUtil;
import cc.quicklogin.common.util.EncodeUtils;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.model.ApiRequest;
import cc.quicklogin.sdk.token.TokenCallback;
import cc.quicklogin.sdk.open.OperatorType;
import vendor.json.JsonObject;

public class CuTokenFetcher {

    /**
     * Holds the Network from onAvailable. It stays null when mobile data is enabled, in which case
     * null is handed to HttpClient.
     */
    private Network cellularNetwork;

    /**
     * Monitor used to hand off between the callback threads and the thread blocked in fetchToken.
     */
    private final Object lock = new Object();

    public void fetchToken(Context context, ApiRequest request, final TokenCallback tokenCallback) {
        // Logs the calling thread id, so it can be compared with the thread id logged in
        // onAvailable.
        Logger.log("Cucc getToken 当前线程：" + Thread.currentThread().getId());

        try {
            boolean mobileDataEnabled = DeviceInfoUtil.isMobileDataEnabled(context);
            // The callback and the wait happen only when mobile data is off.
            if (!mobileDataEnabled) {
                NetworkManager.getInstance(context).registerCallback(new NetworkCallback() {
                    @Override
                    public void onLost() {
                        // Ends the wait with no Network, so the failure branch follows.
                        synchronized (lock) {
                            try {
                                lock.notifyAll();
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    @Override
                    public void onAvailable(Network network) {
                        Logger.log("onAvailable 当前线程：" + Thread.currentThread().getId());
                        // Stored before notifyAll, so the woken thread finds it non-null.
                        cellularNetwork = network;
                        synchronized (lock) {
                            try {
                                lock.notifyAll();
                            } catch (Exception ignored) {

                            }
                        }
                    }

                });

                // wait up to 3 s for the cellular network callback
                if (cellularNetwork == null) {
                    synchronized (lock) {
                        try {
                            // Woken by either callback or by the timeout. An interrupt is
                            // swallowed and ends the wait the same way.
                            lock.wait(3000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
            // Fails only when mobile data was off and no Network arrived during the wait.
            if (!mobileDataEnabled && cellularNetwork == null) {
                tokenCallback.onResult(OperatorType.CU, 1, "蜂窝网络切换失败", "");
            } else {
                String encodedUrl = EncodeUtils.encodeToString(request.getUrl());
                // Blocks until HttpClient returns the response text; exceptions reach the catch
                // below.
                String res = HttpClient.getInstance(context).request(cellularNetwork, request.getUrl(), request.getMethod(), request.getEncryptKey(), request.getBody(), encodedUrl, request.getContentType()).execute();
                Logger.log("response length==" + (res == null ? 0 : res.length()));
                if (res != null && res.length() > 0) {
                    JsonObject json = new JsonObject(res);
                    // code is compared as a string, with "-1" as the fallback. A missing code
                    // therefore falls through to the failure branch and forwards msg.
                    String resultCode = json.getString("code", "-1");
                    String resultMsg = json.getString("msg", "失败");

                    if (resultCode.equals("0")) {
                        // A success code without a data object is still reported as a failure.
                        JsonObject dataJson = json.getJSONObject("data");
                        if (dataJson != null) {
                            String token = dataJson.getString("accessCode", "***");
                            tokenCallback.onResult(OperatorType.CU, 0, resultMsg, token);
                        } else {
                            tokenCallback.onResult(OperatorType.CU, 1, "data 为空", "");
                        }
                    } else {
                        tokenCallback.onResult(OperatorType.CU, 1, resultMsg, "");
                    }
                } else {
                    tokenCallback.onResult(OperatorType.CU, 1, "Response响应异常", "");
                }
            }
        } catch (Throwable e) {
            // Uses getMsg() for WebException and getMessage() otherwise, and reports the result
            // under CU with code 1.
            String msg = e instanceof WebException ? ((WebException) e).getMsg() : e.getMessage();
            tokenCallback.onResult(OperatorType.CU, 1, msg, "");
        }
    }
}
