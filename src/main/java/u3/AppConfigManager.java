package u3;

import v3.PrefsStore;

/**
 * The app's settings, kept in PrefsStore.
 */
public class AppConfigManager {

    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private static final String KEY_PRIVACY_ACCEPTED = "KEY_PRIVACY_ACCEPTED";

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isPrivacyAccepted() {
        return PrefsStore.getInstance().getPrefs().getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        PrefsStore.getInstance().getPrefs().edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }
}
