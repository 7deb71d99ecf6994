/*
 * Keeps the app's settings in PrefsStore. The privacy and notification flags are stored as
 * booleans, and the server configs are cached as one JSON string. loadConfigs fetches the configs
 * through ApiService and overwrites that cache. getString, getOrderAmount and isLatestVersion
 * parse the cache again on each call. appVersionCode is written by loadConfigs and read by
 * isLatestVersion.
 */
package u3;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltelor.lightingsimulation.module.pojo.api.DbSystemConfigsKey;
import com.veltelor.lightingsimulation.module.pojo.api.LsAppConfigs;
import com.veltelor.lightingsimulation.module.pojo.api.RetEnum;
import com.veltelor.lightingsimulation.module.pojo.api.RetServerConfigs;

import java.util.Map;

import i3.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import v3.AppInfo;
import v3.PrefsStore;
import v3.ToastUtil;

/**
 * The app's settings, kept in PrefsStore.
 */
public class AppConfigManager {

    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private static final String KEY_PRIVACY_ACCEPTED = "KEY_PRIVACY_ACCEPTED";

    private static final String KEY_APP_CONFIGS = "KEY_APP_CONFIGS";

    private static final String KEY_NOTIFY_ENABLED = "KEY_NOTIFY_ENABLED";

    /**
     * Called on the main thread with the configs just loaded.
     */
    public interface ConfigCallback<T> {
        /**
         * Runs on the main thread because ApiService posts Retrofit callbacks to the main looper.
         */
        void onConfigLoaded(T configs);
    }

    private final Gson gson = new Gson();

    private int appVersionCode;

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isPrivacyAccepted() {
        return PrefsStore.getInstance().getPrefs().getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        PrefsStore.getInstance().getPrefs().edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    public boolean isNotifyEnabled() {
        // Notifications default to on when nothing is stored, while privacy acceptance defaults to
        // false.
        return PrefsStore.getInstance().getPrefs().getBoolean(KEY_NOTIFY_ENABLED, true);
    }

    public void setNotifyEnabled(boolean enabled) {
        PrefsStore.getInstance().getPrefs().edit().putBoolean(KEY_NOTIFY_ENABLED, enabled).apply();
    }

    /**
     * Loads the configs (the user's own ones too when logged in) from the server and keeps them;
     * callback, if any, gets them unless the activity is finishing. A failure shows its message and
     * calls nothing.
     */
    public void loadConfigs(Activity activity, ConfigCallback<LsAppConfigs> callback) {
        // The app's version code is recorded here for isLatestVersion; until loadConfigs has run,
        // it keeps its default of 0.
        appVersionCode = AppInfo.getInstance().getVersionCode(activity);
        // The request runs asynchronously and is sent with the current session token.
        ApiService.instance.getApi().queryConfigs(UserSession.instance.getToken()).enqueue(new Callback<RetServerConfigs>() {
            @Override
            public void onResponse(Call<RetServerConfigs> call, Response<RetServerConfigs> response) {
                RetServerConfigs body = response.body();
                // A missing body, a non-success code or missing configs shows a toast and leaves
                // the cached configs unchanged.
                if (body == null || body.getCode() != RetEnum.SUC.code || body.getInfoConfigs() == null) {
                    ToastUtil.show(body == null ? "error, server" : body.getMessage());
                    return;
                }
                // apply() writes to disk in the background but updates the in-memory prefs at
                // once, so the getConfigs call below already sees the new JSON.
                PrefsStore.getInstance().getPrefs().edit()
                        .putString(KEY_APP_CONFIGS, gson.toJson(body.getInfoConfigs())).apply();
                // The callback receives the configs parsed back from the cache, not the response
                // object itself.
                if (callback != null && !activity.isFinishing()) {
                    callback.onConfigLoaded(getConfigs());
                }
            }

            @Override
            public void onFailure(Call<RetServerConfigs> call, Throwable t) {
                // Prefixing an empty string turns a null message into the text "null" instead of
                // passing null to the toast.
                ToastUtil.show("" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Reloads the configs after the user changed: they carry the user's spread codes.
     */
    public void syncUser(Activity activity) {
        loadConfigs(activity, null);
    }

    /**
     * Parses the cached JSON on every call; when nothing is cached, LsAppConfigs is built from a
     * null map.
     */
    private LsAppConfigs getConfigs() {
        String json = PrefsStore.getInstance().getPrefs().getString(KEY_APP_CONFIGS, null);
        Map<String, String> map = json == null ? null
                : gson.fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        return new LsAppConfigs(map);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return getConfigs().getString(key, defaultValue);
    }

    public String getOrderAmount() {
        return getString(DbSystemConfigsKey.KEY_MEMBER_PRICE);
    }

    /**
     * True when this app's version code is not below the latest one the configs report.
     */
    public boolean isLatestVersion() {
        try {
            // With appVersionCode 12, a latest code of "15" gives false and "12" gives true. A
            // missing key falls back to "0", and a non-numeric value is caught below, so both of
            // those cases report true.
            return appVersionCode >= Integer.parseInt(getString(LsAppConfigs.KEY_LATEST_VERSION_CODE, "0"));
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
