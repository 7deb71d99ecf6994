/*
 * Callback with an int code, two strings and JSON, accepted by loginAuth.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

import org.json.JSONObject;

public interface VerifyListener {
    public abstract void onResult(int i, String s, String s2, JSONObject jsonObject);
}
