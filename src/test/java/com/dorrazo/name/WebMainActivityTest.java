/*
 * Takes WebMainActivity under Robolectric from launch through its dialogs and its link handling.
 * Screens are started through start(), which records each controller for tearDown to destroy. Work
 * done on other threads is waited for with await(), which idles the main looper and polls a
 * supplier until it gives a non-null value. The first test answers PermissionUtils' explanation
 * and the permission request, then follows the update offer to a downloaded package handed to the
 * installer; the second grants storage first and declines the offer.
 */
package com.dorrazo.name;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorrazo.name.bean.App;
import com.dorrazo.name.dialog.NewVersionDialog;
import com.dorrazo.name.dialog.UpdateProgressDialog;
import com.dorrazo.name.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.ZipInputStream;

/**
 * The main screen from its launch against the server stand-in (whose newest version is 113): the
 * storage question, the update offer and its two answers, a tel: link, back and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {
    /**
     * The two storage permissions in the order the request has to list them; assertArrayEquals
     * compares order too.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Every activity started through start(), destroyed in tearDown so none stays alive or
     * registered after its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        // FileProvider keeps each authority's roots in a static map, which outlives this test's dirs
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private WebMainActivity start() {
        ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Idles the main looper until the value is there (the server answers and the download run on other threads). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // 150 rounds with a 100 ms sleep give about 15 s before the AssertionError.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null means not ready yet, so callers that only wait on a condition return
            // Boolean.TRUE once it holds.
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static NewVersionDialog awaitUpdateDialog() throws InterruptedException {
        // Gives back the latest dialog only once it is the update dialog, null before that.
        return await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog ? (NewVersionDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The user reads PermissionUtils' explanation and taps OK. */
    private static void confirmExplanation(String message) {
        // The explanation has to be the most recent dialog; the cast fails if another dialog is on
        // top.
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(explain).getMessage().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK button posted, which leads to the permission request checked
        // next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAsksForStorageThenUpdatesNowToTheInstaller() throws Exception {
        WebMainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        // The first URL is loaded straight after setup, before any permission is answered.
        assertEquals("https://webapp.example:92", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("jsCall") instanceof JsCall);

        confirmExplanation("本操作需要您允许存储权限");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The grant is also recorded on the application, because the callback only reports the
        // answer while later checks read the granted state.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        NewVersionDialog update = awaitUpdateDialog();
        // Version 113 appears in the dialog as v1.1.3.
        assertEquals("v1.1.3", text(update, R.id.tv_new_version_version));
        update.findViewById(R.id.btn_new_version_dialog_now).performClick();
        assertFalse(update.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpdateProgressDialog);

        // Each round takes the next started activity; any that is not ACTION_VIEW is dropped and
        // polling goes on until the installer Intent appears.
        Intent install = await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started == null || Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });
        // The download thread posts the dismissal after it has started the installer.
        await(() -> progress.isShowing() ? null : Boolean.TRUE);
        // The progress text reached 100% before the dialog closed.
        assertEquals("100%", text(progress, R.id.tv_update_dialog_progress));
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is shared through a content Uri rather than a file path, and the zip check
        // below reads it back through the content resolver.
        assertEquals("content", install.getData().getScheme());
        try (ZipInputStream apk = new ZipInputStream(activity.getContentResolver().openInputStream(install.getData()))) {
            // Opening the Uri as a zip and finding assets/version.txt as its first entry shows the
            // downloaded file is readable.
            assertEquals("assets/version.txt", apk.getNextEntry().getName());
        }
    }

    @Test
    public void updateLaterSavesTheAppInfoAndNotifies() throws Exception {
        // With storage granted before launch there is no explanation dialog, so the update check
        // starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        WebMainActivity activity = start();
        NewVersionDialog update = awaitUpdateDialog();
        update.findViewById(R.id.btn_new_version_dialog_back).performClick();
        assertFalse(update.isShowing());

        App saved = SharedPreferencesUtil.getAppInfo(activity);
        assertEquals(113, saved.getVersionCode());
        assertTrue(saved.getUrl().endsWith("/name-113.apk"));
        assertTrue(saved.getDownloadTime() > 0);
        // The notification's content intent must open the saved download URL in a viewer.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getUrl(), open.getDataString());
        // Declining starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The String overload of shouldOverrideUrlLoading used below is deprecated, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void telLinkCallsWithThePermissionAndAsksWithout() {
        WebMainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // any other link the WebView loads itself
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://webapp.example:92/#/home/company/noticeDetail?id=7"));

        // true means the activity handles tel: itself; without CALL_PHONE it asks for the
        // permission instead of calling.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        confirmExplanation("本操作需要您允许拨号权限");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The next started activity is the system permission request, so no call Intent went out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once CALL_PHONE is granted, the same link starts ACTION_CALL on the number.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    /**
     * The removal warnings come from SecurityManager and System.setSecurityManager, which are used
     * below to catch the exit.
     */
    @SuppressWarnings("removal")
    @Test
    public void backGoesBackThenExitsOnTheSecondPressAtHome() {
        WebMainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        webView.loadUrl("https://webapp.example:92/#/home/company/noticeDetail?id=7");
        // Robolectric's WebView reports it cannot go back unless told otherwise; this makes the
        // first press call goBack once.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // On the home page, back must not go back in the WebView even though canGoBack is still
        // true; it shows the exit hint instead.
        webView.loadUrl("https://webapp.example:92/#/main/company/home");
        activity.onBackPressed();
        // Idling runs anything the press posted to the main looper, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press calls System.exit. This security manager turns the exit into a
        // SecurityException carrying the status, so the test JVM keeps running, and it allows
        // every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            activity.onBackPressed();
            // Reached only if the press returned without exiting.
            fail("the second press did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
