/*
 * Receives login results, network disconnect notices and P2P log text through the ILoginListener
 * callbacks and passes each one on to every subscribed observer. Observers sit in a map together
 * with the device serial they subscribed with. The three dispatch methods, subscribe and
 * unSubscribe all lock that same map, so registration changes wait until a dispatch has finished.
 * One shared instance lives in a lazily loaded holder class.
 */
package com.lorreno.opensdk.login;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.ILoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginListener implements ILoginListener {

    /**
     * Observers subscribe here. Every observer receives each callback, but only the onLoginResult
     * return value of an observer whose serial matches the device is used.
     */
    public static interface ILoginObserver {
        public int onLoginResult(int handle, String userId, int errorCode, int deviceType, String extras);

        public void onNetSDKDisconnect(String userId, int errorCode);

        public void onP2PLogInfo(String info);
    }

    private final String TAG = "LoginListener";
    /**
     * Each key is an observer and its value is the serial it wants results for. Subscribing the
     * same observer again replaces its serial. HashMap order is unspecified, so when two observers
     * share a serial, whichever is iterated last decides the returned value.
     */
    private final Map<ILoginObserver, String> mObserverMap;

    private LoginListener() {
        mObserverMap = new HashMap<ILoginObserver, String>();
    }

    /**
     * The holder's initializer runs only once, so after this call getInstance returns null for the
     * rest of the process and callers must check for it.
     */
    public static void clearInstance() {
        SingletonHolder.sInstance = null;
    }

    public static LoginListener getInstance() {
        return SingletonHolder.sInstance;
    }

    @Override
    public int onLoginResult(int handle, String userId, int errorCode, int deviceType, String extras) {
        Logger.d(TAG, "onLoginResult type:" + handle + ",deviceSn:" + userId + ",code:" + errorCode + ",devType:" + deviceType);
        // Every observer hears the result; the answer is that of the observer subscribed with this
        // device's serial, or 0 when there is none.
        // Observers run while this lock is held. They must not subscribe or unsubscribe from
        // inside a callback: the same thread re-enters the lock, and changing the map would make
        // the iterator throw ConcurrentModificationException.
        int result = 0;
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iter = mObserverMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iter.next();
                String sn = entry.getValue();
                int ret = entry.getKey().onLoginResult(handle, userId, errorCode, deviceType, extras);
                if (sn != null && sn.equals(userId)) {
                    result = ret;
                }
            }
        }
        return result;
    }

    @Override
    public void onNetSDKDisconnect(String userId, int errorCode) {
        // Unlike onLoginResult, this notice goes to every observer whatever serial it subscribed
        // with, and nothing is returned.
        Logger.d(TAG, "onNetSDKDisconnect deviceSn:" + userId + ",devType:" + errorCode);
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iter = mObserverMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iter.next();
                entry.getKey().onNetSDKDisconnect(userId, errorCode);
            }
        }
    }

    @Override
    public void onP2PLogInfo(String info) {
        // Only the label is logged; the info text itself is handed to the observers unchanged.
        Logger.d(TAG, "onP2PLogInfo:");
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iter = mObserverMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iter.next();
                entry.getKey().onP2PLogInfo(info);
            }
        }
    }

    /**
     * A null serial is allowed: that observer still receives every callback but never supplies the
     * login result.
     */
    public void subscribe(ILoginObserver listener, String sn) {
        synchronized (mObserverMap) {
            mObserverMap.put(listener, sn);
        }
    }

    public void unSubscribe(ILoginObserver listener) {
        synchronized (mObserverMap) {
            mObserverMap.remove(listener);
        }
    }

    /**
     * The JVM initializes this class on first access, once and thread-safely, so the instance is
     * not created before getInstance or clearInstance is called.
     */
    private static class SingletonHolder {
        private static LoginListener sInstance = new LoginListener();
    }
}
