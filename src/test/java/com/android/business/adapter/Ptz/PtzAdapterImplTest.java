/*
 * Tests the PtzAdapterImpl singleton by reading PtzNativeManager.lastCommand, the text of the last
 * native command sent, after each call. The singleton's state is shared across tests; the preset
 * test deletes the point it adds, leaving B2 empty.
 */
package com.android.business.adapter.Ptz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.business.dpsdk.PtzNativeManager;
import com.android.business.entity.ChannelInfo.PtzOperation;
import com.android.business.entity.PtzPrePointInfo;
import com.android.business.entity.PtzPrePointInfo.PtzPrePointOperation;
import com.android.business.exception.BusinessException;

import org.junit.Test;

import java.util.List;

public class PtzAdapterImplTest {
    private final PtzAdapterImpl ptz = PtzAdapterImpl.getInstance();

    @Test
    public void operatePTZSendsTheDirectionOrCameraCode() throws Exception {
        // Direction and lens moves go out as different command kinds, each with its own numbering:
        // leftUp is direction 5, apertureReduce is camera 5, and focusAdd is camera 1.
        assertEquals(0, ptz.operatePTZ(PtzOperation.leftUp, "A1", 0, false));
        assertEquals("direction 5 A1 0 false", PtzNativeManager.lastCommand);
        assertEquals(0, ptz.operatePTZ(PtzOperation.apertureReduce, "A1", 0, true));
        assertEquals("camera 5 A1 0 true", PtzNativeManager.lastCommand);
        ptz.operatePTZ(PtzOperation.focusAdd, "A1", 0, false);
        assertEquals("camera 1 A1 0 false", PtzNativeManager.lastCommand);
        // An empty channel id is refused by returning 1, without throwing.
        assertEquals(1, ptz.operatePTZ(PtzOperation.up, "", 0, false));
    }

    @Test
    public void prePointsAreAddedListedAndDeleted() throws Exception {
        assertEquals(0, ptz.operatePtzPrePoint(PtzPrePointOperation.add, "B2", 0, "P1", "gate"));
        List<PtzPrePointInfo> points = ptz.queryPtzPrePoints("B2");
        assertEquals("P1 gate", points.get(0).code + " " + points.get(0).name);
        assertEquals(0, ptz.operatePtzPrePoint(PtzPrePointOperation.locate, "B2", 0, "P1", ""));
        assertEquals(0, ptz.operatePtzPrePoint(PtzPrePointOperation.delete, "B2", 0, "P1", ""));
        assertEquals(0, ptz.queryPtzPrePoints("B2").size());
    }

    @Test
    public void refusalsCarryTheConvertedCode() throws Exception {
        try {
            // A blank device code fails natively with 1, which ErrorCodeConvertor turns into 4001.
            ptz.queryPtzPrePoints(" ");
            fail();
        } catch (BusinessException e) {
            assertEquals(4001, e.errorCode);
            assertEquals(1, e.nativeErrorCode);
        }
        assertEquals(4002, ptz.operatePtzPrePoint(PtzPrePointOperation.delete, "B2", 0, "P9", ""));
    }

    @Test
    public void queryChannelStatusAsksThePlatform() {
        assertEquals(0, ptz.queryChannelStatus("C3", 8));
        assertEquals("status C3 8", PtzNativeManager.lastCommand);
    }

    @Test
    public void operateSitPositionSendsTheBoxCentreAndASizeSignedByDragDirection() throws Exception {
        ptz.operateSitPosition("A1", 600, 300, 800, 400, 1000, 800, "");
        // The box (600,300)-(800,400) in a 1000 × 800 view has its centre at (700,350). The
        // expected values match (700/1000 − 0.5) × 2 × 8192 = 3276.8, truncated to 3276, and
        // (350/800 − 0.5) × 2 × 8192 = −1024.
        assertEquals("sit A1 3276 -1024 5", PtzNativeManager.lastCommand);
        ptz.operateSitPosition("A1", 600, 400, 800, 300, 1000, 800, "");
        // Dragging upward keeps the centre but flips the sign of the size.
        assertEquals("sit A1 3276 -1024 -5", PtzNativeManager.lastCommand);
    }
}
