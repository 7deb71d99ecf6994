/*
 * Exposes static verification-style entry points whose bodies are empty or return false. The two
 * checks always report unavailable. None of the listeners or callbacks passed in is ever called
 * from here, so callers that gate on isInitSuccess or checkVerifyEnable always take their fallback
 * path.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

import android.content.Context;

import com.veltelor.lightingsimulation.module.settings.SettingsActivity;
import com.veltelor.lightingsimulation.module.settings.login.LoginActivity;

/**
 * @deprecated 极光认证接口的空实现。
 */
@Deprecated
public class JVerificationInterface {

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(SettingsActivity settingsActivity) {
        return false;
    }

    /**
     * The int argument and the listener are ignored, so no pre-login result is ever delivered.
     */
    public static void preLogin(SettingsActivity settingsActivity, int i, PreLoginListener preLoginListener) {

    }

    public static void dismissLoginAuthActivity() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
    }

    public static void loginAuth(LoginActivity loginActivity, VerifyListener verifyListener) {
    }

    public static void init(Context context, RequestCallback requestCallback) {

    }

    public static void setDebugMode(boolean enable) {

    }
}
