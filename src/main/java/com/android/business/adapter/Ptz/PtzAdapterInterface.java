/*
 * PTZ control of a channel's camera: direction and lens moves, preset points, channel status, step
 * size and a box to zoom to. Five of the six calls declare BusinessException.
 */
package com.android.business.adapter.Ptz;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.PtzPrePointInfo;
import com.android.business.exception.BusinessException;

import java.util.List;

/**
 * PTZ (pan, tilt, zoom) control of a channel's camera.
 */
public interface PtzAdapterInterface {

    int operatePTZ(ChannelInfo.PtzOperation operation, String channelId, int channelNo, boolean stop) throws
            BusinessException;

    List<PtzPrePointInfo> queryPtzPrePoints(String deviceCode) throws BusinessException;

    int operatePtzPrePoint(PtzPrePointInfo.PtzPrePointOperation operation, String channelId, int channelNo,
                           String preId, String prePointName) throws BusinessException;

    int queryChannelStatus(String channelId, int length);

    void setStep(int step) throws BusinessException;

    /**
     * The box is the drag's start and end points in a view of length × height pixels.
     */
    void operateSitPosition(String channelCode, int startX, int startY, int endX, int endY, int length, int height,
                            String platTypePrefix) throws BusinessException;
}
