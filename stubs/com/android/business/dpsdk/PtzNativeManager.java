package com.android.business.dpsdk;

import com.android.business.dpsdk.entity.QueryPtzPrePointResp;
import com.android.business.entity.PtzPrePointInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera platform's native PTZ SDK, a server that commands cameras, which is not
 * here. It accepts every command for a channel code that is not blank (answer 0), keeps the last
 * one in {@link #lastCommand} and keeps preset points per channel code. Refusals: 1 for a
 * blank code, 2 for an unknown preset point.
 */
public class PtzNativeManager {

    /** The last command for a channel code that is not blank, as "name arguments". */
    public static volatile String lastCommand;

    private static final Map<String, Map<String, String>> prePoints = new LinkedHashMap<>();

    private static int accept(String code, String command) {
        if (code == null || code.trim().isEmpty()) {
            return 1;
        }
        lastCommand = command;
        return 0;
    }

    public static int operatePtzDirection(int direction, String channelId, int channelNo, boolean stop) {
        return accept(channelId, "direction " + direction + " " + channelId + " " + channelNo + " " + stop);
    }

    public static int operatePtzCamera(int operation, String channelId, int channelNo, boolean stop) {
        return accept(channelId, "camera " + operation + " " + channelId + " " + channelNo + " " + stop);
    }

    public static int operatePtzSit(String channelCode, int x, int y, int size) {
        return accept(channelCode, "sit " + channelCode + " " + x + " " + y + " " + size);
    }

    public static int queryChannelStatus(String channelId, int length) {
        return accept(channelId, "status " + channelId + " " + length);
    }

    public static synchronized QueryPtzPrePointResp queryPtzPrePoints(String deviceCode) {
        QueryPtzPrePointResp resp = new QueryPtzPrePointResp();
        resp.result = accept(deviceCode, "query " + deviceCode);
        if (resp.result == 0) {
            resp.prePonits = new ArrayList<>();
            prePoints.getOrDefault(deviceCode, new LinkedHashMap<>())
                    .forEach((code, name) -> resp.prePonits.add(new PtzPrePointInfo(code, name)));
        }
        return resp;
    }

    /** operateType: 1 go to, 2 add, 3 delete. */
    public static synchronized int operatePtzPrePoint(int operateType, String channelId, int channelNo, String preId,
                                                      String name) {
        int refused = accept(channelId, "prepoint " + operateType + " " + channelId + " " + channelNo + " " + preId);
        if (refused != 0) {
            return refused;
        }
        Map<String, String> points = prePoints.computeIfAbsent(channelId, k -> new LinkedHashMap<>());
        if (operateType == 2) {
            points.put(preId, name);
        } else if (!points.containsKey(preId)) {
            return 2;
        } else if (operateType == 3) {
            points.remove(preId);
        }
        return 0;
    }
}
