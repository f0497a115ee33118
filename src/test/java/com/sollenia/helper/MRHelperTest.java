/*
 * Drives the MRHelper Cordova plugin end to end: a CordovaPage sends each action through Cordova's
 * bridge, and a local FarmServer built from stubs/farm-server.json answers the plugin's HTTP
 * calls. Robolectric does not run the screens the plugin starts, so the tests build them from the
 * started intent and hand back their result with receiveResult. Answers are Cordova's encoded
 * messages, for example "17 S01 MRHelper1 n24". The parts are: the character count of the rest; S
 * or F; 0 for no kept callback; the status (1 OK, 7 invalid action, 9 error); the callback id; and
 * the payload, typed n for a number or s for a string.
 */
package com.sollenia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.android.business.entity.ChannelInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import cn.talritix.farm.DHgDss.DHConfig;
import cn.talritix.farm.DHgDss.PlayOnlineActivity;
import cn.talritix.farm.scan.CaptureActivity;
import farmserver.FarmServer;

@RunWith(RobolectricTestRunner.class)
public class MRHelperTest {
    /**
     * The login argument. Its fields are the user headers MyInterceptor sends, and the refusal
     * test swaps token-1 to get a rejected login.
     */
    private static final String USER = "{\"ACCESS_TOKEN\":\"token-1\",\"user_id\":\"u1\",\"login_name\":\"farmer\",\"device_id\":\"d1\"}";
    private FarmServer server;
    private CordovaPage page;

    @Before
    public void start() throws Exception {
        server = new FarmServer("stubs/farm-server.json");
        // BASE_URL is static, so each test points it at its own fresh server before any plugin
        // call.
        DHConfig.BASE_URL = server.url();
        page = new CordovaPage();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void barHeightsAnswerInDp() throws Exception {
        // At xxhdpi, 3 px per dp, the answers are still dp values: 24 for the top bar and 48 for
        // an on-screen bottom bar.
        assertEquals("17 S01 MRHelper1 n24", page.call("getTopHeight", "\"\""));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0"); // an on-screen bar
        assertEquals("17 S01 MRHelper2 n48", page.call("getBottomHeight", "\"\""));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1"); // hardware keys, no bar
        assertEquals("16 S01 MRHelper3 n0", page.call("getBottomHeight", "\"\""));
    }

    @Test
    public void logoutEchoesItsArgument() throws Exception {
        // The argument is a JS string holding JSON, hence the double escaping; it comes back
        // unchanged as an s payload.
        assertEquals("22 S01 MRHelper1 s{\"a\":1}", page.call("logout", "\"{\\\"a\\\":1}\""));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // An unknown action gets Cordova's own invalid-action failure.
        assertEquals("29 F07 MRHelper1 sInvalid action", page.call("fly", "\"\""));
    }

    @Test
    public void loginAnswersItsJsonLoadsChannelsAndUploadsTheLog() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "talritix/farm.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "started".getBytes(StandardCharsets.UTF_8));
        assertTrue(page.call("login", USER).endsWith(" S01 MRHelper1 s" + USER));
        assertEquals(new TreeSet<>(Arrays.asList("A1$1$0$n9", "B2$1$0$n9")), DHConfig.map_ChannelInfo.keySet());
        // The log upload is asynchronous and nothing waits for it, so the test polls for up to 100
        // × 50 ms.
        for (int i = 0; i < 100 && server.logs.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The server records each upload as user_id, then the body; u1 shows the user headers
        // reached it.
        assertEquals(Arrays.asList("u1: started"), server.logs);
    }

    @Test
    public void loginRefusedOrMalformedAnswersAnError() throws Exception {
        assertEquals("26 F09 MRHelper1 s登录已失效，请重新登录", page.call("login", USER.replace("token-1", "token-x")));
        // A login JSON without the other user fields gets a different error message.
        assertEquals("19 F09 MRHelper2 s数据异常", page.call("login", "{\"ACCESS_TOKEN\":\"token-1\"}"));
    }

    @Test
    public void openDHCameraPlaysTheChannelUntilClosed() throws Exception {
        page.call("login", USER);
        // Empty because the plugin opens the player screen instead of answering; next() stops once
        // an activity has been started.
        assertEquals("", page.call("openDHCamera", camera("A1")));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        // The channel id combines equipment and network as A1$1$0$n9, matching a key loaded at
        // login.
        assertEquals("A1$1$0$n9", ((ChannelInfo) intent.getSerializableExtra("channelInfo")).id);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PlayOnlineActivity player = Robolectric.buildActivity(PlayOnlineActivity.class, intent).setup().get();
        // Back leaves the default RESULT_CANCELED, which the plugin answers as success with "OK".
        player.onBackPressed();
        shadowOf(page.activity).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("17 S01 MRHelper2 sOK", page.next());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openDHCameraErrors() throws Exception {
        page.call("login", USER);
        page.call("openDHCamera", camera("A1"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        PlayOnlineActivity player = Robolectric.buildActivity(PlayOnlineActivity.class, intent).setup().get();
        // Child 0 of the content view is the player's LinearLayout, and its child 1 is the
        // VideoView after the name.
        ViewGroup layout = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((VideoView) layout.getChildAt(1)).getOnErrorListener().onError(null, 1, -1004);
        assertEquals(MRHelper.START_PLAYONLINE_result_Error, shadowOf(player).getResultCode());
        shadowOf(page.activity).receiveResult(intent, MRHelper.START_PLAYONLINE_result_Error, shadowOf(player).getResultIntent());
        // The reason text built by the error listener comes back as an error payload.
        assertEquals("30 F09 MRHelper2 s播放失败 (1, -1004)", page.next());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String offline = page.call("openDHCamera", camera("B2")); // the server refuses it
        // A server refusal answers with the whole JSON body passed to equipmentLoginError, and
        // shows its message in a toast.
        assertTrue(offline, offline.contains(" F09 MRHelper3 s{") && offline.contains("设备不在线"));
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An equipment absent from the channel map and an unparseable argument each fail with
        // their own message, and neither opens a screen.
        assertEquals("20 F09 MRHelper4 s设备不存在", page.call("openDHCamera", camera("Z9")));
        assertEquals("19 F09 MRHelper5 s数据异常", page.call("openDHCamera", "\"{\""));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void scanReturnsTheTextOfAQrCode() throws Exception {
        CaptureActivity capture = openScanner();
        Intent intent = capture.getIntent();
        // The frame's QR code decodes on the first preview callback, so the scanner finishes with
        // its text.
        shadowOf(camera(capture)).invokePreviewCallback(frame("farm:A1"));
        assertTrue(capture.isFinishing());
        shadowOf(page.activity).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("22 S01 MRHelper1 sfarm:A1", page.next());
    }

    @Test
    public void scanKeepsLookingPastAFrameWithoutACode() throws Exception {
        CaptureActivity capture = openScanner();
        // A blank frame takes the ReaderException path, so the scanner stays open with no result.
        shadowOf(camera(capture)).invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanAsksForMissingPermissionsAndADenialAnswers20() throws Exception {
        assertEquals("", page.call("scan", "\"\""));
        // All three permissions are requested; a single denial fails the call with the number 20.
        assertEquals(3, answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED).length);
        assertEquals("17 F09 MRHelper1 n20", page.next());
        page.call("scan", "\"\"");
        answerPermissions(); // the request is cancelled
        // An empty result list, as from a cancelled request, also answers 20.
        assertEquals("17 F09 MRHelper2 n20", page.next());

        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("scan", "\"\"");
        // With storage already granted, only the camera is requested, and granting it starts
        // CaptureActivity.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(answerPermissions(PackageManager.PERMISSION_GRANTED)));
        assertEquals(CaptureActivity.class.getName(), shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the permission request screen as the system does; returns the permissions asked for. */
    private String[] answerPermissions(int... results) {
        Intent request = shadowOf(page.activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    private static String camera(String equipment) {
        return "{\"equipment_num\":\"" + equipment + "\",\"network_id\":\"n9\"}";
    }

    private CaptureActivity openScanner() throws Exception {
        // Granting all three permissions up front lets scan start CaptureActivity with no
        // permission screen.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", page.call("scan", "\"\""));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    private static Camera camera(CaptureActivity capture) {
        // The shadow needs the private camera instance to invoke its preview callback.
        return ReflectionHelpers.getField(capture, "camera");
    }

    /** A 640x480 NV21 preview frame: white, with the QR code of text at its top left if text is given. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds 640 × 480 luminance bytes followed by half as many chroma bytes: 307200 +
        // 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // Only the luminance plane is written, row by row at y × 640 + x, with 0 for
                    // set modules and 255 otherwise; the 400 × 400 code fits inside the 640 × 480
                    // frame.
                    frame[y * 640 + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }
}
