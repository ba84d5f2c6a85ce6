/*
 * Runs a runtime-permission request through one shared instance. Permissions are registered first;
 * requestPermissions then stores the activity and callback, optionally shows a statement dialog,
 * and asks the system. The host activity must forward onRequestPermissionsResult. checkResult then
 * re-reads the state of the necessary permissions and either finishes, asks again through the
 * rationale dialog, or sends the user to settings and checks again on return. The stored activity
 * marks a pending request; onGranted, onDenied and dispose clear it.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请。
 * <p>
 * Permissions are added first ({@link #addPermissions}), then requested together
 * ({@link #requestPermissions}). The callback gets 1005 once every necessary permission is granted
 * and 1006 when the user refuses one. A refused permission leads to the rationale dialog (ask
 * again) or, when the system no longer asks, to the setting dialog (app settings page); the dialogs
 * come from the core's {@link RSUIHolder}.
 */
public class PermissionHelper {

    /**
     * 16-bit request codes, apart from those of {@link RSCallbackManagerImpl.RequestCodeOffset}.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x5270;
    /**
     * The same value is registered with RSCallbackManager and passed to the setting dialog. This
     * links the return from the settings page to the callback that re-runs checkResult.
     */
    private static final int REQUEST_CODE_SETTINGS = 0x5271;

    /**
     * volatile, so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile PermissionHelper instance;

    /**
     * 权限名 -> 权限描述，按添加顺序
     */
    private final LinkedHashMap<String, RSPermissionWrapper> permissions = new LinkedHashMap<>();
    /**
     * 必需的权限：被拒绝时申请失败；其余权限被拒绝时不影响结果
     */
    private final Set<String> necessaryPermissions = new HashSet<>();

    /**
     * Non-null only while a request is pending. requestPermissions sets it; onGranted, onDenied
     * and dispose clear it. While it is null, system results and settings returns are ignored.
     */
    private Activity activity;
    private RastarCallback callback;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 添加待申请的权限；同名权限以后添加的为准
     *
     * @param necessary 是否为必需权限
     */
    public void addPermissions(List<RSPermissionWrapper> wrappers, boolean necessary) {
        // Null wrappers and empty names are skipped. Re-adding a name replaces its wrapper but
        // keeps its original position, and the last call decides whether it is necessary. For
        // example, CAMERA added as necessary and later as optional ends up optional.
        for (RSPermissionWrapper wrapper : wrappers) {
            if (wrapper == null || TextUtils.isEmpty(wrapper.getPermission())) {
                continue;
            }
            permissions.put(wrapper.getPermission(), wrapper);
            if (necessary) {
                necessaryPermissions.add(wrapper.getPermission());
            } else {
                necessaryPermissions.remove(wrapper.getPermission());
            }
        }
    }

    /**
     * Leaves activity and callback untouched, so a pending request still completes, now against an
     * empty list.
     */
    public void clearPermissions() {
        permissions.clear();
        necessaryPermissions.clear();
    }

    /**
     * 申请已添加的权限
     *
     * @param showStatement 申请前先显示权限申请说明
     * @param callback      1005 申请成功，1006 被拒绝
     */
    public void requestPermissions(final Activity activity, final boolean showStatement, RastarCallback callback) {
        // Overwrites the activity and callback of any earlier pending request; that earlier
        // callback then receives no result.
        this.activity = activity;
        this.callback = callback;
        // The first request covers every added permission, optional ones too, but checkResult
        // judges only the necessary ones. With necessary CAMERA granted and optional RECORD_AUDIO
        // refused, the result is still 1005.
        final List<RSPermissionWrapper> denied = getDeniedPermissions(false);
        // When nothing is missing, or nothing was added, the callback fires at once on the
        // caller's thread and no dialog is shown.
        if (denied.isEmpty()) {
            onGranted();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
                if (showStatement && uiHolder != null) {
                    // Any button of the statement dialog continues to the system request; which is
                    // not checked.
                    uiHolder.showPermissionStatementDialog(activity, denied, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestSystemPermissions(denied);
                        }
                    });
                } else {
                    requestSystemPermissions(denied);
                }
            }
        });
    }

    /**
     * 宿主Activity的权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions and grantResults arrays are not read; checkResult asks the system for
        // the current state instead.
        if (requestCode != REQUEST_CODE_PERMISSIONS || activity == null) {
            return;
        }
        checkResult();
    }

    public void dispose() {
        clearPermissions();
        activity = null;
        callback = null;
    }

    private void requestSystemPermissions(List<RSPermissionWrapper> wrappers) {
        if (activity == null) {
            return;
        }
        String[] names = new String[wrappers.size()];
        for (int i = 0; i < wrappers.size(); i++) {
            names[i] = wrappers.get(i).getPermission();
        }
        LogUtils.d("request permissions: " + wrappers);
        ActivityCompat.requestPermissions(activity, names, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * 检查必需权限：全部授予则成功；否则能再次申请时显示权限说明，不能时引导去设置页
     */
    private void checkResult() {
        final List<RSPermissionWrapper> denied = getDeniedPermissions(true);
        if (denied.isEmpty()) {
            onGranted();
            return;
        }
        RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
        // Without a UI holder no dialog can be shown, so any missing necessary permission counts
        // as a refusal straight away.
        if (uiHolder == null) {
            onDenied();
            return;
        }
        boolean canAskAgain = false;
        for (RSPermissionWrapper wrapper : denied) {
            // This returns false once the user has chosen not to be asked again. A single
            // permission that can still be asked is enough to choose the rationale dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, wrapper.getPermission())) {
                canAskAgain = true;
                break;
            }
        }
        if (canAskAgain) {
            // BUTTON_POSITIVE: go back and grant; BUTTON_NEGATIVE: refuse
            uiHolder.showPermissionRationaleDialog(activity, denied, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Asks again for only the denied necessary permissions; the answer comes
                        // back through onRequestPermissionsResult.
                        requestSystemPermissions(denied);
                    } else {
                        onDenied();
                    }
                }
            });
        } else {
            // Coming back from the settings page checks the permissions again.
            RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_SETTINGS, new RSCallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (activity != null) {
                        checkResult();
                    }
                    return true;
                }
            });
            // The listener is only called for refuse; the settings button starts the settings page.
            uiHolder.showPermissionSettingDialog(activity, denied, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDenied();
                }
            }, REQUEST_CODE_SETTINGS);
        }
    }

    private List<RSPermissionWrapper> getDeniedPermissions(boolean necessaryOnly) {
        List<RSPermissionWrapper> denied = new ArrayList<>();
        // Walks the map in insertion order, so dialogs and the system prompt list permissions in
        // the order they were added. Requires activity to be set, since it serves as the context.
        for (RSPermissionWrapper wrapper : permissions.values()) {
            if (necessaryOnly && !necessaryPermissions.contains(wrapper.getPermission())) {
                continue;
            }
            if (!hasPermission(activity, wrapper.getPermission())) {
                denied.add(wrapper);
            }
        }
        return denied;
    }

    private void onGranted() {
        // The callback is taken and the fields are cleared before dispatch. Later system results
        // or settings returns are then ignored, and the callback can start a new request without
        // that request being wiped.
        RastarCallback cb = callback;
        activity = null;
        callback = null;
        RastarResult.onResult(cb, StatusCode.SDK_REQUEST_PERMISSION_SUCCESS, "request permissions success.", null);
    }

    private void onDenied() {
        RastarCallback cb = callback;
        activity = null;
        callback = null;
        RastarResult.onResult(cb, StatusCode.SDK_REQUEST_PERMISSION_DENY, "request permissions denied.", null);
    }
}
