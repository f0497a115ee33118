package com.lorreno.common.login;

/**
 * Callbacks of the SDK's login layer.
 */
public interface ILoginListener {

    int onLoginResult(int handle, String userId, int errorCode, int deviceType, String extras);

    void onNetSDKDisconnect(String userId, int errorCode);

    void onP2PLogInfo(String info);
}
