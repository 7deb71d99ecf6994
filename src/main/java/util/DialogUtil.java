package util;

import android.app.Activity;

import com.veltelor.lightingsimulation.view.android.CommonDialog;

/**
 * Builds the app's message dialogs; the caller shows them.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * The message may carry simple HTML; an empty confirm text keeps the default one.
     */
    public static CommonDialog showDialog(Activity activity, String message, String confirmText, boolean showCancel, CommonDialog.DialogActions actions) {
        return new CommonDialog(activity, message, confirmText, showCancel, actions);
    }

    public static CommonDialog showExitDialog(Activity activity, CommonDialog.DialogActions actions) {
        return showDialog(activity, "确定退出本次测试吗？", "退出", true, actions);
    }
}
