// Stand-in for the outside Google Play services library (com.google.android.gms): common, the Play services availability check. Play services are available unless a test says otherwise.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 替身里 Play 服务默认可用：isGooglePlayServicesAvailable 返回 SUCCESS。
 * 只有测试自己调用 setTestStatus 时才是别的状态；SERVICE_VERSION_UPDATE_REQUIRED 可由用户处理，
 * 错误对话框的按钮以 requestCode 打开商店页面（startActivityForResult）。
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private static int testStatus = ConnectionResult.SUCCESS;

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public static void setTestStatus(int status) {
        testStatus = status;
    }

    /**
     * Returns the value set by setTestStatus (SUCCESS by default) without checking the device,
     * unlike Play services, which checks the installed app.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return testStatus;
    }

    public String getErrorString(int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return "SUCCESS";
        }
        return errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                ? "SERVICE_VERSION_UPDATE_REQUIRED" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    /**
     * Only SERVICE_VERSION_UPDATE_REQUIRED is resolvable here, while Play services also treats
     * codes such as a missing or disabled service as resolvable.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * 可由用户处理的错误才有对话框，否则 null。对话框可取消；按钮打开商店页面后对话框关闭。
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + getErrorString(errorCode))
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .create();
    }
}
