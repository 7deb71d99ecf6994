/*
 * Plays WeChat's side using the real SDK classes, with no WeChat app present. Installing a package
 * record under WeChat's name lets the app's SDK treat WeChat as present, so its requests leave as
 * started activities. answer() has the SDK itself send a response from a context that reports
 * WeChat's package name. It then takes the resulting intent from the application's start queue,
 * ready to launch the app's wxapi entry activity.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays WeChat's part with the real SDK: installs its package (so the app's requests leave as
 * started intents) and answers the app's wxapi entry activities.
 */
public final class WeChatHost {

    /**
     * Holds only static helpers.
     */
    private WeChatHost() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The meta-data bundle must exist before the payment entry key is put into it.
        info.applicationInfo.metaData = new Bundle();
        // Where WeChat takes payments.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The intent WeChat sends to the app's wxapi.ENTRY activity with this response.
     */
    public static Intent answer(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response is serialized into the bundle that the SDK carries to the app.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is the app's package plus .wxapi. plus the entry name, for example the
        // package followed by .wxapi.WXEntryActivity.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "wechat";
        // Delegates to the application but reports WeChat's package name, so the message appears
        // to come from WeChat.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // The send starts the target activity through the wrapped application, so the intent lands
        // on that application's start queue and is popped next.
        MMessageActV2.send(wechat, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The token extra carries the same value as args.token.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }
}
