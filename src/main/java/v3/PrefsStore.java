/*
 * Holds the one SharedPreferences file, lighting_simulation in private mode, behind a shared
 * instance. getPrefs returns null until init has run, so init must be called first.
 */
package v3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PrefsStore {

    private static final PrefsStore INSTANCE = new PrefsStore();

    private SharedPreferences prefs;

    public static PrefsStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("lighting_simulation", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
