/*
 * Keeps the signed-in account for the SDK and drives the login, bind and unbind flows. init must
 * run first: it stores the callback that later receives bind and unbind results, creates the
 * SharedPreferences helper and loads any saved AccountInfo. loginWithAccount, loginWithType,
 * loginSl and the other UserApiUtils-backed login methods pass the reply to handleLoginResult.
 * That method either calls onLoginSuccess, which stores the account, loads the menus and updates
 * UI, tracking and notice checks, and reports success on the UI thread, or hands the failure to
 * LoginResultHandler. The account is written encoded to SharedPreferences and, when allowed, to a
 * file on external storage.
 */
package com.solrotra.sdk.oversea.na.user;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionHelper;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoUtils;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理用户账户类业务
 */
class UserAccountManager {
    /**
     * Account type passed to AccountManager.getAccountsByType to see whether the device has a
     * Google account.
     */
    private static final String GOOGLE_PACKAGE_NAME = "com.google";
    /**
     * Fallback file name appended to SDCardUtils.getDataPath() when the per-package file under the
     * shared data path does not exist.
     */
    private static final String ACCOUNT_STORAGE_SUFFIX = ".rastar_games_account_info_storage";
    /**
     * Per-package file under SDCardUtils.getShareDataPath(); %s is the app package name, so a
     * package named pkg gives user/.pkg_account_info.
     */
    private static final String ACCOUNT_INFO_FILE_FORMAT = "user/.%s_account_info";

    /**
     * SharePreferences存储文件名
     */
    private static final String SP_FILE_NAME = "rs_account_data";
    /**
     * 存储账号信息的key
     */
    private static final String KEY_ACCOUNT_INFO = "account_info";
    /**
     * 绑定/解绑结果回调
     */
    private RastarCallback callback;
    /**
     * 当前账号信息
     */
    private AccountInfo accountInfo;

    /**
     * 是否允许将账号信息存储到SDCard, 默认true
     */
    private boolean useSdCardCache = true;

    /**
     * SharedPreferences缓存
     */
    private SPHelper spHelper = null;

    /**
     * 是否登录成功
     */
    private boolean loginSucceeded = false;

    /**
     * 初始化用户中心数据
     * @param context 上下文
     * @param useSdCardCacheFlag 是否允许将账号信息存储到SDCard
     */
    public void init(Activity context, boolean useSdCardCacheFlag, RastarCallback callback) {
        // This stored callback receives the results that onBindSuccess and handleUnbindSuccess
        // report, since those methods take no callback of their own.
        this.callback = callback;
        this.useSdCardCache = useSdCardCacheFlag;
        // The helper must exist before readAccountInfo runs, because with a null helper the
        // SharedPreferences copy is skipped and only the external file is tried.
        spHelper = new SPHelper(context.getApplicationContext(), SP_FILE_NAME);
        readAccountInfo(context);
    }

    /**
     * 获取当前账号信息
     * @return 当前账号信息
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * 是否有任意绑定账号(包括手机)
     * @return
     */
    public boolean hasAnyBoundAccount() {
        if(accountInfo == null) {
            return false;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(userDetail == null) {
            return false;
        }
        return userDetail.hadBoundAccount();
    }

    /**
     * Treats a missing account, or a getFirstLogin() value of 0, as a first login; onLoginSuccess
     * calls it after saveAccountInfo, so it reads the account just stored.
     */
    private boolean isFirstLogin(){
        if(accountInfo == null) {
            return true;
        }
        if(accountInfo.getFirstLogin() == 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set true in onLoginSuccess and back to false only by reset.
     */
    public boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    /**
     * 通过账号类型判断是否已经绑定该账号
     * @param type
     * @return
     */
    public boolean hasBoundAccount(int type) {
        if(accountInfo == null) {
            return false;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(userDetail == null) {
            return false;
        }
        // Type numbers map to the bound-account keys as 2 google_play, 3 face_book, 4 email, -2
        // xh_account, 5 twitter, 7 line, 325 hua_wei and 8 mobile; any other type, or a missing
        // account or user detail, gives false.
        if (2 == type) {//注意绑定Google的是跟着后台接口定义，此时2是Google
            return userDetail.hadBoundAccount("google_play");
        } else if (3 == type) {
            return userDetail.hadBoundAccount("face_book");
        } else if(4 == type) {
            return userDetail.hadBoundAccount("email");
        } else if(-2 == type) {
            return userDetail.hadBoundAccount("xh_account");
        } else if(5 == type) {
            return userDetail.hadBoundAccount("twitter");
        } else if(7 == type) {
            return userDetail.hadBoundAccount("line");
        } else if(325 == type) {
          return userDetail.hadBoundAccount("hua_wei");
        }else if(8 == type) {
            return userDetail.hadBoundAccount("mobile");
        }
        return false;
    }


    /**
     * 当前账号是否为游客
     * @return
     */
    public boolean isVisitor(){
        return accountInfo!=null&&accountInfo.isVisitor();
    }

    /**
     * 根据绑定账号类型获取对应的绑定值，比如说，如果要获取facebook绑定的值，则：getBindValue(3);
     * @param type
     * @return
     */
    public String getBindValue(int type) {
        if(accountInfo == null) {
            return null;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(userDetail == null) {
            return null;
        }
        // Uses the same type numbers as hasBoundAccount, but type 8 reads full_mobile instead of
        // mobile and type 325 has no entry, so it returns null like any unknown type.
        if (2 == type) {//注意绑定Google的是跟着后台接口定义，此时2是Google
            return userDetail.getBind_v("google_play");
        } else if (3 == type) {
            return userDetail.getBind_v("face_book");
        } else if(4 == type) {
            return userDetail.getBind_v("email");
        } else if(-2 == type) {
            return userDetail.getBind_v("xh_account");
        } else if(5 == type) {
            return userDetail.getBind_v("twitter");
        } else if(7 == type) {
            return userDetail.getBind_v("line");
        } else if(8 == type){
            return userDetail.getBind_v("full_mobile");
        }
        return null;
    }


    /**
     * 登出后重置登录状态并清空菜单数据
     */
    public void reset() {
        // The in-memory account and its stored copies are left untouched; clearAll, by contrast,
        // also unregisters the notice observers.
        loginSucceeded = false;
        insideMenuData.clear();
        outsideMenuData.clear();
        noticeManager.cancelScheduledCheck();
    }

    /**
     * Removes the SharedPreferences entry, deletes the external file that readAccountInfo would
     * pick (the per-package file, else the fallback), and clears the in-memory account.
     */
    private void clearAccountInfo(Context context) {
        if (null != spHelper) {
            spHelper.remove(KEY_ACCOUNT_INFO);
        }
        if (useSdCardCache) {
            try {
                // On API 16 and later the read-permission check runs first; without that
                // permission the file is left alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (!PermissionHelper.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        LogUtils.w("Clear account info from SDCard file failed: No SDCard read permission");
                        return;
                    }
                }
                if (SDCardUtils.isSDCardEnable()) {
                    String path = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT , AppUtils.getAppPackageName(context));
                    if (!FileUtils.isFileExists(path)) {
                        // Falls back to the same path that readAccountInfo uses when the
                        // per-package file is missing.
                        path = SDCardUtils.getDataPath() + ACCOUNT_STORAGE_SUFFIX;
                    }
                    if (!FileUtils.isFileExists(path)) {
                        return;
                    }

                    LogUtils.d("path == " + path + " delete success ? " + FileUtils.deleteFile(path));
                }
            } catch (Exception e) {
                LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
            }
        }
        accountInfo = null;
    }

    /**
     * 从SharedPreferences或SDCard读取账户信息
     */
    private void readAccountInfo(Context context) {
        //判断是否只支持渠道中心登录
        SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
        // With channel-only login configured, accountInfo stays as it is and no stored copy is
        // read.
        if(null != channelConfig && channelConfig.isOnlyChannelLogin()) {
            return;
        }
        String storageInfo = null;
        String accountJson = null;
        // SharedPreferences is tried first and a parsed value returns at once, so the external
        // file is read only when the entry is missing, empty after decoding, or not valid JSON.
        if (null != spHelper) {
            String stored = spHelper.getString(KEY_ACCOUNT_INFO, null);
            if (!TextUtils.isEmpty(stored)) {
                // writeAccountInfo encodes stored values with SDKUtils.encodeSpecial, so
                // decodeSpecial is the matching step here.
                accountJson = SDKUtils.decodeSpecial(stored);
            }
            if (!TextUtils.isEmpty(accountJson)) {
                try {
                    LogUtils.d("Read account info from SP file success");
                    accountInfo = new Gson().fromJson(accountJson, AccountInfo.class);
                    return;
                } catch (JsonSyntaxException e) {
                    LogUtils.e("Read account info from SP file failed with exception --> " + e.getLocalizedMessage());
                }
            }
        }
        // External storage is read only when init allowed it; a missing read permission on API 16
        // and later ends the load with nothing read from the file.
        if (useSdCardCache) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (!PermissionHelper.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        LogUtils.w("Read account info from SDCard file failed: No SDCard read permission");
                        return;
                    }
                }
                if (SDCardUtils.isSDCardEnable()) {
                    String path = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));
                    // The per-package file is preferred; if it does not exist, the fallback path
                    // under SDCardUtils.getDataPath() is read instead.
                    if (FileUtils.isFileExists(path)) {
                        LogUtils.d("path == " + path);
                        storageInfo = FileUtils.readFile2String(path, "UTF-8");
                    } else {
                        path = SDCardUtils.getDataPath() + ACCOUNT_STORAGE_SUFFIX;
                        LogUtils.d("path == " + path);
                        storageInfo = FileUtils.readFile2String(path, "UTF-8");
                    }
                    if(!TextUtils.isEmpty(storageInfo)) {
                        // The file content is written with SDKUtils.encodeLocalInfo, a different
                        // encoding from the SharedPreferences copy, so it is decoded with
                        // decodeLocalInfo.
                        accountJson = SDKUtils.decodeLocalInfo(storageInfo);
                    }
                    if(!TextUtils.isEmpty(accountJson)) {
                        try {
                            LogUtils.d("Read account info from SP file success");
                            accountInfo = new Gson().fromJson(accountJson, AccountInfo.class);
                        } catch (JsonSyntaxException e) {
                            LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 写入账号信息到SharedPreferences及SDCard
     */
    private void writeAccountInfo(Context context) {
        // A null context skips every write, including the SharedPreferences one.
        if (context == null) {
            return;
        }
        //判断是否只支持渠道中心登录
        SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
        // This check matches the one in readAccountInfo, so a channel-only setup neither writes
        // nor reads stored copies here.
        if(null != channelConfig && channelConfig.isOnlyChannelLogin()) {
            return;
        }
        // accountInfo must be non-null here; saveAccountInfo sets it just before calling, and
        // readAccountInfo later parses this text with Gson.
        String info = accountInfo.toString();
        LogUtils.d("writeAccountInfo");
        // SharedPreferences gets the encodeSpecial form and the file below gets encodeLocalInfo;
        // readAccountInfo decodes each with its matching method.
        String encode= SDKUtils.encodeSpecial(info);
        if (null != spHelper) {
            spHelper.put(KEY_ACCOUNT_INFO, encode);
        }
        if (useSdCardCache) {
            try {
                // Unlike the reads, the write-permission check runs on every API level, and any
                // exception from it also aborts the file write.
                if (!PermissionHelper.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    LogUtils.w("Write account info to SDCard file failed: No SDCard write permission");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String path = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT , AppUtils.getAppPackageName(context));
                    LogUtils.d("filePath -> " + path);
                    // The old file is deleted and recreated before writing; only the per-package
                    // path is written, never the fallback path that readAccountInfo and
                    // clearAccountInfo also look at.
                    FileUtils.createFileByDeleteOldFile(path);
                    if (FileUtils.writeFileFromString(path, SDKUtils.encodeLocalInfo(info), false, "UTF-8")) {
                        LogUtils.d("Write account info to SDCard success");
                    } else {
                        LogUtils.e("Write account info to SDCard failed");
                    }
                }
            } catch (Exception e) {
                try {
                    LogUtils.e("Write account info to SDCard failed with exception: " + e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * 清除数据，但是不包括SharedPreference内存储的账户数据
     */
    public void clearAll(){
        // Unlike reset, it unregisters all notice observers and leaves loginSucceeded and the
        // in-memory account as they are.
        insideMenuData.clear();
        outsideMenuData.clear();
        noticeManager.unregisterAll();
    }

    //账号信息为空时尝试读取, 读取后仍为空返回true, 否则返回false
    public boolean tryLoadAccountInfo(Context context){
        // The read follows readAccountInfo's rules, so a channel-only login or a missing storage
        // permission also makes this return true.
        if(accountInfo == null){
            readAccountInfo(context);
        }
        if(accountInfo == null){
            return true;
        } else {
            return false;
        }
    }

    public void setAccountInfo(AccountInfo info){
        // A null argument is ignored, so this cannot clear the account; unlike saveAccountInfo,
        // nothing is written to storage.
        if(info == null){
            return;
        }
        accountInfo = info;
    }

    /**
     * True when AccountManager lists at least one account of type com.google; a lookup exception
     * counts as none.
     */
    private boolean hasGoogleAccount(Context context) {
        Account[] accounts = getGoogleAccounts(context,GOOGLE_PACKAGE_NAME);
        return accounts != null && accounts.length>0;
    }

    private Account[] getGoogleAccounts(Context context, String accountType){
        // Returns null for an empty type or on any exception from AccountManager, and
        // hasGoogleAccount treats null like an empty array.
        if (TextUtils.isEmpty(accountType)){
            return null;
        }
        try {
            return AccountManager.get(context).getAccountsByType(accountType);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 是否有新的客服消息
     */
    public boolean hasNotice() {
        return noticeManager.hasNewMsg();
    }

    /**
     * Shared notice state: onLoginSuccess checks it after each login, reset and clearNotices stop
     * the scheduled check, and clearAll removes its observers.
     */
    private final CSNoticeManager noticeManager = new CSNoticeManager();

    public void pauseNotice() {
        noticeManager.pause();
    }

    /**
     * Makes the same call as reset, without touching the login state or the menus.
     */
    public void clearNotices() {
        noticeManager.cancelScheduledCheck();
    }

    //检查客服系统是否有新消息
    public void checkNotice(boolean onlyForLogin) {
        // onLoginSuccess passes true after each successful login; the flag is forwarded unchanged
        // to CSNoticeManager.checkNotice.
        noticeManager.checkNotice(onlyForLogin);
    }

    public void clearNoticeFlag() {
        noticeManager.clearNewMsgFlag();
    }

    public boolean isShowEntry() {
        return showEntry;
    }
    /**
     * Defaults to true and is only read and written through isShowEntry and setShowEntry; it has
     * no other effect inside this class.
     */
    private boolean showEntry = true;
    /**
     * 设置是否需要显示入口按钮
     */
    public void setShowEntry(boolean showEntry){
        this.showEntry = showEntry;
    }

    /**
     * A repeated registration is ignored, so an observer is registered at most once.
     */
    public void addNoticeObserver(CSNoticeObserver observer) {
        if (noticeManager.containsObserver(observer))
            return;

        noticeManager.registerObserver(observer);
    }

    //注销登记客服系统新消息通知
    public void removeNoticeObserver(CSNoticeObserver observer) {
        // Observers that are not registered are ignored.
        if (noticeManager.containsObserver(observer))
            noticeManager.unregisterObserver(observer);
    }


    /**
     * Returns the live list rather than a copy, so callers see later changes made by
     * setOutsideMenuData, reset and clearAll.
     */
    public List<MenuItemData> getOutsideMenuData() {
        return outsideMenuData;
    }
    /**
     * Both lists are final and reused: the setters clear and refill them, so references handed out
     * by the getters stay valid.
     */
    private final ArrayList<MenuItemData> insideMenuData = new ArrayList<>(0);
    private final ArrayList<MenuItemData> outsideMenuData = new ArrayList<>(0);
    public void setOutsideMenuData(List<MenuItemData> outsideMenuData) {
        this.outsideMenuData.clear();
        this.outsideMenuData.addAll(outsideMenuData);
        // Sorted by getOrder() in descending order, so orders 1, 3, 2 become 3, 2, 1; equal orders
        // keep their relative order because Collections.sort is stable.
        Collections.sort(this.outsideMenuData, (o1, o2) -> {
            if (o1.getOrder() > o2.getOrder()) {
                return -1;
            } else if (o1.getOrder() < o2.getOrder()) {
                return 1;
            }
            return 0;
        });
        LogUtils.d("outsideArrayList ==" + this.outsideMenuData.size());
    }

    public List<MenuItemData> getInsideMenuData() {
        return insideMenuData;
    }
    public void setInsideMenuData(List<MenuItemData> insideMenuData) {
        this.insideMenuData.clear();
        this.insideMenuData.addAll(insideMenuData);
        // Same descending order as the outside menu, written as o2 minus o1.
        Collections.sort(this.insideMenuData, (o1, o2) -> o2.getOrder() - o1.getOrder());
        LogUtils.d("insideArrayList ==" + this.insideMenuData.size());
    }

    //获取排队系统游戏参数
    public void checkGameQueue(RastarCallback callback) {
        // The game_queue_up_enabled property decides whether the request is sent; when it is off,
        // the callback gets SDK_GAME_QUEUE_DISABLED at once without a network call.
        if (RSProperties.getInstance().getBoolean("game_queue_up_enabled", false)) {
            UserApiUtils.checkGameQueue(callback);
        } else {
            LogUtils.d("初始化获取排队系统未启用。。。。。。。。。");
            RastarResult.onResult(callback, StatusCode.SDK_GAME_QUEUE_DISABLED, "Game queue up is disabled", null);
        }
    }

    /**
     * 请求token
     */
    public void requestToken(final Context context, final RastarCallback callback) {
        // Normalises the token reply: a transport failure becomes code 500 with the common error
        // text, a 200 reply with empty data becomes 400, a 200 reply with data stays 200, and any
        // other server code is passed through with its data and message. A null callback drops the
        // reply.
        UserApiUtils.requestToken(new ApiCallback() {
            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d("Request token fail. exception -> " + exception.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(500, null, RastarSdkCore.getInstance().getCommonErrorMsg(context)));
                }
            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {
                if (callback != null) {
                    if (200 == responseData.getCode()) {
                        String data = responseData.getData();
                        if (TextUtils.isEmpty(data)) {
                            callback.onResult(new RastarResult(400, responseData.getData(), responseData.getMsg()));
                        } else {
                            callback.onResult(new RastarResult(200, data, responseData.getMsg()));
                        }
                    } else {
                        callback.onResult(new RastarResult(responseData.getCode(), responseData.getData(), responseData.getMsg()));
                    }
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 帐号密码登录
     *
     * @param activity
     * @param account
     * @param password
     * @param isLoginFlow 是否是登录流程（非切换账号）
     */
    public void loginWithAccount(final Activity activity, final String account, final String password, final boolean isLoginFlow, final RastarCallback callback) {
        // Login type 7 is recorded, and the pwd flag marks a non-empty password so that
        // handleLoginResult sets isPasswordSet to 1 on the parsed account.
        UserApiUtils.loginWithAccount(activity, account, password, isLoginFlow, result -> {
            Bundle passwordData = new Bundle();
            if (!TextUtils.isEmpty(password)) {
                passwordData.putBoolean("pwd", true);
            }
            UserAccountManager.this.handleLoginResult(activity, result, 7, isLoginFlow, passwordData, callback);
        });
    }

    public void registerWithEmail(final Activity activity, final String accountName, final String email,
                                  final String password, final String vCode, final boolean isLoginFlow,
                                  final HashMap<String, String> extraParams, final RastarCallback callback) {
        // UserApiUtils.registerWithEmail takes vCode before the password, unlike this method's own
        // parameter order. The result is handled as login type 3, with the pwd flag and any
        // non-empty extra params stored in the bundle for a retry after unfreezing.
        UserApiUtils.registerWithEmail(activity, accountName, email, vCode, password, extraParams,result -> {
            Bundle passwordData = new Bundle();
            if (!TextUtils.isEmpty(password)) {
                passwordData.putBoolean("pwd", true);
            }
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            handleLoginResult(activity, result, 3, isLoginFlow, passwordData, callback);
        });
    }

    public void loginWithUsername(final Activity activity, final String showName, final String email, final String accountPassword,
                                  final String vCode, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        // Same bundle handling and the same login type 3 as registerWithEmail; vCode again comes
        // before the password in the UserApiUtils call.
        UserApiUtils.loginWithUsername(activity, showName, email, vCode, accountPassword, extraParams, result -> {
            Bundle passwordData = new Bundle();
            if (!TextUtils.isEmpty(accountPassword)) {
                passwordData.putBoolean("pwd", true);
            }
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            handleLoginResult(activity, result, 3, isLoginFlow, passwordData, callback);
        });
    }

    public void loginWithAccountPassword(final Activity activity, final String accountName, final String accountPassword,
                                         final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        // Like loginWithAccount it reports login type 7, but it also stores non-empty extra params
        // for LoginResultHandler.
        UserApiUtils.loginWithAccountPassword(activity, accountName, accountPassword,extraParams,result -> {
            Bundle passwordData = new Bundle();
            if (!TextUtils.isEmpty(accountPassword)) {
                passwordData.putBoolean("pwd", true);
            }
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            handleLoginResult(activity, result, 7, isLoginFlow, passwordData, callback);
        });
    }



    public void checkAccount(Context context, String accountName, RastarCallback callback) {
        // Passes the call straight to UserApiUtils; the reply is not post-processed here.
        UserApiUtils.checkAccount(context, accountName, callback);
    }

    /**
     * 使用该方法，自动兼容登录、游戏绑定API
     *
     * @param activity
     * @param data
     * @param loginType
     * @param isLoginFlow
     * @param callback
     */
    public void loginWithType(final Activity activity, final int loginType, final Bundle data, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        // The caller's loginType goes into the request as it is, but handleLoginResult gets
        // UserApiUtils.toLoginType(loginType), so tracking and the success view use the converted
        // number. The pwd flag is set only when data holds a non-empty pwd string, and data must
        // not be null.
        UserApiUtils.loginWithType(activity, loginType, data,isLoginFlow, extraParams,result -> {
            Bundle passwordData = new Bundle();
            if (data.containsKey("pwd") && !TextUtils.isEmpty(data.getString("pwd"))) {
                passwordData.putBoolean("pwd", true);
            }
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            //进行埋点
            handleLoginResult(activity, result, UserApiUtils.toLoginType(loginType), isLoginFlow, passwordData, callback);
        });
    }

    /**
     * 使用该方法，自动兼容登录、游戏绑定API
     *
     * @param activity
     * @param platform
     * @param extInfo
     * @param loginType
     * @param isLoginFlow
     * @param extraParams
     * @param callback
     */
    public void loginWithPlatform(final Activity activity, final String platform, String extInfo, final int loginType, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        // The platform tag selects a user component through ComponentFactory; when none is
        // registered, the caller gets SDK_LOGIN_FAIL at once.
        RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent(platform, "USER");
        if (user == null) {
            String errorMsg = String.format("Login %s failed: %s login not supported!", platform, platform);
            LogUtils.e(errorMsg);
            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, errorMsg, null);
            return;
        }
        user.login(activity, extInfo, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                switch (result.code) {
                    case StatusCode.SDK_LOGIN_SUCCESS: {
                        try {
                            Gson gson = new Gson();
                            // The component's success data must be a flat JSON object of strings;
                            // it becomes the Bundle that loginWithType sends, so the final result
                            // comes from loginWithType, not from here.
                            Map<String, String> resultMap = gson.fromJson(result.data, new TypeToken<Map<String, String>>() {
                            }.getType());
                            Bundle params = new Bundle();
                            for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                                params.putString(entry.getKey(), entry.getValue());
                            }
                            loginWithType(activity, loginType, params, isLoginFlow, extraParams, callback);
                        } catch (JsonSyntaxException e) {
                            String errorMsg = String.format("Login %s failed: get platform data failed!", platform);
                            LogUtils.e(errorMsg);
                            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, errorMsg, null);
                        }
                    }
                    break;
                    case StatusCode.SDK_LOGIN_CANCEL: {
                        // A cancel is passed on as SDK_LOGIN_CANCEL with fixed English text; other
                        // component codes become SDK_LOGIN_FAIL with the component's message.
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_CANCEL, "User canceled", null);
                    }
                    break;
                    default: {
                        LogUtils.e(result.msg);
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, result.msg, null);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Runs the channel component's login on the UI thread through LoginWithUserRunnable, which
     * holds the manager, activity and callback that LoginWithUserCallback passes to
     * handleCchLoginResult. An unknown channel tag gets SDK_LOGIN_FAIL when a callback is given.
     */
    public void loginByChannel(final Activity activity, String channelTag, final String extInfo, final RastarCallback callback) {
        RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent(channelTag, "USER");
        if (user == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, String.format("Unsupported login channel: %s", channelTag)));
            }
            return;
        }
        RastarSdkCore.getInstance().runOnUIThread(new LoginWithUserRunnable(this, user, activity, extInfo, callback));
    }
    /**
     * 渠道走CCH的情况登录
     *
     * @param activity
     * @param channelTag
     * @param extInfo
     * @param callback
     */
    public void loginByChannelChecked(final Activity activity, final String channelTag, final String extInfo, final RastarCallback callback) {
        // Same checks as loginByChannel, but it runs LoginRunnable, whose fields LoginCallback
        // passes to handleCchLoginResult.
        RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent(channelTag, "USER");
        if (user == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, String.format("Unsupported login channel: %s", channelTag)));
            }
            return;
        }
        RastarSdkCore.getInstance().runOnUIThread(new LoginRunnable(this, user, activity, extInfo, callback));
    }

    /**
     * Only a success result is verified: its data must be a JSON object, and its cch_login_data
     * string (empty if absent) is sent on its own to verifyChannelLogin. Non-JSON data gives
     * SDK_LOGIN_FAIL, and any other result code is forwarded unchanged to the callback.
     */
    void handleCchLoginResult(Activity activity, RastarResult result, RastarCallback callback) {
        if (result.code == StatusCode.SDK_LOGIN_SUCCESS) {
            try {
                JSONObject jsonObject = new JSONObject(result.data);
                String cch_login_data = jsonObject.optString("cch_login_data");
                Map<String, String> map = new HashMap<>();
                map.put("cch_login_data", cch_login_data);
                verifyChannelLogin(activity, map, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login failed"));
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 渠道中心登录接口
     *
     * @param activity
     * @param map      渠道登录参数
     */
    public void verifyChannelLogin(final Activity activity, final Map<String, String> map, final RastarCallback callback) {
        // A 200 reply with parseable account data runs onLoginSuccess as login type 6 with a
        // login-flow value of false, then reports SDK_LOGIN_SUCCESS; anything else becomes
        // SDK_LOGIN_FAIL. Unlike handleLoginResult, the success report is not posted to the UI
        // thread, and failures skip LoginResultHandler.
        UserApiUtils.verifyChannelLogin(activity, map, (result) -> {
            if (result.code == 200) {
                AccountInfo accountInfo = AccountInfoUtils.parseAccountInfo(result.data);
                if (accountInfo != null) {
                    UserAccountManager.this.onLoginSuccess(activity, accountInfo, 6, false);
                    RastarResult.onResult(callback, StatusCode.SDK_LOGIN_SUCCESS, "Login success", AccountInfoUtils.toResultData(accountInfo));
                    return;
                }
            }
            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, "Login verify Fail", null);
        });
    }

    /**
     * SL登录
     */
    public void loginSl(final Activity activity, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback){
        // The sl_login event is tracked before the request is sent; the reply is handled as login
        // type 5, the type that RetryResultCallback repeats after an account is unfrozen.
        RastarSdkTrack.getInstance().eventTracking("sl_login", null);
        UserApiUtils.loginSl(activity, isLoginFlow, extraParams, result -> {
            Bundle passwordData = new Bundle();
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            handleLoginResult(activity, result, 5, isLoginFlow, passwordData, callback);
        });
    }
    public void loginVisitor(final Activity activity, final boolean isLoginFlow, final HashMap<String, String> extraParams,final boolean guestSndLgGoogle, final RastarCallback callback){
        // Handled as login type 4, which onLoginSuccess tracks as vs_login_success; no pwd flag is
        // set.
        UserApiUtils.loginVisitor(activity, isLoginFlow, extraParams, result -> {
            Bundle passwordData = new Bundle();
            if (null != extraParams && !extraParams.isEmpty()) {
                passwordData.putSerializable("extra_params", extraParams);
            }
            handleLoginResult(activity, result, 4, isLoginFlow, passwordData, callback);
        });
    }

    /**
     * 解绑成功处理
     *
     * @param bindType
     */
    public void handleUnbindSuccess(Context context, final AccountInfo info, final int bindType){
        // Saves the new account at once; then, on the UI thread, it tracks an unbind event for
        // types 2, 3, 5 and 7 (none for type 4) and reports SDK_ACCOUNT_UNBIND_SUCCESS to the
        // callback set in init.
        LogUtils.d( "handle bind success.");
        saveAccountInfo(context, info);
        RastarSdkCore.getInstance().runOnUIThread( () -> {
            if (bindType == 2) {
                LogUtils.d("handle unbind success:Google");
                RastarSdkTrack.getInstance().eventTracking("gp_unbind_success", null);
            } else if (bindType == 3) {
                LogUtils.d("handle unbind success:Facebook");
                RastarSdkTrack.getInstance().eventTracking("fb_unbind_success", null);
            } else if (bindType == 4) {
                // 邮箱解绑不做埋点
            } else if(bindType == 5) {
                LogUtils.d("handle bind success:Twitter");
                RastarSdkTrack.getInstance().eventTracking("twitter_unbind_success", null);
            } else if(bindType == 7) {
                LogUtils.d("handle bind success:Twitter");
                RastarSdkTrack.getInstance().eventTracking("line_unbind_success", null);
            }
            RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_SUCCESS, "unbind account success", AccountInfoUtils.toResultData(info));
        });
    }
    /**
     * 绑定成功处理
     *
     * @param bindType
     */
    public void onBindSuccess(Context context, final AccountInfo info, final int bindType) {
        // Also called for the silent Google bind from GoogleSilentBindCallback. The account is
        // saved at once; then, on the UI thread, a bind event is tracked for types 2, 3, 4, 5 and
        // 7 (type 8 only logs) before SDK_ACCOUNT_BIND_SUCCESS goes to the callback from init.
        LogUtils.d("handle bind success.");
        saveAccountInfo(context, info);
        RastarSdkCore.getInstance().runOnUIThread( () -> {
            if (bindType == 2) {
                LogUtils.d("handle bind success:Google");
                RastarSdkTrack.getInstance().eventTracking("gp_bind_success", null);
            } else if (bindType == 3) {
                LogUtils.d("handle bind success:Facebook");
                RastarSdkTrack.getInstance().eventTracking("fb_bind_success", null);
            } else if (bindType == 4) {
                LogUtils.d("handle bind success:Email");
                RastarSdkTrack.getInstance().eventTracking("email_bind_success", null);

            }else if(bindType == 5) {
                LogUtils.d("handle bind success:Twitter");
                RastarSdkTrack.getInstance().eventTracking("twitter_bind_success", null);
            } else if(bindType == 7){
                LogUtils.d("handle bind success:LINE");
                RastarSdkTrack.getInstance().eventTracking("line_bind_success", null);
            }else if(bindType == 8){
                LogUtils.d("handle bind success: Mobile");
            }
            RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, "bind account success", AccountInfoUtils.toResultData(info));
        });
    }

    /**
     * Starts the platform component's login with empty extra info; BindLoginCallback turns a
     * success into a UserApiUtils.bindAccount call whose result goes straight to this callback. An
     * unknown tag fails with SDK_ACCOUNT_BIND_FAILED.
     */
    public void bindPlatform(final Activity activity, String platformTag, final int bindType, final RastarCallback callback) {
        RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent(platformTag, "USER");
        if (user == null) {
            String errorMsg = String.format("Login %s failed: %s login not supported!", platformTag, platformTag);
            LogUtils.e(errorMsg);
            RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, errorMsg, null);
            return;
        }
        user.login(activity, "", new BindLoginCallback(this,activity,bindType,callback));
    }

    /**
     * 静默登录Google并尝试绑定当前账号
     * @param activity
     */
    private void loginWithGoogle(final Activity activity) {
        // Needs GET_ACCOUNTS granted, at least one com.google account on the device and a
        // registered GOOGLE user component; when any of these is missing it only logs and returns,
        // since this method takes no callback.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
            LogUtils.e("Login Google", "Login Google failed: No GET_ACCOUNTS permission!");
            return;
        }
        if (!hasGoogleAccount(activity)) {
            LogUtils.e( "Login Google", "Login Google failed: No Google account in this devices!");
            return;
        }
        RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent("GOOGLE", "USER");
        if (user == null) {
            LogUtils.e( "Login Google", "Login Google failed: google login not supported!");
            return;
        }
        RastarSdkCore.getInstance().runOnUIThread(new GoogleLoginRunnable(this, user, activity));
    }

    /**
     * Central result path for the login methods. Code 200 with account data that AccountInfoUtils
     * can parse counts as success: the pwd flag sets isPasswordSet to 1, onLoginSuccess runs on
     * the calling thread, and the callback gets SDK_LOGIN_SUCCESS, or SDK_SWITCH_ACCOUNT_SUCCESS
     * for a switch, on the UI thread. Every other result, including 200 with unparseable data,
     * goes to LoginResultHandler on the UI thread.
     */
    public void handleLoginResult(final Activity activity, final RastarResult result, final int loginType, final boolean isLoginFlow, final Bundle extraData, final RastarCallback callback) {
        if (200 == result.code) {
            AccountInfo info = AccountInfoUtils.parseAccountInfo(result.data);
            if (info != null) {
                if (null != extraData && extraData.containsKey("pwd") && extraData.getBoolean("pwd", false)) {
                    info.setIsPasswordSet(1);
                }
                onLoginSuccess(activity, info, loginType, isLoginFlow);
                String resultMsg = isLoginFlow ? "Login account success." : "Switch account success.";
                LogUtils.d(resultMsg);
                RastarSdkCore.getInstance().runOnUIThread(() -> RastarResult.onResult(callback, isLoginFlow ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, resultMsg, AccountInfoUtils.toResultData(info)));
                return;
            }
        }
        RastarSdkCore.getInstance().runOnUIThread(new LoginResultHandler(this, isLoginFlow, result, callback,activity,loginType,extraData));
    }

    /**
     * Order matters here: the account is saved before the UI-thread block, so isFirstLogin there
     * reads the new account; the menus come from the same account data and are replaced, not
     * merged.
     */
    private void onLoginSuccess(final Context context, final AccountInfo info, final int loginType, final boolean isLoginFlow) {
        loginSucceeded = true;
        saveAccountInfo(context, info);
        // 悬浮窗菜单随登录结果下发
        setOutsideMenuData(info.getOutside_menu());
        setInsideMenuData(info.getInside_menu());

        RastarSdkCore.getInstance().runOnUIThread(() -> {
            //更新登陆成功通知
            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
            if (uiHolder != null) {
                // A success view appears only with a UI holder and for types 10, 7, 325, 2, 3, 4
                // and 5, plus type 1 when rastar_google_server_client_id is a non-empty string
                // resource; other types, such as 6 from verifyChannelLogin, show none.
                if (loginType == 10 || loginType == 7 || loginType == 325) {
                    uiHolder.showLoginSuccessView(loginType, info.getUserDetail());
                }else if (loginType == 1) {
                    String googleClientId = ResourcesUtils.getString("rastar_google_server_client_id", context);
                    if (!TextUtils.isEmpty(googleClientId)) {
                        uiHolder.showLoginSuccessView(loginType, info.getUserDetail());
                    }

                }  else if (loginType == 2 || loginType == 3 || loginType == 4 || loginType == 5) {
                    uiHolder.showLoginSuccessView(loginType, info.getUserDetail());
                }


            }
            RastarSdkTrack.getInstance().collectEnterGame();
            RastarSdkCore.getInstance().onLoginSuccess(info);
            PayAnalyzer.getInstance().scheduleStatusCheck();
            // Channel tracking: a first login (firstLogin 0, or no account) sends
            // vs_login_success, or switch_vs_login_success for a switch; otherwise it sends
            // login_success.
            if(isFirstLogin()) {
                if(isLoginFlow) {
                    RastarSdkTrack.getInstance().channelEventTracking("vs_login_success", null);
                } else {
                    RastarSdkTrack.getInstance().channelEventTracking("switch_vs_login_success", null);
                }
            } else {
                RastarSdkTrack.getInstance().channelEventTracking("login_success", null);
            }
            // Per-type event: types 1, 2 and 325 choose a register or login event name from
            // isFirstLogin, type 10 is tracked only on a first login, and types without a branch,
            // such as 6, send none.
            if (loginType == 1) {
                RastarSdkTrack.getInstance().eventTracking(isFirstLogin()?"register_loginhome_google_success":"gp_login_success",null);
            } else if (loginType == 2) {
                RastarSdkTrack.getInstance().eventTracking(isFirstLogin()?"register_loginhome_facebook_success":"fb_login_success",null);
            } else if (loginType == 3) {
                RastarSdkTrack.getInstance().eventTracking("email_login_success",null);
            } else if (loginType == 7) {
                RastarSdkTrack.getInstance().eventTracking("account_login_success",null);
            } else if (loginType == 4) {
                RastarSdkTrack.getInstance().eventTracking("vs_login_success", null);
            } else if (loginType == 9) {
                RastarSdkTrack.getInstance().eventTracking("line_login_success", null);
            } else if(loginType == 325){
                RastarSdkTrack.getInstance().eventTracking(isFirstLogin()?"register_loginhome_huawei_success":"login_loginhome_huawei_success", null);
            } else if(loginType == 10){
                if(isFirstLogin()) {
                    RastarSdkTrack.getInstance().eventTracking("register_phonenumber_success", null);
                }
            } else if(loginType == 8){
                RastarSdkTrack.getInstance().eventTracking("twitter_login_success", null);
            } else if(loginType == 5){
                RastarSdkTrack.getInstance().eventTracking("sl_login_success", null);
            }
        });

        // Runs on the calling thread right away, not inside the UI-thread block above.
        checkNotice(true);
    }

    public void saveAccountInfo(Context context,AccountInfo info){
        // The in-memory account is replaced first because writeAccountInfo serialises whatever
        // accountInfo holds.
        this.accountInfo = info;
        writeAccountInfo(context);
    }

}
