/*
 * Requests the user's camera channels and one equipment's stream url from the farm server, then
 * passes each answer to overridable callbacks on the main thread. Both requests go through send,
 * which posts either the body or a code -1 JSON for a network error to answer. answer routes by
 * the code field and by which request was made; a successful channel list is stored in
 * map_ChannelInfo before getDHConfigNext runs. Set equipment_num and network_id before calling
 * equipmentLogin.
 */
package cn.talritix.farm.DHgDss;

import android.os.Handler;
import android.os.Looper;

import com.android.business.entity.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cn.talritix.farm.NetWrok.MyInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The camera platform's (DH) configuration from the farm server: the user's channels, and the
 * login of one equipment. The server answers {"code":0,"data":…} or {"code":…,"msg":…}. Answers
 * arrive on the main thread through the overridable callbacks.
 */
public class DHConfig {
    /** The farm server. */
    public static String BASE_URL = "https://farm.talritix.cn/api/";
    public static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MyInterceptor()).build();

    public static String equipment_num;
    public static String network_id;
    /** The user's channels by channel id ("equipment$1$0$network"), filled by getDHConfig. */
    public static Map<String, ChannelInfo> map_ChannelInfo;

    public void getDHConfigNext(String s) {
    }

    public void getDHConfigError(String s) {
    }

    public void equipmentLoginNext(String url) {
    }

    public void equipmentLoginError(String s) {
    }

    public void getDHConfig() {
        send(new Request.Builder().url(BASE_URL + "dh/channels"), true);
    }

    public void equipmentLogin() {
        FormBody form = new FormBody.Builder().add("equipment_num", equipment_num).add("network_id", network_id).build();
        send(new Request.Builder().url(BASE_URL + "dh/equipment/login").post(form), false);
    }

    private void send(Request.Builder request, boolean config) {
        // OkHttp calls back on its own thread; posting to the main looper puts every callback on
        // the UI thread.
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error becomes a code -1 answer, so it takes the same path as a server
                // refusal; String.valueOf turns a null message into "null".
                main.post(() -> answer(failure(String.valueOf(e.getMessage())), config));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread because string() blocks. The HTTP
                // status is not checked, so an error page's body is parsed like any other.
                String body = response.body().string();
                main.post(() -> answer(body, config));
            }
        });
    }

    private static String failure(String message) {
        return "{\"code\":-1,\"msg\":" + JSONObject.quote(message) + "}";
    }

    private void answer(String body, boolean config) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.getInt("code") != 0) {
                if (config) {
                    getDHConfigError(json.getString("msg"));
                } else {
                    // Login errors get the whole JSON body, not just msg.
                    equipmentLoginError(body);
                }
            } else if (config) {
                // Entries go into a new map that is assigned only after all of them parse, so a
                // bad entry leaves the previous map in place. A repeated id keeps the later entry.
                Map<String, ChannelInfo> channels = new HashMap<>();
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject channel = data.getJSONObject(i);
                    String id = channel.getString("id");
                    channels.put(id, new ChannelInfo(id, channel.getString("name"), channel.getString("url")));
                }
                map_ChannelInfo = channels;
                getDHConfigNext(body);
            } else {
                equipmentLoginNext(json.getJSONObject("data").getString("url"));
            }
        } catch (JSONException e) {
            // Unparseable JSON or a missing field is reported as a code -1 failure. failure always
            // yields parseable JSON with code and msg, so this recursion stops after one more
            // call.
            answer(failure(e.getMessage()), config);
        }
    }
}
