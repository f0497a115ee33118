package cn.talritix.farm.NetWrok;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's fields, which login sets before any request, to every request to the
 * farm server as headers of the same names.
 */
public class MyInterceptor implements Interceptor {
    public static String ACCESS_TOKEN;
    public static String user_id;
    public static String login_name;
    public static String device_id;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("ACCESS_TOKEN", ACCESS_TOKEN).header("user_id", user_id)
                .header("login_name", login_name).header("device_id", device_id).build();
        return chain.proceed(request);
    }
}
