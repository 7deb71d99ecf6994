/*
 * Holds the server address and the Retrofit description of its endpoints. getApi builds the
 * Retrofit proxy lazily on its first call. It is synchronized, so concurrent first callers still
 * get one shared instance, backed by the single OkHttpClient. Every endpoint is a form-encoded
 * POST on a path relative to baseUrl, and Gson parses each response into its Ret type. Callbacks
 * from enqueue are posted to the main looper.
 */
package i3;

import android.os.Handler;
import android.os.Looper;

import com.veltelor.lightingsimulation.module.pojo.DbConstants;
import com.veltelor.lightingsimulation.module.pojo.api.RetCommImpl;
import com.veltelor.lightingsimulation.module.pojo.api.RetCreatePayOrder;
import com.veltelor.lightingsimulation.module.pojo.api.RetLogin;
import com.veltelor.lightingsimulation.module.pojo.api.RetQueryMemberOrder;
import com.veltelor.lightingsimulation.module.pojo.api.RetServerConfigs;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server: its address (DbConstants.mServerUrl) and its calls. Answers are delivered on
 * the main thread, as Retrofit does on a device.
 */
public class ApiService {

    /**
     * Retrofit resolves the relative endpoint paths against this URL, and teacherApplyUrl appends
     * a page name directly to it.
     */
    public static final String baseUrl = DbConstants.mServerUrl;

    public static final String teacherApplyUrl = baseUrl + "teacher_apply.html";

    public static final ApiService instance = new ApiService();

    /**
     * The one HTTP client given to Retrofit, so all API calls share its connection pool.
     */
    public final OkHttpClient client = new OkHttpClient();

    private Api api;

    /**
     * Each method only builds a Call; no request is sent until the caller runs execute or enqueue
     * on it.
     */
    public interface Api {
        @FormUrlEncoded
        @POST("api/login/wechat")
        Call<RetLogin> loginWithWechat(@Field("code") String code, @Field("deviceId") String deviceId);

        @FormUrlEncoded
        @POST("api/user")
        Call<RetLogin> queryUser(@Field("token") String token);

        @FormUrlEncoded
        @POST("api/configs")
        Call<RetServerConfigs> queryConfigs(@Field("token") String token);

        @FormUrlEncoded
        @POST("api/member/order")
        Call<RetQueryMemberOrder> queryMemberOrder(@Field("token") String token);

        @FormUrlEncoded
        @POST("api/pay/create")
        Call<RetCreatePayOrder> createPayOrder(@Field("token") String token, @Field("desc") String desc, @Field("amount") String amount);

        @FormUrlEncoded
        @POST("api/pay/query")
        Call<RetQueryMemberOrder> queryPayOrder(@Field("token") String token, @Field("outTradeId") String outTradeId);

        @FormUrlEncoded
        @POST("api/teacher/apply")
        Call<RetCommImpl> applyTeacher(@Field("token") String token);

        @FormUrlEncoded
        @POST("api/spread/bind")
        Call<RetCommImpl> bindSpread(@Field("token") String token, @Field("code") String code);
    }

    public synchronized Api getApi() {
        if (api == null) {
            // Handing main::post to Retrofit as its callback executor makes enqueue's onResponse
            // and onFailure run on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
