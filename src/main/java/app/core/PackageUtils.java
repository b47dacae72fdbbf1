/*
 * Checks whether the cashier package and WECHAT_PACKAGE are installed, copies the cashier
 * installer out of the app's assets into the external cache directory, and opens the system
 * installer on a file path. The copy and the install are separate calls: a caller installing the
 * bundled apk must first get true from copyPayApk and then pass getExternalCacheDir()/PAY_APK_NAME
 * to installApk.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageUtils {

    /** 收银台 app */
    public static final String PAY_APP_PACKAGE = "cn.sy233.pay";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** the cashier installer, bundled in assets and copied to the external cache dir */
    public static final String PAY_APK_NAME = "sy233pay.apk";

    public static boolean isPayAppInstalled(Context context) {
        return DeviceInfo.isAppInstalled(context, PAY_APP_PACKAGE);
    }

    public static boolean isWechatInstalled(Context context) {
        return DeviceInfo.isAppInstalled(context, WECHAT_PACKAGE);
    }

    /**
     * Copies the bundled cashier apk to getExternalCacheDir()/sy233pay.apk.
     *
     * @return true when the copy succeeded
     */
    public static boolean copyPayApk(Context context) {
        File dir = context.getExternalCacheDir();
        // With no external cache directory there is nowhere to copy to, so the caller gets false
        // before any asset is opened.
        if (dir == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(PAY_APK_NAME);
            out = new FileOutputStream(new File(dir, PAY_APK_NAME));
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks; read returns -1 at end of stream, and only the len bytes
            // actually read are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block still runs after this return and closes both streams.
            return true;
        } catch (IOException e) {
            Logger.log("copyPayApk:" + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens the system installer for the apk at path.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes this view intent to the system installer.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed so the activity can start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.log("installApk:" + e.getMessage());
        }
    }
}
