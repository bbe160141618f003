// The setting that points the app at the API stand-in server (ApiServer): when the system property
// shouhui.api.url is set (e.g. http://127.0.0.1:PORT), every request URL of the app's HTTP clients
// gets that scheme, host and port, so no run calls a host that the code names.
package apiserver;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiRedirect implements Interceptor {

    public static final String PROPERTY = "shouhui.api.url";

    /** The URL moved to the setting's scheme, host and port; unchanged when the setting is not set. */
    public static String rewrite(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : rewrite(parsed).toString();
    }

    private static HttpUrl rewrite(HttpUrl url) {
        String setting = System.getProperty(PROPERTY);
        HttpUrl target = setting == null ? null : HttpUrl.parse(setting);
        if (target == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(rewrite(request.url())).build());
    }
}
