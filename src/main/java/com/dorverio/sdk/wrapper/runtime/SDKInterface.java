/*
 * Exposes native features to the game's web page as a JavaScript bridge object, whose
 * @JavascriptInterface methods WebView calls on its own bridge thread rather than the UI thread.
 * Calls that start SDK work, such as payment, login switching and role uploads, are posted through
 * mDeliver to the main thread and return to JavaScript at once with no result. Query methods
 * answer synchronously on the bridge thread with device, package, locale or cache information from
 * SDKProxy, the package manager or WebIntercepter. Preload and repair requests are parsed from
 * JSON here and handed to PreloadResControl, DownLoadControl and ResCacheControl. The
 * RuntimeActivity given to the constructor is held for the object's lifetime, and several methods
 * check it for null first, then return early, 0 or "".
 */
package com.dorverio.sdk.wrapper.runtime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 回调对象
 */
public class SDKInterface {

    public static final String TAG = "SDKInterface";

    /**
     * Set only by the constructor; the methods that check it return early, 0 or "" when it is
     * null.
     */
    private RuntimeActivity mActivity = null;

    /**
     * Handler bound to the main looper; posting through it moves work off the bridge thread onto
     * the UI thread, in the order the calls arrived.
     */
    private Handler mDeliver = new Handler(Looper.getMainLooper());

    private boolean isSwitchAction = false;

    public SDKInterface(RuntimeActivity act){

        mActivity = act;
    }

    /**
     * 由前端调用，webView 重新加载游戏
     */
    @JavascriptInterface
    public void ReloadGame(){
        sendLog("call ReloadGame.");
        if(mActivity == null){
            // 也许activity已经被销毁了。
            return;
        }
        // Passing null leaves the choice of URL to RuntimeActivity.loadGameUrl; a direct JS call
        // runs this on the bridge thread, while ChukaiShowLogin reaches it on the main thread.
        mActivity.loadGameUrl(null);
    }

    @JavascriptInterface
    public void reloadGameByLanguage(String language){
        sendLog("call reloadGameByLanguage.");
        if(mActivity == null){
            // 也许activity已经被销毁了。
            return;
        }
        mActivity.loadGameUrlByLanguage(language);
    }

    /**
     * Returns the top safe inset of a display cutout in pixels, e.g. 80 for a notch 80 px tall;
     * returns 0 below API 28, when the decor view has no root insets yet, or when there is no
     * cutout.
     */
    @JavascriptInterface
    public int getSafeTopHeight(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowInsets rootWindowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets==null) return 0;
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null || displayCutout.getBoundingRects() == null) return 0;
            LogUtils.log("getSafeTopHeight + " + displayCutout.getSafeInsetTop() );
            return displayCutout.getSafeInsetTop();
        }
        return 0;
    }

    /**
     * Below API 17 getMetrics reports the app's usable area, which can leave out system bars; from
     * API 17 on, getRealMetrics gives the full physical height in pixels.
     */
    @JavascriptInterface
    public int getdisplayHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getMetrics(displayMetrics);
        } else {
            display.getRealMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * 由前端调用，弹出登录界面。
     */
    @JavascriptInterface
    public void ChukaiShowLogin(){
        sendLog("call ChukaiShowLogin.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                ReloadGame();
            }
        });
    }


    /**
     * 由前端调用，触发注销。
     */
    @JavascriptInterface
    public void ChukaiLogout(){
        sendLog("call ChukaiLogout.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userSwitch();
            }
        });
    }

    @JavascriptInterface
    public void userInvalid(){
        sendLog("call ChukaiLogout.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userInvalid();
            }
        });
    }

    /**
     * 由前端调用，触发支付。
     */
    @JavascriptInterface
    public void ChukaiPay(final String data){
        sendLog("call ChukaiPay. -> data ->  " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userPay(data);
            }
        });
    }

    /**
     * 由前端调用，上传角色信息
     */
    @JavascriptInterface
    public void ChukaiUploadCreate(final String data){
        sendLog("call ChukaiUploadCreate. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadCreate(data);
            }
        });
    }

    /**
     * Calls into the activity on the bridge thread without posting, passing both URLs as given.
     */
    @JavascriptInterface
    public void openFacebook(String webUrl, String appUrl) {
        mActivity.openFacebook(webUrl, appUrl);
    }

    @JavascriptInterface
    public void openDiscord(String webUrl,String appUrl) {
        mActivity.openDiscord(webUrl, appUrl);
    }

    /**
     * 由前端调用 新加 当用户切换服区 区组 角色 上传服务器区组接口
     */
    @JavascriptInterface
    public void ChukaiUploadEnter(final String data){
        sendLog("call ChukaiUploadEnter. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadEnter(data);
            }
        });
    }

    /**
     * 由前端调用，上传角色升级信息
     */
    @JavascriptInterface
    public void ChukaiUploadLevelUp(final String data){
        sendLog("call ChukaiUploadLevelUp. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadLevelUp(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiUploadChangeName(final String data){
        sendLog("call ChukaiUploadChangeName. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadChangeName(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiEnterGameCom(final String data){
        sendLog("call ChukaiEnterGameCom. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadEnterGameCom(data);
            }
        });
    }

    @JavascriptInterface
    public void openBrowserByUrl(String url) {
        if (mActivity == null) {
            return;
        }
        mActivity.openBrowserByUrl(url);
    }


    /**
     * 由前端调用，上传成就信息
     */
    @JavascriptInterface
    public void ChukaiFinishTask(final String data){
        sendLog("call ChukaiFinishTask. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadFinishTask(data);
            }
        });
    }

    /**
     * 由前端调用，上传角色头衔信息
     */
    @JavascriptInterface
    public void ChukaiGetHonor(final String data){
        sendLog("call ChukaiGetHonor. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadHonor(data);
            }
        });
    }


    /**
     * 由前端调用，告诉客户端游戏上线
     */
    @JavascriptInterface
    public void uploadGameOnline(){
        sendLog("call uploadGameOnline. -> ");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadGameOnline();
            }
        });
    }

    /**
     * 由前端调用，告诉客户端游戏下线，app不知道什么时候暂停 和退出APP
     */
    @JavascriptInterface
    public void uploadGameOffeline(){
        sendLog("call uploadGameOffeline. -> ");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadGameOffeline();
            }
        });
    }

    /**
     * Skus and separator go unchanged to SkuProxy on the main thread; any query result reaches the
     * page by a separate path, not as a return value.
     */
    @JavascriptInterface
    public void querySkuDetailsAsync(final String skus, final String separator){
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SkuProxy.getInstance().querySkuDetailsAsync(skus, separator);
            }
        });
    }

    /**
     * Converts the top-level keys of a JSON object into a map for SDKProxy.uploadAFEvent, e.g.
     * {"level":5,"name":"a"} gives level→5 and name→"a"; nested objects stay as JSONObject or
     * JSONArray values. Null or empty data sends the event with a null map, and malformed JSON
     * only prints a stack trace, so no event is sent.
     */
    @JavascriptInterface
    public void uploadAFEvent(final String page, final String data) {
        mDeliver.post(new Runnable() {
            @Override
            public void run() {

                if (data != null && data.length() != 0) {
                    try {

                        HashMap<String,Object> values = new HashMap<>();
                        //此段代码用来解析传进的json 字符串 并将里面参数  传到上报af参数里
                        JSONObject jsonObj = new JSONObject(data);
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            values.put(key, jsonObj.get(key));
                        }
                        SDKProxy.getInstance().uploadAFEvent(page, values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SDKProxy.getInstance().uploadAFEvent(page, null);
                }
            }
        });
    }

    /**
     * 由前端调用，获取当前的版本号
     */
    @JavascriptInterface
    public String getSDKVersion(){
        sendLog("getSDKVersion do.");
        return SDKProxy.getInstance().getSdkVersion();
    }

    @JavascriptInterface
    public String  getScoreKey(){
        // Returns a fixed string; no state is read.
        return "google";
    }

    @JavascriptInterface
    public String getSDKDeviceBrand(){
        sendLog("getSDKDeviceBrand do.");
        return SDKProxy.getInstance().getSDKDeviceBrand();
    }

    @JavascriptInterface
    public String getSDKDeviceModel(){
        sendLog("getSDKDeviceModel do.");
        return SDKProxy.getInstance().getSDKDeviceModel();
    }

    /**
     * Like getSDKMac, getSDKIMEI and getSDKMDid below, returns "" without calling SDKProxy when no
     * activity is held.
     */
    @JavascriptInterface
    public String getSDKDev(){
        sendLog("getSDKDev do.");
        if(mActivity == null){
            return "";
        }
        return SDKProxy.getInstance().getSDKDeviceId(mActivity);
    }

    @JavascriptInterface
    public String getSDKMac(){
        sendLog("getSDKMac do.");
        if(mActivity == null){
            return "";
        }
        return SDKProxy.getInstance().getSDKMac(mActivity);
    }

    @JavascriptInterface
    public boolean checkBindMobile() {
        sendLog("checkBindMobile");
        return SDKProxy.getInstance().checkBindMobile();
    }

    @JavascriptInterface
    public String getSDKIMEI(){
        sendLog("getSDKIMEI do.");
        if(mActivity == null){
            return "";
        }
        return SDKProxy.getInstance().getSDKIMEI(mActivity);
    }

    @JavascriptInterface
    public String getSDKMDid(){
        sendLog("getSDKMDid do.");
        if(mActivity == null){
            return "";
        }
        return SDKProxy.getInstance().getMd_id();
    }

    /**
     * Returns the package versionCode as a decimal string, e.g. 12 gives "12"; an empty package
     * name or a failed lookup gives "".
     */
    @JavascriptInterface
    public String getGameVersionCode(){
        sendLog("getGameVersionCode do.");
        if(mActivity == null){
            return "";
        }
        String pkName = mActivity.getApplication().getPackageName();
        if(TextUtils.isEmpty(pkName))return "";
        try {
            PackageInfo pkgInfo = mActivity.getApplication().getPackageManager().getPackageInfo(pkName,0);
            if (pkgInfo != null) {
                return "" + pkgInfo.versionCode;
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getGamePackageName(){
        sendLog("getGamePackageName do.");
        if(mActivity == null){
            return "";
        }
        return mActivity.getApplication().getPackageName();
    }

    /**
     * On API 24+ takes the first entry of the user's locale list, else the default locale; e.g.
     * English in the US gives "en-US", and a locale with no country gives "en-".
     */
    @JavascriptInterface
    public String getSysLanguage() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Returns versionName as the package manager gives it, which may be null; an empty package
     * name or a failed lookup gives "".
     */
    @JavascriptInterface
    public String getGameVersionName(){
        sendLog("getGameVersionName do.");
        if(mActivity == null){
            return "";
        }
        String pkName = mActivity.getApplication().getPackageName();
        if(TextUtils.isEmpty(pkName))return "";
        try {
            PackageInfo pkgInfo = mActivity.getApplication().getPackageManager().getPackageInfo(pkName,0);
            if (pkgInfo != null) {
                return pkgInfo.versionName;
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Goes through saveImage with the action fixed, so the log line is written only after
     * saveAndShareImage returns.
     */
    @JavascriptInterface
    public void shareImage(String base64,String imgDesc) {
        if(mActivity == null){
            return;
        }
        // Action 1 is passed straight through to saveAndShareImage, which decides what it means.
        saveImage(base64,1,imgDesc);
        sendLog("shareImage do.");
    }




    /**
     * The page's JS call waits until decoding and saveAndShareImage finish.
     */
    @JavascriptInterface
    public void saveImage(String base64,int action,String imgDesc){
        if(mActivity == null){
            return;
        }
        sendLog("shareImage do.");

        // SDKProxy decodes the base64 string into a bitmap, which goes on with action and
        // imgDesc. This runs on the bridge thread, not through mDeliver.
        Bitmap bitmap = SDKProxy.getInstance().stringToBitmap(base64);
        SDKProxy.getInstance().saveAndShareImage(mActivity,bitmap,action,imgDesc);


    }

    /**
     * Runs on the bridge thread; any exception from the dialog is printed and swallowed so it
     * never reaches the page.
     */
    @JavascriptInterface
    public void showExitDialog(){
        try{
            SDKProxy.getInstance().showExitDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses a preload request: host and fileNames are required, and if either is missing
     * getString or getJSONArray throws and 0 is returned. limitSpeed defaults to 800, and
     * isWifiLimit and callJs default to true and become true only for the value 1. E.g.
     * {"host":"h","fileNames":["a.png"],"isWifiLimit":0} starts a download of one file with
     * isWifiLimit false, speed 800 and callJs true. The return value comes from
     * PreloadResControl.startDownLoad; 0 also means no activity was held.
     */
    @JavascriptInterface
    public int StartPreLoad(String data) {

        sendLog("call StartPreLoad. data -> " + data);
        if(mActivity == null)return 0;
        String host = null;
        String[] fileNames = null;
        int maxSpeed= 800;
        boolean isWifiLimit = true;
        boolean isOpenCallJs = true;
        try {
            JSONObject jsonObj = new JSONObject(data);
            host = jsonObj.getString("host");
            JSONArray filesJ = jsonObj.getJSONArray("fileNames");
            if(jsonObj.has("limitSpeed")) {
                maxSpeed = jsonObj.getInt("limitSpeed");
            }

            if(jsonObj.has("isWifiLimit")) {
                isWifiLimit = jsonObj.getInt("isWifiLimit") == 1;
            }

            if(jsonObj.has("callJs")) {
                isOpenCallJs = jsonObj.getInt("callJs") == 1;
            }

            fileNames = new String[filesJ.length()];
            for (int i= 0; i< filesJ.length(); i++) {
                fileNames[i] = filesJ.getString(i);
            }

            return PreloadResControl.getInstance().startDownLoad(host, fileNames, isWifiLimit,maxSpeed, isOpenCallJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Exceptions from DownLoadControl are printed and not passed back to the page.
     */
    @JavascriptInterface
    public void setDownLoadMaxThread(int count) {
        try {
             DownLoadControl.getInstance().setMaxThreadCount(count);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the names of uncached files, each followed by a comma; e.g. ["a.js","b.png"] with
     * only a.js cached gives "b.png,". Bad JSON also gives "", the same result as when every file
     * is cached.
     */
    @JavascriptInterface
    public String getNoCacheFiles(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray filesJ = jsonObj.getJSONArray("fileNames");
            String files =  "";
            for (int i= 0; i< filesJ.length(); i++) {
                String file = filesJ.getString(i);
                if (!isFileCached(file)) {
                    files += file+",";
                }
            }
            return files;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Relies on WebIntercepter.getCacheFile, which returns null for a path outside the cache
     * directory or for a missing file, so both count as not cached.
     */
    @JavascriptInterface
    public boolean isFileCached(String file) {
        try {
            boolean cached = false;
            File cacheFile = WebIntercepter.getInstance().getCacheFile(file);
            if (cacheFile != null && cacheFile.exists()) {

                cached =  true;
            }
            return cached;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the "infos" array to ResCacheControl; a missing key or bad JSON is printed, and
     * nothing is repaired.
     */
    @JavascriptInterface
    public void tryFixFiles(String data) {
        if(mActivity == null)return ;
      
        try {
            JSONObject jsonObj = new JSONObject(data);
            ResCacheControl.getInstance().tryFixFiles(jsonObj.getJSONArray("infos"));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two methods below, calls SDKProxy directly on the bridge thread rather than posting
     * to mDeliver.
     */
    @JavascriptInterface
    public void openServiceCenter(){
        if(mActivity == null){
            return;
        }
        sendLog("openServiceCenter do.");
        SDKProxy.getInstance().openServiceCenter();
    }

    @JavascriptInterface
    public void openAccountCenter(){
        if(mActivity == null){
            return;
        }
        sendLog("openAccountCenter do.");

        SDKProxy.getInstance().openAccountCenter();
    }

    @JavascriptInterface
    public void openGradeView(){
        if(mActivity == null){
            return;
        }
        sendLog("openGradeView do.");

        SDKProxy.getInstance().showScoreView();
    }


    /**
     * Prefixes every message with TAG so bridge calls can be picked out in the log.
     */
    private void sendLog(String log){
        LogUtils.log(TAG + " --> " + log);
    }

}
