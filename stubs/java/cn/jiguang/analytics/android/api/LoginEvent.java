package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's login event: the login method and whether it succeeded.
 */
public class LoginEvent extends Event {
    public LoginEvent(String loginMethod, boolean loginSuccess) {
        super(loginMethod);
        addKeyValue("success", "" + loginSuccess);
    }
}
