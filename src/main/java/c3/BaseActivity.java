package c3;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import banner.BannerAd;
import banner.BannerAdConfig;

/**
 * Base of the app's screens: the time spent in the foreground and the ad hooks that screens override.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Milliseconds this screen has spent in the foreground so far.
     */
    public long stayDuration;

    private long resumedAt;

    public BannerAd bannerAd;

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
        View container = getAdContainer();
        if (isAdEnabled() && container instanceof ViewGroup) {
            bannerAd = new BannerAd(new BannerAdConfig(this, (ViewGroup) container, container.getWidth(), container.getHeight()));
            bannerAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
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
