/*
 * Exposes methods to a WebView page through @JavascriptInterface and turns page calls into Android
 * actions: starting activities, posting EventMsg events over EventBus, saving the user's login
 * data to shared preferences, and launching map apps for navigation. Each instance is built with
 * either an Activity or a Fragment, and the other field stays null. Methods that need an activity
 * use whichever one is set. Bluetooth and QR requests are only posted as events, with no result
 * returned. initBlue alone waits for a result: it runs its work on the UI thread and blocks the
 * calling thread until that work finishes.
 */
package com.dorrazo.name;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.util.LocationUtils;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.ToastUtil;
import com.dorrazo.name.video.VideoInspectionActivity;
import com.dorrazo.name.video.VideoInspectionListActivity;

import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JsCall {

    private static final String TAG = "JsCall";

    /**
     * Used for starting activities, showing toasts and package lookups; it is set by both
     * constructors.
     */
    private Context context;
    private Activity activity;
    private Fragment fragment;

    /**
     * Leaves fragment null, so methods that check the fragment fall through to this activity.
     */
    public JsCall(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Leaves activity null, so methods reach the host activity through fragment.getActivity().
     */
    public JsCall(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * 跳转页面
     */
    @JavascriptInterface
    public void view(String title, String url) {
        Intent intent = new Intent(context, WebMainActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 初始化蓝牙
     *
     * @return 初始化结果
     */
    @JavascriptInterface
    public int initBlue() {
        // 页面在 JavaBridge 线程调用：在主线程处理完初始化后再返回其结果
        FutureTask<Integer> init = new FutureTask<>(() -> {
            // The post and the read of initBlu run in the same UI-thread task, so the returned
            // value reflects any change made while the event was delivered on that thread.
            EventBus.getDefault().post(new EventMsg(EventMsg.MessageType.INIT_BLU, null));
            return WebMainActivity.initBlu;
        });
        (activity != null ? activity : fragment.getActivity()).runOnUiThread(init);
        try {
            // Blocks the caller until the UI thread has run the task. If it fails or is
            // interrupted, the current static initBlu value is returned instead.
            return init.get();
        } catch (Exception e) {
            e.printStackTrace();
            return WebMainActivity.initBlu;
        }
    }

    @JavascriptInterface
    public void getBluList() {
        // Only fires the request; any device list reaches the page through whichever subscriber
        // handles GET_BLU_LIST.
        EventBus.getDefault().post(new EventMsg(EventMsg.MessageType.GET_BLU_LIST, null));
    }

    @JavascriptInterface
    public void bluExit() {
        EventBus.getDefault().post(new EventMsg(EventMsg.MessageType.BLU_EXIT, null));
    }


    @JavascriptInterface
    public String getMac() {
        return WebMainActivity.getMac();
    }

    @JavascriptInterface
    public void getLocation() {
        // Only initialises the location helper; no location is returned to the page from here.
        LocationUtils.getInstance().init(context);
    }


    /**
     * 开始视频巡检
     */
    @JavascriptInterface
    public void videoInspectionList(String json) {

        // With a null json, nothing is saved and the list screen still opens.
        if (json != null) {

            // Any missing key, non-numeric userId or malformed JSON ends here: a toast is shown
            // and the list screen is not opened.
            try {

                AppUserInfo userInfo = new AppUserInfo();

                JSONObject jsonObject = new JSONObject(json);
                userInfo.setWhaleUserId(Long.parseLong(jsonObject.getString("userId")));
                userInfo.setUsername(jsonObject.getString("userName"));
                userInfo.setPwCode(jsonObject.getString("password"));
                userInfo.setNickname(jsonObject.getString("name"));
                userInfo.setName(jsonObject.getString("name"));
                // Maps the page's type code to the stored type. For example, 30 becomes 4, 50
                // becomes 1, 60 becomes 5, and anything else becomes 0.
                switch (jsonObject.getInt("type")) {
                    case 30:
                        userInfo.setType(4);
                        break;
                    case 50:
                        userInfo.setType(1);
                        break;
                    case 60:
                        userInfo.setType(5);
                        break;
                    default:
                        userInfo.setType(0);
                        break;
                }
                userInfo.setAreaCode(jsonObject.getString("areaCode"));
                userInfo.setProjectId(jsonObject.getString("projectId"));
                userInfo.setProjectName(jsonObject.getString("projectName"));
                userInfo.setToken(jsonObject.getString("token"));
                userInfo.setCookie(jsonObject.getString("cookie"));
                SharedPreferencesUtil.saveAppUserInfo(context, userInfo);
                // Token and cookie are stored both inside the user info and as separate entries.
                SharedPreferencesUtil.saveWebToken(context, jsonObject.getString("token"));
                SharedPreferencesUtil.saveWebCookie(context, jsonObject.getString("cookie"));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showLongToast(context,"网络异常！");
                return;
            }
        }
        // Unlike nav, this checks the fragment before the activity.
        if (fragment != null) {
            Intent intent = new Intent(fragment.getContext(), VideoInspectionListActivity.class);
            fragment.getActivity().startActivity(intent);
        } else if (activity != null) {
            Intent intent = new Intent(activity, VideoInspectionListActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * 设置政务巡检id
     */
    @JavascriptInterface
    public void setGovernmentInspectionId(String json) {
        if (json == null) return;
        // Falls back to the fragment's host activity when the instance was built with a fragment.
        Activity activity = this.activity != null ? this.activity : fragment.getActivity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Intent intent = new Intent(activity, VideoInspectionActivity.class);
            intent.putExtra("isGovernment", true);
            intent.putExtra("inspectionId", jsonObject.getString("inspectionId"));
            intent.putExtra("areacode", jsonObject.getString("areacode"));
            activity.startActivity(intent);
            // Finishes the current screen after starting the inspection, so back navigation does
            // not return to it.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图定位
     *
     * @param type    类型，0百度地图，1高德地图，2腾讯地图
     */
    @JavascriptInterface
    public void nav(int type, String lat, String lng, String address) {
        Intent intent = new Intent();
        // Compares the strings literally, so only the exact text "0" is rejected. A value such as
        // "0.0" passes.
        if (lat.equals("0")
                || lng.equals("0")) {
            ToastUtil.getInstance().showLongToast(context, "经纬度不正确!");
            return;
        }
        // 坐标系偏移换算，供高德和腾讯地图使用
        double x = Double.parseDouble(lng) - 0.0065;
        double y = Double.parseDouble(lat) - 0.006;
        double z = Math.sqrt(x * x + y * y) - Math.sin(y * 52.35987755982988) * 2e-05;
        double theta = Math.atan2(y, x) - Math.cos(x * 52.35987755982988) * 3e-06;
        double convertedLat = z * Math.sin(theta);
        double convertedLng = Math.cos(theta) * z;
        switch (type) {
            case 0:
                if (!isBaiduMapInstalled()) {
                    ToastUtil.getInstance().showLongToast(context, "未安装百度地图!");
                    return;
                }
                // The Baidu case passes the raw lat and lng unchanged and declares their
                // coordinate type in the URI.
                intent.setData(Uri
                        .parse("baidumap://map/navi?location=" + lat + "," + lng + "&coord_type=bd09ll&src=andr.cdls.name"));
                break;
            case 1:
                if (!isGdMapInstalled()) {
                    ToastUtil.getInstance().showLongToast(context, "未安装高德地图!");
                    return;
                }
                intent.setData(Uri
                        .parse("androidamap://route?sourceApplication={实名制}&dlat="+
                                convertedLat+"&dlon="+
                                convertedLng+"&dname="
                                + Uri.encode(address) + "&dev=0&" + "m=0&t=0"));
                break;
            case 2:
                if (!isTencentMapInstalled()) {
                    ToastUtil.getInstance().showLongToast(context, "未安装腾讯地图!");
                    return;
                }
                // The destination is given both as the encoded address and as the converted
                // coordinates.
                intent.setData(Uri
                        .parse("qqmap://map/routeplan?type=drive&to="
                                + Uri.encode(address) + "&tocoord="
                                + convertedLat + ","
                                + convertedLng
                                + "&referer={实名制}"));
                break;
        }
        // Unlike videoInspectionList, this prefers the activity over the fragment.
        if (activity != null) {
            activity.startActivity(intent);
        } else if (fragment != null) {
            fragment.getActivity().startActivity(intent);
        }
    }

    public boolean isGdMapInstalled() {
        return isInstallPackage("com.autonavi.minimap");
    }

    public boolean isBaiduMapInstalled() {
        return isInstallPackage("com.baidu.BaiduMap");
    }

    public boolean isTencentMapInstalled() {
        return isInstallPackage("com.tencent.map");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that case
     * is reported as false.
     */
    private boolean isInstallPackage(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void openQR() {
        // Only posts the QR event; any scan result reaches the page through whoever handles it.
        EventBus.getDefault().post(new EventMsg(EventMsg.MessageType.QR,null));
    }
}
