/*
 * Builds one shared HTTP client and Retrofit service for the app's backend, and wraps each
 * endpoint in a method that returns an RxJava Observable. Every call goes through the same OkHttp
 * chain: ApiRedirect first, then body-level logging, then a network interceptor that attaches the
 * auth token to HTTPS requests. JSON responses are decoded by a Gson instance that reads dates as
 * epoch milliseconds. Most wrappers add the header map from buildHeaders. The two calls that use
 * absolute URLs send no such map.
 */
package com.dalmeren.request;

import android.net.Uri;

import apiserver.ApiRedirect;

import com.dalmeren.data.LocalData;
import com.dalmeren.effect.model.EffectListResult;
import com.dalmeren.extract.result.ExtractResult;
import com.dalmeren.handdraw.data.ElementListResponse;
import com.dalmeren.handdraw.data.ElementPageResponse;
import com.dalmeren.handdraw.data.HandDrawCategoryResult;
import com.dalmeren.music.entity.MusicListResult;
import com.dalmeren.music.entity.SongListResponse;
import com.dalmeren.music.entity.SongSearchResponse;
import com.dalmeren.subtitles.entity.BgResult;
import com.dalmeren.subtitles.entity.FontPage;
import com.dalmeren.subtitles.entity.StyleResult;
import com.dalmeren.subtitles.entity.TransferRequest;
import com.dalmeren.subtitles.entity.TranslateRequest;
import com.dalmeren.subtitles.entity.TranslateResponse;
import com.dalmeren.subtitles.entity.VoiceResult;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ResUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class ApiClient {

    /**
     * Package-private so other classes in this package can label JSON request bodies the same way
     * translate does.
     */
    static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient httpClient;

    /**
     * Static, but assigned in initClient, so it is only set once the singleton has been created
     * through getInstance.
     */
    private static ApiService apiService;

    /**
     * Each call returns a new map, so a caller that changes one request's headers cannot affect
     * another's.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("encrypt-type", "rsa");
        return headers;
    }

    /**
     * 静态内部类实现单例
     */
    private static class SingletonHolder {
        /**
         * The JVM builds this when the holder class is first loaded, on the first getInstance
         * call, so creation is lazy and happens once without explicit locking.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ApiClient() {
        initClient();
    }

    /**
     * Must run before any wrapper method uses apiService; the private constructor guarantees this.
     */
    private synchronized void initClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Sends every call, the absolute URLs too, to the server that shouhui.api.url names.
        httpClientBuilder.addInterceptor(new ApiRedirect());

        // Added after ApiRedirect, so it logs each request as ApiRedirect leaves it. It does not
        // log the X-Auth-Token header, which is added later at network level.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtils.logDebug(message);
                }
            });
        // BODY level logs full request and response bodies through LogUtils.logDebug, including
        // uploaded voice bytes and encrypted payloads.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClientBuilder.addInterceptor(loggingInterceptor);

        // A slow connection fails after 30 seconds. A stalled read or write fails after 60
        // seconds.
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);

        // Registered as a network interceptor, so it runs after every application interceptor and
        // once per actual network attempt, including redirects and retries.
        httpClientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Plain HTTP requests pass through without a token. For example, searchLrc's http
                // address gets none unless the request reaching this point has become HTTPS.
                if (!request.isHttps()) {
                    return chain.proceed(request);
                }
                Request.Builder nRequestBuilder = request.newBuilder();
                // The token is read from LocalData on every request, so a token saved after login
                // is used by later calls without rebuilding the client.
                nRequestBuilder.addHeader("X-Auth-Token", LocalData.get().getToken());
                request = nRequestBuilder.build();
                return chain.proceed(request);
            }
        });

        httpClient = httpClientBuilder.build();


        GsonBuilder gsonBuilder = new GsonBuilder();

        // Dates arrive as epoch-millisecond numbers. For example, 1500 becomes a Date 1.5 seconds
        // after the epoch. A date sent as a JSON string or object makes getAsJsonPrimitive throw.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = gsonBuilder.create();

        // Relative paths such as /api/v1/newfont resolve against this base. searchLrc and
        // searchMusic give absolute URLs, which Retrofit uses in place of the base.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://vss.service.example")
            .client(httpClient)
            .addConverterFactory(JsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Retrofit builds each Observable cold, so no request is sent until something subscribes to
     * it.
     */
    public interface ApiService {
        //推荐特效
        @GET("/api/v1/aeModel/enabled")
        Observable<EffectListResult> getAeModels(@HeaderMap Map<String, String> headers, @Query("enabled") int enabled, @Query("category") String category);

        /**
         * Fetches the category list that the getHandDrawImages category argument is chosen from.
         */
        @GET("/api/v1/HandDrawImage/categories")
        Observable<HandDrawCategoryResult> getHandDrawCategories(@HeaderMap Map<String, String> headers);

        @GET("/api/v1/HandDrawImage")
        Observable<ElementPageResponse> getHandDrawImages(@HeaderMap Map<String, String> headers, @Query("category") String category, @Query("page") Integer page, @Query("size") Integer size);

        @GET("/api/v1/HandDrawImage/search")
        Observable<ElementListResponse> searchHandDrawImages(@HeaderMap Map<String, String> headers, @Query("tag") String tag, @Query("page") Integer page, @Query("size") Integer size);

        @GET("/api/v1/newfont")
        Observable<FontPage> getNewFonts(@HeaderMap Map<String, String> headers, @Query("page") Integer page, @Query("size") Integer size);

        @GET("/api/v1/bgvideo")
        Observable<BgResult> getBgVideos(@HeaderMap Map<String, String> headers, @Query("category") String category, @Query("page") Integer page, @Query("size") Integer size);

        @GET("/api/v1/bgImage")
        Observable<BgResult> getBgImages(@HeaderMap Map<String, String> headers, @Query("category") String category, @Query("page") Integer page, @Query("size") Integer size);

        @GET("/api/v1/StyleTemplate")
        Observable<StyleResult> getStyleTemplates(@HeaderMap Map<String, String> headers, @Query("category") String category, @Query("page") int page, @Query("size") int size);

        @GET("/api/v1/watermark/default")
        Observable<ExtractResult> getWatermark(@HeaderMap Map<String, String> headers, @Query("url") String url);

        @GET("/api/v1/voice/result")
        Observable<VoiceResult> getVoiceResult(@HeaderMap Map<String, String> headers, @Query("taskId") String taskId, @Query("isSplitWords") String isSplitWords);

        @POST("/api/v1/translate/xf")
        Observable<TranslateResponse> translateXf(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        @POST("/api/v1/alivoice/transferFromWord")
        Observable<ResponseBody> transferFromWord(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        @GET("/api/v1/lyric")
        Observable<SongSearchResponse> getLyric(@HeaderMap Map<String, String> headers, @Query("content") String content, @Query("page") int page, @Query("size") int size);

        /**
         * Takes the multipart body that uploadVoice builds and returns the server's reply as a
         * StringResult.
         */
        @POST("/api/v1/voice/listen")
        Observable<StringResult> listenVoice(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        //搜索歌词音乐
        @GET("http://203.0.113.10/api.php?m=music&a=searchlrc")
        Observable<SongListResponse> searchLrc(@Query("text") String text);

        //根据url搜索音乐
        @GET
        Observable<MusicListResult> searchMusicByUrl(@Url String url, @Query("category") String category, @Query("page") Integer page, @Query("size") Integer size);
    }

    /**
     * The enabled query is always sent as 1.
     */
    public Observable<EffectListResult> getAeModels(String category) {
        return apiService.getAeModels(buildHeaders(), 1, category);
    }

    public Observable<HandDrawCategoryResult> getHandDrawCategories() {
        return apiService.getHandDrawCategories(buildHeaders());
    }

    public Observable<ElementPageResponse> getHandDrawImages(String category, int page, int size) {
        return apiService.getHandDrawImages(buildHeaders(), category, page, size);
    }

    public Observable<ElementListResponse> searchHandDrawImages(String tag, int page, int size) {
        return apiService.searchHandDrawImages( buildHeaders(), tag, page, size);
    }

    public Observable<FontPage> getNewFonts(int page, int size) {
        return apiService.getNewFonts(buildHeaders(), page, size);
    }

    public Observable<SongListResponse> searchLrc(String q) {
        return apiService.searchLrc(q);
    }

    /**
     * Sends the whole file as one multipart form part named file.
     */
    public Observable<StringResult> uploadVoice(File clips) {
        // The part is labeled multipart/form-data, not an audio type. Its length comes from the
        // file on disk when the body is written.
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), clips);
        // Uri.encode on the next line percent-encodes the file name. For example, "my clip.wav" is
        // sent as "my%20clip.wav", so spaces and non-ASCII characters stay safe in the
        // Content-Disposition header.
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // add form data part
        b.addFormDataPart("file", Uri.encode(clips.getName()), file);

        MultipartBody body = b.build();

        return apiService.listenVoice(buildHeaders(), body);
    }

    /**
     * Sends the search text q as the category query parameter to a fixed absolute URL. This call
     * passes no header map, so the request goes without the encrypt-type header.
     */
    public Observable<MusicListResult> searchMusic(String q, int page, int size) {
        return apiService.searchMusicByUrl("https://tav.service.example/api/v1/music", q, page, size);
    }

    public Observable<BgResult> getBgVideos(String category, int page, int size) {
        return apiService.getBgVideos(buildHeaders(), category, page, size);
    }

    public Observable<BgResult> getBgImages(String category, int page, int size) {
        return apiService.getBgImages(buildHeaders(), category, page, size);
    }

    /**
     * Asks only for the first page, page 0, with 20 templates. Any further templates are never
     * fetched.
     */
    public Observable<StyleResult> getStyleTemplates(String category) {
        return apiService.getStyleTemplates(buildHeaders(), category, 0, 20);
    }

    /**
     * The url argument is sent as a query parameter, so Retrofit URL-encodes it.
     */
    public Observable<ExtractResult> getWatermark(String url) {
        return apiService.getWatermark(buildHeaders(), url);
    }

    public Observable<VoiceResult> getVoiceResult(String taskId, String isSplitWords) {
        return apiService.getVoiceResult(buildHeaders(), taskId, isSplitWords);
    }

    /**
     * The body is whatever TranslateRequest.toString returns, sent as-is under the JSON media
     * type. That method's output has to be valid JSON for the server.
     */
    public Observable<TranslateResponse> translate(TranslateRequest request) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, request.toString());
        return apiService.translateXf(buildHeaders(), body);
    }

    public Observable<ResponseBody> transferFromWord(TransferRequest body) {
        // Encrypts the request's string form with AesCrypto, using the key stored in the secretKey
        // string resource.
        String content = AesCrypto.encrypt(body.toString(), ResUtils.getString(R.string.secretKey));
        // Removes every line break from the encrypted text, so the text/plain body is a single
        // line.
        content = content.replaceAll("\n", "");
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        // The response comes back as a raw ResponseBody, not a decoded type. The subscriber has to
        // read and close it.
        return apiService.transferFromWord(buildHeaders(), requestBody);
    }

    /**
     * userId goes out as the content query parameter and orderType as page. The page size is fixed
     * at 20.
     */
    public Observable<SongSearchResponse> getLyric(String userId, int orderType) {
        return apiService.getLyric(buildHeaders(), userId, orderType, 20);
    }
}
