/*
 * Fetches a CM carrier token for a prepared ApiRequest and reports the outcome through
 * TokenCallback. When mobile data is off, fetchToken registers a NetworkManager callback and
 * blocks the calling thread on lock until onAvailable stores a Network, onLost fires, or the wait
 * times out. If no Network arrived, it reports a failure. Otherwise it sends the request over
 * cellularNetwork and maps the fields of the reply's body object to the callback, with code 0 for
 * success and 1 for failure. A Throwable thrown inside the try is also turned into a failure
 * result.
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

public class CmTokenFetcher {

    /**
     * Written by onAvailable on the callback's thread and read by fetchToken after the wait. It
     * stays null when mobile data is enabled, and that null is passed to HttpClient as the
     * network.
     */
    private Network cellularNetwork;

    /**
     * Monitor shared by the timed wait in fetchToken and the notifyAll calls in both callback
     * methods.
     */
    private final Object lock = new Object();

    public void fetchToken(final Context context, ApiRequest request, final TokenCallback tokenCallback) {
        try {
            // Only with mobile data off does the fetcher register a callback and wait for a
            // Network. With mobile data on, it goes straight to the request.
            boolean mobileDataEnabled = DeviceInfoUtil.isMobileDataEnabled(context);

            if (!mobileDataEnabled) {
                NetworkManager.getInstance(context).registerCallback(new NetworkCallback() {
                    @Override
                    public void onLost() {
                        // Wakes the waiter without setting a Network, so fetchToken stops waiting
                        // early and then takes the failure branch below.
                        synchronized (lock) {
                            try {
                                lock.notifyAll();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    @Override
                    public void onAvailable(Network network) {
                        // Assigned before notifyAll, so the woken thread sees the Network when it
                        // checks the field after the wait.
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
                            // Returns on a notifyAll from either callback or when the timeout
                            // ends. An interrupt is swallowed and ends the wait just as a timeout
                            // does.
                            lock.wait(3000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
            // Fails only when a Network was needed and none arrived, whether from timeout or
            // onLost. With mobile data on, this branch is never taken.
            if (!mobileDataEnabled && cellularNetwork == null) {
                tokenCallback.onResult(OperatorType.CM, 1, "蜂窝网络切换失败", "");
            } else {
                String encodedUrl = EncodeUtils.encodeToString(request.getUrl());
                // execute() returns the response text directly, so this call blocks the current
                // thread; anything it throws lands in the catch below.
                String res = HttpClient.getInstance(context).request(cellularNetwork, request.getUrl(), request.getMethod(), request.getEncryptKey(), request.getBody(), encodedUrl, request.getContentType()).execute();
                Logger.log("response length==" + (res == null ? 0 : res.length()));
                if (res != null && res.length() > 0) {
                    JsonObject json = new JsonObject(res);
                    JsonObject bodyJson = json.getJSONObject("body");
                    if (bodyJson != null && bodyJson.length() > 0) {
                        String resultCode = bodyJson.getString("resultCode", "-1");
                        String resultDesc = bodyJson.getString("resultDesc", "失败");
                        // Only a resultCode of 103000 counts as success. Any other code, including
                        // the fallback -1 for a missing field, forwards resultDesc with code 1.
                        if (resultCode.equals("103000")) {
                            String token = bodyJson.getString("token", "***");
                            tokenCallback.onResult(OperatorType.CM, 0, resultDesc, token);
                        } else {
                            tokenCallback.onResult(OperatorType.CM, 1, resultDesc, "");
                        }
                    } else {
                        tokenCallback.onResult(OperatorType.CM, 1, "body响应异常", "");
                    }

                } else {
                    tokenCallback.onResult(OperatorType.CM, 1, "Response响应异常", "");
                }
            }
        } catch (Throwable e) {
            // WebException supplies its text through getMsg(). Any other Throwable uses
            // getMessage(), which may be null and is passed on unchanged.
            String msg = e instanceof WebException ? ((WebException) e).getMsg() : e.getMessage();
            tokenCallback.onResult(OperatorType.CM, 1, msg, "");
        }
    }


}
