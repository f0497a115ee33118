/*
 * Turns PTZ requests into PtzNativeManager calls: enum operations become numeric codes, preset
 * queries are checked and copied into a new list, and a box drawn on the view becomes a center and
 * scale for a sit-position call. One instance is built lazily by the nested Instance holder and
 * returned by getInstance. The only state is the mStep field, written by setStep.
 */
package com.android.business.adapter.Ptz;

import com.android.business.dpsdk.PtzNativeManager;
import com.android.business.dpsdk.entity.QueryPtzPrePointResp;
import com.android.business.entity.ChannelInfo;
import com.android.business.entity.PtzPrePointInfo;
import com.android.business.exception.BusinessException;
import com.android.business.util.ErrorCodeConvertor;

import java.util.ArrayList;
import java.util.List;

public class PtzAdapterImpl implements PtzAdapterInterface {

    /**
     * Private so that only the Instance holder constructs the object.
     */
    private PtzAdapterImpl() {
    }

    public static PtzAdapterImpl getInstance() {
        return PtzAdapterImpl.Instance.instance;
    }

    @Override
    public int operatePTZ(ChannelInfo.PtzOperation operation, String channelId, int channelNo, boolean stop) throws
            BusinessException {
        // operateType: 镜头操作码；operateValue: 方向操作码
        int operateType = 5;
        // These starting values remain only for a case that does not overwrite them, which here is
        // apertureReduce's operateType.
        int operateValue = DSSPTZDirection.PTZ_GO_RIGHT;
        boolean isDirection = true;
        // Direction cases and Cruise send operateValue to operatePtzDirection, and the operateType
        // of 1 they set is not passed on. Lens cases send only operateType to operatePtzCamera, so
        // their operateValue of 1 goes unused. Cruise sends direction value 35. An unlisted
        // operation falls to the camera path with code 1.
        switch (operation) {
            case up:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_UP;
                break;
            case down:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_DOWN;
                break;
            case left:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_LEFT;
                break;
            case right:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_RIGHT;
                break;
            case leftUp:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_LEFTUP;
                break;
            case leftDown:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_LEFTDOWN;
                break;
            case rightUp:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_RIGHTUP;
                break;
            case rightDown:
                operateType = 1;
                operateValue = DSSPTZDirection.PTZ_GO_RIGHTDOWN;
                break;
            case Cruise:
                operateType = 1;
                operateValue = 35;
                break;
            case zoomAdd:
                operateType = 0;
                operateValue = 1;
                isDirection = false;
                break;
            case apertureAdd:
                operateType = 2;
                operateValue = 1;
                isDirection = false;
                break;
            case zoomReduce:
                operateType = 3;
                operateValue = 1;
                isDirection = false;
                break;
            case focusReduce:
                operateType = 4;
                operateValue = 1;
                isDirection = false;
                break;
            // Sets no operateType, so the camera call receives the initial 5.
            case apertureReduce:
                operateValue = 1;
                isDirection = false;
                break;
            default:
                operateType = 1;
                operateValue = 1;
                isDirection = false;
                break;
        }

        // The stop flag is passed unchanged, and the native return value goes back to the caller.
        if (isDirection) {
            return PtzNativeManager.operatePtzDirection(operateValue, channelId, channelNo, stop);
        } else {
            return PtzNativeManager.operatePtzCamera(operateType, channelId, channelNo, stop);
        }

    }

    @Override
    public List<PtzPrePointInfo> queryPtzPrePoints(String deviceCode) throws BusinessException {
        QueryPtzPrePointResp queryPtzPrePointResp = PtzNativeManager.queryPtzPrePoints(deviceCode);
        // A non-zero result throws with both the converted code and the raw code, and prePonits is
        // read only after success.
        if (queryPtzPrePointResp.result != 0) {
            throw new BusinessException(ErrorCodeConvertor.convert(queryPtzPrePointResp.result), queryPtzPrePointResp
                    .result);
        }
        List<PtzPrePointInfo> prePoints = queryPtzPrePointResp.prePonits;
        // The presets are copied into a new ArrayList so the caller can change the list without
        // touching the response's list. A null prePonits makes addAll throw NullPointerException.
        List<PtzPrePointInfo> result = new ArrayList<>();
        result.addAll(prePoints);
        return result;
    }

    @Override
    public int operatePtzPrePoint(PtzPrePointInfo.PtzPrePointOperation operation, String channelId, int channelNo,
                                  String preId, String prePointName) throws
            BusinessException {
        // add maps to 2, delete to 3, and every other operation to 1.
        int operateType = 1;
        switch (operation) {
            case add:
                operateType = 2;
                break;
            case delete:
                operateType = 3;
                break;
            default:
                break;
        }
        int errorCode = PtzNativeManager.operatePtzPrePoint(operateType, channelId, channelNo, preId, prePointName);
        // Success returns 0 as is. A failure returns the converted code instead of throwing.
        if (errorCode == 0) {
            return errorCode;
        }
        return ErrorCodeConvertor.convert(errorCode);
    }

    @Override
    public int queryChannelStatus(String channelId, int length) {
        return PtzNativeManager.queryChannelStatus(channelId, length);
    }

    @Override
    public void setStep(int step) throws BusinessException {
        // Only records the value. No native call is made here.
        mStep = step;
    }


    /**
     * Direction codes for operatePtzDirection, in the units the native layer expects.
     */
    static class DSSPTZDirection {
        static final int PTZ_GO_UP = 1;            // 上
        static final int PTZ_GO_DOWN = 2;            // 下
        static final int PTZ_GO_LEFT = 3;            // 左
        static final int PTZ_GO_RIGHT = 4;            // 右
        static final int PTZ_GO_LEFTUP = 5;            // 左上
        static final int PTZ_GO_LEFTDOWN = 6;            // 左下
        static final int PTZ_GO_RIGHTUP = 7;            // 右上
        static final int PTZ_GO_RIGHTDOWN = 8;            // 右下
    }

    @Override
    public void operateSitPosition(String channelCode, int startX, int startY, int endX, int endY, int length, int height,
                                   String platTypePrefix) throws BusinessException {
        // Integer math gives the box center's offset from the view center, scaled so that half the
        // view maps to 8192. For length 1000 and x from 100 to 300: (400-1000)/2 = -300, then
        // -300*8192/500 = -4915. A length or height under 2 makes the divisor 0 and throws
        // ArithmeticException.
        int centerX = ((endX + startX - length) / 2) * 8192 / (length / 2);
        int centerY = ((endY + startY - height) / 2) * 8192 / (height / 2);
        // size is the ratio of the view diagonal to the box diagonal. For a 1000x800 view and a
        // 200x100 box: 1280.6 / 223.6 gives 5. A zero-size box gives an infinite ratio, which the
        // cast turns into Integer.MAX_VALUE.
        double viewDiagonal = Math.sqrt(length * length + height * height);
        double boxDiagonal = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        int size = (int) (viewDiagonal / boxDiagonal);
        // The sign of size encodes the drag direction. A box drawn downward (endY > startY) sends
        // a positive size, while an upward or flat box sends a negative one.
        if (endY > startY) {
            PtzNativeManager.operatePtzSit(channelCode, centerX, centerY, size);
        } else {
            PtzNativeManager.operatePtzSit(channelCode, centerX, centerY, -size);
        }
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, and class
     * initialization runs once, so exactly one instance is created.
     */
    private static class Instance {
        static PtzAdapterImpl instance = new PtzAdapterImpl();
    }

    private int mStep;

}
