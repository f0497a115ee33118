package cn.talritix.farm.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import cn.talritix.farm.DHgDss.DHConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's log file on external storage.
 */
public class LogUtil {

    /**
     * Uploads the log file, where one exists, to the farm server in the background; nothing
     * waits for it, and a failure is only logged.
     */
    public static void pushLogFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "talritix/farm.log");
        if (!file.isFile()) {
            return;
        }
        Request request = new Request.Builder().url(DHConfig.BASE_URL + "log/upload")
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file)).build();
        DHConfig.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
