/*
 * Checks that the LoginListener singleton fans its callbacks out to subscribed observers. Each
 * Observer records its calls in seen and answers onLoginResult with its own number. Results from
 * several observers are compared as sets, since delivery order is not asserted.
 */
package com.lorreno.opensdk.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginListenerTest {
    private final List<String> seen = new CopyOnWriteArrayList<>();

    private class Observer implements LoginListener.ILoginObserver {
        private final String name;
        private final int answer;

        Observer(String name, int answer) {
            this.name = name;
            this.answer = answer;
        }

        @Override
        public int onLoginResult(int handle, String userId, int errorCode, int deviceType, String extras) {
            seen.add(name + " login " + userId + " " + errorCode);
            return answer;
        }

        @Override
        public void onNetSDKDisconnect(String userId, int errorCode) {
            seen.add(name + " disconnect " + userId + " " + errorCode);
        }

        @Override
        public void onP2PLogInfo(String info) {
            seen.add(name + " p2p " + info);
        }
    }

    @Test
    public void callbacksReachTheSubscribedObservers() {
        LoginListener listener = LoginListener.getInstance();
        // With no observer subscribed, the login result is 0.
        assertEquals(0, listener.onLoginResult(1, "sn", 0, 2, ""));
        Observer a = new Observer("a", 7);
        Observer b = new Observer("b", 8);
        listener.subscribe(a, "sn");
        assertEquals(7, listener.onLoginResult(1, "sn", 0, 2, ""));
        assertEquals(Arrays.asList("a login sn 0"), seen);
        seen.clear();
        // b subscribes under another user id yet still receives sn's login result.
        listener.subscribe(b, "other");
        // Both observers are called, but the returned answer stays a's 7, not b's 8.
        assertEquals(7, listener.onLoginResult(1, "sn", 0, 2, ""));
        assertEquals(new TreeSet<>(Arrays.asList("a login sn 0", "b login sn 0")), new TreeSet<>(seen));
        seen.clear();
        listener.onNetSDKDisconnect("sn", 3);
        // Disconnect and P2P log callbacks also reach every subscriber.
        listener.onP2PLogInfo("up");
        assertEquals(new TreeSet<>(Arrays.asList("a disconnect sn 3", "b disconnect sn 3", "a p2p up", "b p2p up")),
                new TreeSet<>(seen));
        seen.clear();
        listener.unSubscribe(a);
        listener.unSubscribe(b);
        // After both unsubscribe, no callback reaches them.
        listener.onP2PLogInfo("down");
        assertEquals(0, seen.size());
    }
}
