package com.dorrazo.name.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallUtil {

    /**
     * 打开系统安装界面安装apk，文件经FileProvider（授权名为包名）交给安装程序
     */
    public static void installApk(Context context, File apk, Activity activity) {
        // The authority must match a FileProvider declared with the package name, and the file
        // must lie in one of its paths, or this throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
