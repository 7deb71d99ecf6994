/*
 * Opens the donation page in WebViewActivity, titled from a string resource. The URL is
 * DbConstants.mServerUrl with donation.html appended by plain concatenation, so mServerUrl must
 * end with its separator.
 */
package util;

import android.app.Activity;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.pojo.DbConstants;
import com.veltelor.lightingsimulation.module.webview.WebViewActivity;

/**
 * Opens the page where users can thank the author with a donation.
 */
public final class DonationManager {

    private static final DonationManager INSTANCE = new DonationManager();

    public static DonationManager getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity) {
        WebViewActivity.open(activity, activity.getString(R.string.exam_item_label_thank_money_test), DbConstants.mServerUrl + "donation.html");
    }
}
