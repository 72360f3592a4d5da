/*
 * Takes WebMainActivity through setup with storage already granted, then idles the main looper for
 * up to about ten seconds (100 rounds of 100 ms) until a NewVersionDialog appears. It prints the
 * loaded URL, the jsCall interface and the dialog's version and text, and asserts nothing, so its
 * output has to be read by hand.
 */
package com.dorrazo.name;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrazo.name.dialog.NewVersionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README, start.sh): Robolectric creates WebMainActivity through its lifecycle,
 * the user having granted storage, against the server stand-in; prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // With storage granted before creation, the start-up update check is able to run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebMainActivity activity = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        Dialog dialog = null;
        // Stops as soon as the update dialog shows; otherwise dialog ends as the latest other
        // dialog, or null.
        for (int i = 0; i < 100 && !(dialog instanceof NewVersionDialog); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        System.out.println("page loaded:   " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("jsCall:        " + shadowOf(webView).getJavascriptInterface("jsCall"));
        if (dialog instanceof NewVersionDialog) {
            System.out.println("update dialog: " + ((TextView) dialog.findViewById(R.id.tv_new_version_version)).getText()
                    + " " + ((TextView) dialog.findViewById(R.id.tv_new_version_dialog_content)).getText());
        } else {
            System.out.println("update dialog: none (no newer version)");
        }
    }
}
