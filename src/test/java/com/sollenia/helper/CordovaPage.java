package com.sollenia.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does a page's part, as cordova.js would: starts Cordova's activity with res/xml/config.xml and
 * calls MRHelper through Cordova's bridge. Answers are Cordova's encoded messages for the page.
 */
public class CordovaPage {
    public final CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
    private final ExposedJsApi bridge;
    private final int secret;
    private int calls;

    public CordovaPage() {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        activity.loadUrl(config.getLaunchUrl());
        idle();
        WebView webView = activity.findViewById(100);
        ShadowWebView page = shadowOf(webView);
        page.performSuccessfulPageLoadClientCallbacks();
        idle();
        String[] answer = new String[1];
        page.getWebChromeClient().onJsPrompt(webView, config.getLaunchUrl(), "", "gap_init:0",
                new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
        secret = Integer.parseInt(answer[0]);
        bridge = (ExposedJsApi) page.getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(ok, fail, "MRHelper", action, [argument]): Cordova's answer, or the next one within 5 s. */
    public String call(String action, String argument) throws Exception {
        String answer = bridge.exec(secret, "MRHelper", action, "MRHelper" + ++calls, "[" + argument + "]");
        return answer == null || answer.isEmpty() ? next() : answer;
    }

    /** The next messages Cordova queues for the page, within 5 s; "" when a screen opens instead or none comes. */
    public String next() throws Exception {
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
            String answer = bridge.retrieveJsMessages(secret, false);
            if (answer != null && !answer.isEmpty()) {
                return answer;
            }
            Thread.sleep(50);
        }
        return "";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
