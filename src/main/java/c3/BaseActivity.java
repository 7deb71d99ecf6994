package c3;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the time spent in the foreground and the ad hooks that screens override.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Milliseconds this screen has spent in the foreground so far.
     */
    public long stayDuration;

    private long resumedAt;

    public boolean isSplashEnabled() {
        return false;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public View getAdContainer() {
        return null;
    }

    /**
     * Puts a banner into getAdContainer() when this screen enables ads.
     */
    public void setupAd() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stayDuration += SystemClock.elapsedRealtime() - resumedAt;
    }
}
