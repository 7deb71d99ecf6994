/*
 * Keeps the signed-in user as Gson JSON under one PrefsStore key and reads that key again on every
 * call, so this instance caches nothing. saveUser writes the key, and a null user clears it.
 * getUser reads it back, and getToken and isLoggedIn build on getUser. refresh asks the server
 * through ApiService, saves the returned user and then runs its callback. PrefsStore.init must
 * have run first, because every method goes through its preferences.
 */
package u3;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.veltelor.lightingsimulation.module.pojo.api.LsUser;
import com.veltelor.lightingsimulation.module.pojo.api.RetEnum;
import com.veltelor.lightingsimulation.module.pojo.api.RetLogin;

import i3.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import v3.PrefsStore;
import v3.ToastUtil;

/**
 * The logged-in user, kept in PrefsStore as the server sent it.
 */
public class UserSession {

    public static final UserSession instance = new UserSession();

    private static final String KEY_LS_USER = "KEY_LS_USER";

    private final Gson gson = new Gson();

    public LsUser getUser() {
        String json = PrefsStore.getInstance().getPrefs().getString(KEY_LS_USER, null);
        // A missing key gives null rather than an empty user.
        return json == null ? null : gson.fromJson(json, LsUser.class);
    }

    public String getToken() {
        LsUser user = getUser();
        // With no user the token is "" rather than null, and TextUtils.isEmpty treats both "" and
        // null as logged out.
        return user == null ? "" : user.getAppToken();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public void saveUser(LsUser user) {
        // SharedPreferences treats a null value as removing the key, so getUser returns null right
        // after this, even though apply writes to disk later.
        PrefsStore.getInstance().getPrefs().edit()
                .putString(KEY_LS_USER, user == null ? null : gson.toJson(user)).apply();
    }

    /**
     * Reloads the user from the server and keeps it; then runs done (on the main thread), whatever
     * the answer; showError shows why a reload failed.
     */
    public void refresh(boolean showError, Runnable done) {
        // With no token there is nothing to query, so done runs at once on the caller's thread.
        if (!isLoggedIn()) {
            done.run();
            return;
        }
        ApiService.instance.getApi().queryUser(getToken()).enqueue(new Callback<RetLogin>() {
            @Override
            public void onResponse(Call<RetLogin> call, Response<RetLogin> response) {
                RetLogin body = response.body();
                // The stored user changes only on a success code that carries a user; a failed
                // answer leaves the old one in place.
                if (body != null && body.getCode() == RetEnum.SUC.code && body.getLsUser() != null) {
                    saveUser(body.getLsUser());
                }
                // A success code without a user stays silent, and only a missing body or a
                // non-success code is toasted.
                if (showError && (body == null || body.getCode() != RetEnum.SUC.code)) {
                    ToastUtil.show(body == null ? "error, server" : body.getMessage());
                }
                done.run();
            }

            @Override
            public void onFailure(Call<RetLogin> call, Throwable t) {
                if (showError) {
                    // Concatenating with "" turns a null message into the text "null".
                    ToastUtil.show("" + t.getLocalizedMessage());
                }
                done.run();
            }
        });
    }
}
