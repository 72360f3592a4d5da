package com.dorrazo.name;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * WebMainActivity as the launcher starts it (storage not yet granted, so no update check runs),
 * its WebView and the jsCall object the page calls. destroy() ends it, so that it leaves the
 * default EventBus.
 */
public class MainScreen {
    /**
     * The fields are set at construction, so new MainScreen() already runs create, start and
     * resume.
     */
    final ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class).setup();
    final WebMainActivity activity = controller.get();
    final WebView webView = activity.findViewById(R.id.webview);
    /**
     * This is null if the page bridge was not registered under "jsCall".
     */
    final JsCall jsCall = (JsCall) shadowOf(webView).getJavascriptInterface("jsCall");

    void destroy() {
        controller.destroy();
    }

    /** The last URL the page was sent (loadUrl), such as a javascript: call. */
    String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Unlike lastLoaded, this holds only script sent through evaluateJavascript.
     */
    String lastEvaluated() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Runs the main looper until the condition holds (answers come to it from other threads), 30 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 × 20 ms = 30 s of sleeping, plus the time spent idling.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop, so a condition met on the final pass still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
