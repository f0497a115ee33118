package farmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the farm server, the app's own backend, which is not here. It listens on a loopback
 * port and answers from a data file (stubs/farm-server.json: users by ACCESS_TOKEN, each with
 * its channels, and whether each is online):
 * GET dh/channels (the user's channels), POST dh/equipment/login (form equipment_num,
 * network_id: the channel's url if it is the user's and online) and POST log/upload (kept in
 * {@link #logs}). Answers are {"code":0,"data":…} or {"code":…,"msg":…}.
 */
public class FarmServer {
    /** Uploaded logs, as "user_id: text". */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private final JSONObject users;
    private final HttpServer server;

    public FarmServer(String dataFile) throws IOException, JSONException {
        users = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, for DHConfig.BASE_URL. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange);
        } catch (JSONException e) {
            answer = error(400, e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException {
        JSONObject user = users.optJSONObject(String.valueOf(exchange.getRequestHeaders().getFirst("ACCESS_TOKEN")));
        if (user == null) {
            return error(401, "登录已失效，请重新登录");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray channels = user.getJSONArray("channels");
        switch (exchange.getRequestURI().getPath()) {
            case "/dh/channels":
                return new JSONObject().put("code", 0).put("data", channels).toString();
            case "/log/upload":
                logs.add(user.getString("user_id") + ": " + body);
                return "{\"code\":0}";
            case "/dh/equipment/login":
                JSONObject form = new JSONObject();
                for (String pair : body.split("&")) {
                    String[] field = pair.split("=", 2);
                    form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
                }
                String id = form.optString("equipment_num") + "$1$0$" + form.optString("network_id");
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    if (channel.getString("id").equals(id)) {
                        return channel.getBoolean("online")
                                ? new JSONObject().put("code", 0).put("data", new JSONObject().put("url", channel.getString("url"))).toString()
                                : error(3, "设备不在线");
                    }
                }
                return error(404, "设备不存在");
            default:
                return error(404, "no such call");
        }
    }

    private static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }
}
