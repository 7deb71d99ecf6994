package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltelor.lightingsimulation.module.pojo.api.LsUser;

import i3.ApiService;
import u3.UserSession;

/**
 * For tests that reach the server stand-in: starts it (on the port of the "ls.server" setting
 * that the pom gives the tests) and waits for the app's server calls.
 */
public final class ServerTests {

    private ServerTests() {
    }

    public static StubServer start() throws Exception {
        // No connection kept from an earlier test: OkHttp would silently retry a call that a
        // fault drops on such a connection.
        ApiService.instance.client.connectionPool().evictAll();
        return StubServer.ensureStarted();
    }

    /**
     * Runs the main looper until no server call is in flight and no answer waits to be handled.
     */
    public static void settle() throws InterruptedException {
        okhttp3.Dispatcher dispatcher = ApiService.instance.client.dispatcher();
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("server calls still running");
    }

    /**
     * Logs in on the server as the user of a WeChat code and keeps that user in UserSession.
     */
    public static LsUser login(String wechatCode) throws Exception {
        LsUser user = ApiService.instance.getApi().loginWithWechat(wechatCode, "test-device").execute().body().getLsUser();
        UserSession.instance.saveUser(user);
        return user;
    }
}
