package cn.talritix.farm.NetWrok;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's fields, set at login, to every request to the farm server as headers
 * of the same names.
 */
public class MyInterceptor implements Interceptor {
    public static String ACCESS_TOKEN;
    public static String user_id;
    public static String login_name;
    public static String device_id;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        header(request, "ACCESS_TOKEN", ACCESS_TOKEN);
        header(request, "user_id", user_id);
        header(request, "login_name", login_name);
        header(request, "device_id", device_id);
        return chain.proceed(request.build());
    }

    private static void header(Request.Builder request, String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
    }
}
