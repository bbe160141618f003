/*
 * Gives the app one shared Retrofit client for its backend. Each public method forwards to the
 * matching ApiService call with a new header map, and returns an RxJava Observable that sends the
 * request when it is subscribed. Every request goes through OkHttp with fixed timeouts, retry on
 * connection failure and the ApiRedirect interceptor. A network interceptor adds the token held in
 * LocalData at send time. Responses are parsed by Gson with a custom Date adapter.
 */
package com.dorteto.shouhui.request;

import apiserver.ApiRedirect;

import com.dalmeren.data.LocalData;
import com.dalmeren.request.BooleanResult;
import com.dalmeren.request.JsonConverterFactory;
import com.dalmeren.request.Result;
import com.dalmeren.request.StringResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.dorteto.shouhui.entity.FeedbackBody;
import com.dorteto.shouhui.entity.OAuthQQBody;
import com.dorteto.shouhui.entity.OAuthResult;
import com.dorteto.shouhui.entity.ServicePlanListResult;
import com.dorteto.shouhui.entity.SystemInfoBody;
import com.dorteto.shouhui.entity.UserInfoBody;
import com.dorteto.shouhui.entity.UserInfoResult;
import com.dorteto.shouhui.entity.VersionResult;
import com.dorteto.shouhui.entity.WechatOrderResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public class RequestClient {

    /**
     * Static, yet set from the instance constructor; only the single holder instance ever assigns
     * it.
     */
    private static ApiService apiService;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    private OkHttpClient httpClient;

    /**
     * Every path starts with "/", so Retrofit resolves it against the host root, and any path
     * placed in the base URL would be dropped.
     */
    interface ApiService {
        /**
         * The sign-in provider goes into the path and the provider's code into the query string;
         * wechatLogin passes "WECHAT".
         */
        @POST("/api/v1/oauth/{type}")
        Observable<OAuthResult> oauthLogin(@HeaderMap Map<String, String> heads, @Path("type") String type, @Query("code") String code);

        @POST("/api/v1/oauth/qq_login")
        Observable<OAuthResult> qqLogin(@HeaderMap Map<String, String> heads, @Body OAuthQQBody body);

        @POST("/api/v1/folk")
        Observable<StringResult> createFolk(@HeaderMap Map<String, String> heads, @Body UserInfoBody body);

        @GET("/api/v1/folk/me")
        Observable<UserInfoResult> getUserInfo(@HeaderMap Map<String, String> heads);

        @GET("/api/v1/appVersion/latest")
        Observable<VersionResult> getLatestVersion(@HeaderMap Map<String, String> heads);

        @GET("/api/v1/folk/writeoff")
        Observable<BooleanResult> writeOff(@HeaderMap Map<String, String> heads);

        @GET("/api/v1/plan")
        Observable<ServicePlanListResult> getServicePlans(@HeaderMap Map<String, String> heads);
        /**
         * The plan id goes into the path and the device id goes in a SystemInfoBody as the JSON
         * body; payWithAlipay is built the same way.
         */
        @POST("/api/v1/servicePlan/{servicePlanId}/action/payWithWechat")
        Observable<WechatOrderResult> payWithWechat(@HeaderMap Map<String, String> heads, @Path("servicePlanId") String servicePlanId, @Body SystemInfoBody body);

        @POST("/api/v1/servicePlan/{servicePlanId}/action/payWithAlipay")
        Observable<StringResult> payWithAlipay(@HeaderMap Map<String, String> heads, @Path("servicePlanId") String servicePlanId, @Body SystemInfoBody body);

        @POST("/api/v1/feedback")
        Observable<Result> submitFeedback(@HeaderMap Map<String, String> heads, @Body FeedbackBody body);
    }

    /**
     * Returns a new map on each call, so a caller that changes its headers cannot affect another
     * request.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("encrypt-type", "rsa");
        return headers;
    }

    private RequestClient() {
        initRetrofit();
    }

    public static RequestClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM builds instance on the first getInstance call and only once, even when several
     * threads call it at the same time.
     */
    private static class SingletonHolder {
        private static final RequestClient instance = new RequestClient();
    }

    private synchronized void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Sends every call to the server that shouhui.api.url names.
        builder.addInterceptor(new ApiRedirect());
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // As a network interceptor it runs on each request that goes out over the network, retries
        // included. It reads the token at that moment, so a new login takes effect without
        // rebuilding the client.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // addHeader appends rather than replaces, so a request that already carries
                // X-Auth-Token sends the header twice.
                Request request = original.newBuilder()
                        .addHeader("X-Auth-Token", LocalData.get().getToken())
                        .build();
                return chain.proceed(request);
            }
        });
        httpClient = builder.build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates arrive as epoch milliseconds
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // A value of 1500 becomes a Date 1.5 seconds after the epoch; a JSON object or
                // array here makes getAsJsonPrimitive throw IllegalStateException.
                return new Date((json.getAsJsonPrimitive().getAsLong()));
            }
        });
        Gson gson = gsonBuilder.create();
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://api.sketchapp.example")
                .client(httpClient)
                .addConverterFactory(JsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Wraps the generic oauth endpoint with the provider fixed to WECHAT; the code comes from the
     * WeChat sign-in reply.
     */
    public Observable<OAuthResult> wechatLogin(String code) {
        return apiService.oauthLogin(buildHeaders(), "WECHAT", code);
    }

    public Observable<OAuthResult> qqLogin(OAuthQQBody body) {
        return apiService.qqLogin(buildHeaders(), body);
    }

    public Observable<StringResult> createFolk(UserInfoBody body) {
        return apiService.createFolk(buildHeaders(), body);
    }

    public Observable<UserInfoResult> getUserInfo() {
        return apiService.getUserInfo(buildHeaders());
    }

    public Observable<VersionResult> getAppVersion() {
        return apiService.getLatestVersion(buildHeaders());
    }

    public Observable<BooleanResult> writeOff() {
        return apiService.writeOff(buildHeaders());
    }

    public Observable<ServicePlanListResult> getServicePlans() {
        return apiService.getServicePlans(buildHeaders());
    }

    public Observable<WechatOrderResult> payWithWechat(String servicePlanId, String macId) {
        return apiService.payWithWechat(buildHeaders(), servicePlanId, new SystemInfoBody(macId));
    }

    public Observable<StringResult> payWithAlipay(String servicePlanId, String macId) {
        return apiService.payWithAlipay(buildHeaders(), servicePlanId, new SystemInfoBody(macId));
    }

    public Observable<Result> submitFeedback(FeedbackBody body) {
        return apiService.submitFeedback(buildHeaders(), body);
    }
}
