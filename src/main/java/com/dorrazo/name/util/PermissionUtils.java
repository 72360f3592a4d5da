package com.dorrazo.name.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a set of runtime permissions and reports, through one of three callbacks, which of them
 * are still missing.
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        /** 已有全部权限 */
        void onHasPermission();

        /** 用户拒绝过，可以再次申请 */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** 尚未申请，或用户拒绝并不再询问 */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * Only the permissions not yet granted reach the callback. If any one of them may show a
     * rationale, the user counts as having refused before; otherwise none was asked yet or all
     * were refused for good, which the platform does not tell apart.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        String[] denied = deniedPermissions(activity, permissions);
        // An empty permissions array also ends here.
        if (denied.length == 0) {
            callBack.onHasPermission();
        } else if (shouldShowRationale(activity, denied)) {
            callBack.onUserHasAlreadyTurnedDown(denied);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
        }
    }

    /**
     * Checks the current grants again rather than reading the result arrays, so it reports just as
     * checkMorePermissions does.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        checkMorePermissions(activity, permissions, callBack);
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The negative button only closes the dialog; onClickListener runs for the positive one only.
     */
    public static void showExplainDialog(Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", onClickListener)
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showToAppSettingDialog(final Activity activity, String message) {
        showExplainDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details screen needs a package: Uri that names this app.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
    }

    private static String[] deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
