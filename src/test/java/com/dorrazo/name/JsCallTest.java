/*
 * Starts WebMainActivity with Robolectric, takes the object registered as jsCall on its WebView,
 * and calls it the way page script does, then checks what the activity starts or sends back to the
 * page. The location test feeds GPS fixes through the shadow LocationManager and reads the
 * javascript: setLocation call loaded into the WebView. The navigation test checks the toasts
 * given while no map app is installed, then installs all three packages and checks each launch
 * Uri.
 */
package com.dorrazo.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge as the page calls it, from the main screen that registers it: view, getLocation and
 * nav.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCallTest {
    /**
     * Every activity built through start(), second screens included, so tearDown can destroy each
     * one and none outlives its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private ActivityController<WebMainActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume; a null Intent gives the
        // default launch.
        ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private static WebView webView(WebMainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static JsCall jsCall(WebMainActivity activity) {
        // The bridge is fetched from the WebView's registered interfaces, so it is the very
        // instance page script would reach.
        return (JsCall) shadowOf(webView(activity)).getJavascriptInterface("jsCall");
    }

    @Test
    public void viewOpensAnotherMainScreenOnThePageAsked() {
        WebMainActivity home = start(null).get();
        String page = "https://webapp.example:92/#/home/company/noticeDetail?id=7";
        // view() has to start a new main screen rather than load the page in this WebView.
        jsCall(home).view("通知", page);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), intent.getComponent().getClassName());
        // The started Intent is fed to a second WebMainActivity, whose first loaded URL must be
        // the page passed to view().
        assertEquals(page, shadowOf(webView(start(intent).get())).getLastLoadedUrl());
    }

    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        Context context = RuntimeEnvironment.getApplication();
        // The simulated fix goes to the registered location listeners; idling the main looper then
        // runs the callbacks that send setLocation to the page.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One test: LocationUtils is a process-wide singleton bound to the first Application it sees. */
    @Test
    public void getLocationAndResumingOnALocationPageGiveThePageTheFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WebMainActivity> controller = start(null);
        WebView webView = webView(controller.get());
        jsCall(controller.get()).getLocation();
        fix(28.77, 104.63);
        // Both coordinates reach the JSON exactly as they were given: 28.77 and 104.63.
        assertEquals("javascript:setLocation({\"lat\":28.77,\"lng\":104.63})", shadowOf(webView).getLastLoadedUrl());

        // Being on the location page and then pausing and resuming is enough for the page to get
        // the next fix without another getLocation call.
        webView.loadUrl("https://webapp.example:92/#/work/company/companyLocation");
        controller.pause().resume();
        fix(30.66, 104.07);
        assertEquals("javascript:setLocation({\"lat\":30.66,\"lng\":104.07})", shadowOf(webView).getLastLoadedUrl());
    }

    private Uri navigate(WebMainActivity activity, int type) {
        jsCall(activity).nav(type, "39.915", "116.404", "天安门");
        // Which map app was chosen shows in the data Uri of the activity nav() started.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    private static void assertLatLng(String latLng) {
        // Expects "lat,lng" with no spaces; the 1e-6 tolerance absorbs rounding in the conversion.
        String[] parts = latLng.split(",");
        // Baidu's (39.915, 116.404) in the coordinates Gaode and Tencent use
        assertEquals(39.90865674, Double.parseDouble(parts[0]), 1e-6);
        assertEquals(116.39762729, Double.parseDouble(parts[1]), 1e-6);
    }

    @Test
    public void navOpensEachMapAppOrSaysWhyNot() {
        WebMainActivity activity = start(null).get();
        JsCall jsCall = jsCall(activity);
        // A latitude of 0 is rejected with a toast before any installed-app check.
        jsCall.nav(0, "0", "116.404", "天安门");
        assertEquals("经纬度不正确!", ShadowToast.getTextOfLatestToast());
        String[] names = {"百度地图", "高德地图", "腾讯地图"};
        for (int type = 0; type < 3; type++) {
            jsCall.nav(type, "39.915", "116.404", "天安门");
            assertEquals("未安装" + names[type] + "!", ShadowToast.getTextOfLatestToast());
        }
        // None of the four rejected calls may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers all three map packages with the shadow package manager so that nav() finds
        // each one installed.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(installed);
        }
        // Type 0 gets the coordinates unchanged, tagged bd09ll; types 1 and 2 get converted ones,
        // which assertLatLng checks.
        assertEquals(Uri.parse("baidumap://map/navi?location=39.915,116.404&coord_type=bd09ll&src=andr.cdls.name"), navigate(activity, 0));
        Uri gaode = navigate(activity, 1);
        assertEquals("route", gaode.getHost());
        assertEquals("天安门", gaode.getQueryParameter("dname"));
        assertLatLng(gaode.getQueryParameter("dlat") + "," + gaode.getQueryParameter("dlon"));
        Uri tencent = navigate(activity, 2);
        assertEquals("routeplan", tencent.getLastPathSegment());
        assertEquals("天安门", tencent.getQueryParameter("to"));
        assertLatLng(tencent.getQueryParameter("tocoord"));
    }
}
