/*
 * Cordova plugin that answers JavaScript calls. It reports the status and navigation bar heights
 * in dp, stores login credentials and then loads the camera platform configuration, echoes logout,
 * runs a QR scan behind runtime permission checks, and opens live playback for a camera. execute
 * turns the action name into a code and dispatches on it. Each action answers on the
 * CallbackContext it was given. The latest context is also kept in a field for results that arrive
 * later through onRequestPermissionResult and onActivityResult. The scan flow can run scan, then
 * the permission request, then openScan, then onActivityResult. Camera playback keeps a wait
 * dialog open until its result returns.
 */
package com.sollenia.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import cn.talritix.farm.DHgDss.DHConfig;
import cn.talritix.farm.DHgDss.PlayOnlineActivity;
import cn.talritix.farm.NetWrok.MyInterceptor;
import cn.talritix.farm.scan.CaptureActivity;
import cn.talritix.farm.utils.LogUtil;
import cn.talritix.farm.view.AlertUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class MRHelper extends CordovaPlugin {

    /**
     * Overwritten by every execute call, so a scan or playback result that arrives later goes to
     * the context stored by the most recent call, not to the call that started it.
     */
    public CallbackContext callbackContext;

    //摄像头权限请求码
    public static final int SCAN_CAMERA = 10;
    //启动扫码界面
    public final static int START_SCAN = 30;
    //启动实时播放界面
    public final static int START_PLAYONLINE = 40;
    //启动播放界面时 返回错误码
    public final static int START_PLAYONLINE_result_Error = 41;

    //无权限（无法开启相机）错误码
    public static final int PERMISSION_DENIED_ERROR = 20;

    /**
     * Full set requested when the camera and storage permissions are all missing; the same three
     * are the only ones scan checks.
     */
    protected final static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AlertUtils alertUtils;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        Log.e("MRHelper", "execute: "+action);
        // The first argument is read for every action, even those that ignore it, so calling with
        // an empty args array throws JSONException out of execute before anything is dispatched.
        String message = args.getString(0);
        Log.e("MRHelper", "message: "+message);
        int CODE=-1;
        switch (action){
            case "getTopHeight":
                CODE=0;
                break;
            case "getBottomHeight":
                CODE=1;
                break;
            case "login":
                CODE=2;
                break;
            case "logout":
                CODE=3;
                break;
            case "scan":
                CODE=4;
                break;
            case "openDHCamera":
                CODE=5;
                break;
            default:
                CODE=-1;
                break;
        }
        switch (CODE) {
            case 0:
                //获取顶部高度
                getTopHeight(message,callbackContext);
                return true;
            case 1:
                //获取底部高度
                getBottomHeight(message,callbackContext);
                return true;
            case 2:
                //登录
                login(message,callbackContext);
                return true;
            case 3:
                //退出
                logout(message,callbackContext);
                return true;
            case 4:
                //扫码
                scan(message,callbackContext);
                return true;
            case 5:
                //打开大华摄像头
                openDHCamera(message,callbackContext);
                return true;
        }
        // Reached only for an unknown action name; returning false tells Cordova the action is not
        // handled here.
        return false;
    }

    //获取顶部高度
    private void getTopHeight(String message,CallbackContext callbackContext) {
        // Result is in dp, so for example a 63 px status bar at density 2.0 gives 63 / 2.0 + 0.5 =
        // 32.
        callbackContext.success(px2dip(cordova.getContext(), getStatusBarHeight()));
    }
    /**
     * 获取状态栏高度（像素）
     */
    public int getStatusBarHeight() {
        Context context = this.cordova.getContext();
        Resources myResources = context.getResources();
        // The framework dimension is looked up by name at runtime, so the height comes from the
        // running system's resources.
        int idStatusBarHeight = myResources.getIdentifier("status_bar_height", "dimen", "android");
        int height = myResources.getDimensionPixelSize(idStatusBarHeight);
        Log.v("status bar>>>", "height:" + height);
        return height;
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole dp instead of truncating: 50
        // px at density 3.0 gives 16.67 + 0.5, so 17.
        return (int) (pxValue / scale + 0.5f);
    }
    //获取底部高度
    private void getBottomHeight(String message,CallbackContext callbackContext) {
        Context context = cordova.getContext();
        // A device without a navigation bar reports 0 rather than the dimension's value.
        callbackContext.success(checkDeviceHasNavigationBar(context) ? px2dip(context, getNavigationBarHeight()) : 0);
    }
    /**
     * 获取虚拟按键栏高度（像素）
     */
    public int getNavigationBarHeight() {
        Context context = this.cordova.getContext();
        Resources myResources = context.getResources();
        int idNavigationBarHeight = myResources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = myResources.getDimensionPixelSize(idNavigationBarHeight);
        Log.v("navigation bar>>>", "height:" + height);
        return height;
    }
    /**
     * 检查是否存在NavigationBar
     *
     * @param context
     * @return 是否存在NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar flag, left false if that resource
        // is absent. The qemu.hw.mainkeys system property then overrides it: "1" means hardware
        // keys and no bar, "0" forces a bar, and any other value leaves the flag as it was.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached through reflection; any failure is swallowed and the
            // resource flag decides.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }
    //登录
    private void login(String message,CallbackContext callbackContext) {
        try {
            // All four keys are read before any field changes, so a parse failure keeps the
            // previous credentials and fails the login.
            JSONObject object=new JSONObject(message);
            String accessToken=object.getString("ACCESS_TOKEN");
            String userId=object.getString("user_id");
            String loginName=object.getString("login_name");
            String deviceId=object.getString("device_id");
            MyInterceptor.ACCESS_TOKEN=accessToken;
            MyInterceptor.user_id=userId;
            MyInterceptor.login_name=loginName;
            MyInterceptor.device_id=deviceId;
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("数据异常");
            return;
        }
        // Credentials are in place before the configuration request runs, and the JavaScript
        // answer comes asynchronously from the DHConfig callbacks. Success echoes the original
        // login JSON back, and failure passes DHConfig's message.
        LogUtil.pushLogFile();
        DHConfig dhConfig=new DHConfig() {
            @Override
            public void getDHConfigNext(String s) {
                callbackContext.success(message);
            }
            @Override
            public void getDHConfigError(String s) {
                callbackContext.error(s);
            }
        };
        dhConfig.getDHConfig();
    }
    //退出
    private void logout(String message,CallbackContext callbackContext) {
        // Only echoes the message; the credentials stored by login stay in MyInterceptor.
        callbackContext.success(message);
    }
    //扫码
    private void scan(String message,CallbackContext callbackContext) {
        boolean hasReadPermissions = PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ;
        boolean hasWritePermissions= PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readWritePermissions=hasReadPermissions && hasWritePermissions;
        boolean hasCameraPermission = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        // An undeclared camera permission is treated as granted. If the package lookup fails,
        // hasCameraPermission stays true.
        if (!hasCameraPermission) {
            //清单中未声明相机权限时无需运行时申请
            hasCameraPermission = true;
            try {
                PackageManager packageManager = this.cordova.getActivity().getPackageManager();
                String[] permissionsInPackage = packageManager.getPackageInfo(this.cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permissionsInPackage != null) {
                    for (String permission : permissionsInPackage) {
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            hasCameraPermission = false;
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Four cases: everything granted opens the scanner; only camera missing requests the
        // camera; only storage missing requests read and write; otherwise all three are requested.
        // For example, with storage granted and the camera declared but not granted, just CAMERA
        // is requested. Every request uses SCAN_CAMERA so that a full grant opens the scanner in
        // onRequestPermissionResult.
        if (hasCameraPermission && readWritePermissions) {
            openScan();
        }else if(readWritePermissions && !hasCameraPermission){
            PermissionHelper.requestPermission(this, SCAN_CAMERA, Manifest.permission.CAMERA);
        }else if(!readWritePermissions && hasCameraPermission){
            PermissionHelper.requestPermissions(this, SCAN_CAMERA, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }else{
            PermissionHelper.requestPermissions(this, SCAN_CAMERA, permissions);
        }

    }
    //打开摄像头
    private void openDHCamera(String message,CallbackContext callbackContext) {
        // The wait dialog is shown before parsing. Every error path below dismisses it, while the
        // success path leaves it open until onActivityResult handles START_PLAYONLINE.
        alertUtils=new AlertUtils(cordova.getActivity());
        alertUtils.showWaitDialog("","");
        try{
            JSONObject jsonObject = new JSONObject(message);
            DHConfig.equipment_num=jsonObject.getString("equipment_num");//设备编号
            DHConfig.network_id=jsonObject.getString("network_id");//大华平台地址标识
            // Built from the two values with a fixed middle part, so equipment "A1" on network
            // "n2" gives "A1$1$0$n2". It must match the keys of map_ChannelInfo, and a missing
            // entry reports that the device does not exist.
            String key=DHConfig.equipment_num+"$1$0$"+DHConfig.network_id;
            if(DHConfig.map_ChannelInfo!=null && DHConfig.map_ChannelInfo.get(key)!=null){
                DHConfig dhConfig=new DHConfig() {
                    @Override
                    public void equipmentLoginNext(String url) {
                        Intent intent=new Intent(MRHelper.this.cordova.getActivity(), PlayOnlineActivity.class);
                        // The key is rebuilt from the static fields when the login succeeds, so a
                        // newer openDHCamera call in between changes which channel is opened.
                        intent.putExtra("channelInfo",DHConfig.map_ChannelInfo.get(DHConfig.equipment_num+"$1$0$"+DHConfig.network_id));
                        MRHelper.this.cordova.startActivityForResult(MRHelper.this,intent,START_PLAYONLINE);
                    }
                    @Override
                    public void equipmentLoginError(String msg) {
                        try {
                            // The error text is expected to be JSON with a "msg" field. If it is
                            // not, the toast is skipped, but the dialog is still dismissed and the
                            // raw text is still sent as the error.
                            JSONObject jsonObject = new JSONObject(msg);
                            Toast.makeText(MRHelper.this.cordova.getContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MRHelper.this.alertUtils.dismissDialog();
                        callbackContext.error(msg);
                    }
                };
                dhConfig.equipmentLogin();
            }else{
                callbackContext.error("设备不存在");
                alertUtils.dismissDialog();
                Toast.makeText(cordova.getContext(),"设备不存在",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            alertUtils.dismissDialog();
            Toast.makeText(cordova.getContext(),"数据异常",Toast.LENGTH_SHORT).show();
            callbackContext.error("数据异常");
        }
    }


    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Any single denial fails the whole request with PERMISSION_DENIED_ERROR, and so does an
        // empty grantResults, as when the request is cancelled.
        if (grantResults.length == 0) {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
            return;
        }
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }
        // SCAN_CAMERA is the only request code this plugin issues, so a full grant always leads to
        // the scanner.
        switch (requestCode) {
            case SCAN_CAMERA:
                openScan();
                break;
        }
    }

    //打开扫码页面
    private void openScan(){
        Intent intent=new Intent(this.cordova.getActivity(),CaptureActivity.class);
        // Passing this plugin makes Cordova route the activity result to this class's
        // onActivityResult with START_SCAN.
        cordova.startActivityForResult(this,intent,START_SCAN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case START_SCAN:
                // A cancelled or failed scan sends nothing, so the JavaScript callback receives no
                // answer for that call.
                if (resultCode == Activity.RESULT_OK) {
                    String resultData=intent.getStringExtra("scan_result");
                    callbackContext.success(resultData);
                }
                break;
            case START_PLAYONLINE:
                if(alertUtils!=null){
                    alertUtils.dismissDialog();
                }
                // Only START_PLAYONLINE_result_Error counts as a failure, with the message in the
                // "data" extra. Any other result code, including a back-press cancel, is reported
                // as success.
                if (resultCode == START_PLAYONLINE_result_Error) {
                    String error=intent.getStringExtra("data");
                    callbackContext.error(error);
                }else{
                    callbackContext.success();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Closes a wait dialog left open by a playback that never returned, before Cordova
        // finishes destroying the plugin.
        if(alertUtils!=null){
            alertUtils.dismissDialog();
        }
        super.onDestroy();
    }
}
