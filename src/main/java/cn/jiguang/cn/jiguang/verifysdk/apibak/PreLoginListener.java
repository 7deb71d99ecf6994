/*
 * Callback with an int code, a string and JSON, accepted by preLogin.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

import org.json.JSONObject;

public interface PreLoginListener {
    public abstract void onResult(int i, String s, JSONObject jsonObject);
}
