package com.dorverio.sdk.wrapper.runtime;

import com.dorverio.sdk.wrapper.runtime.cacheFix.CacheFixThread;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;

import org.json.JSONArray;

/**
 * Singleton that owns the game's resource cache: a file tree under the app's files directory,
 * keyed by each file's path relative to the game root.
 */
public class ResCacheControl {
    public static final String CACHE_DIRNAME = "/ResCache";
    public static ResCacheControl sControl = null;

    public static ResCacheControl getInstance() {
        if (sControl == null) {
            sControl = new ResCacheControl();
        }
        return sControl;
    }

    public RuntimeActivity activity = null;
    // 缓存根目录；DownLoadCache 每次启动都会被清掉，所以不放在那里
    public String localPath = "";
    private CacheFixThread cacheFixThread = null;

    public void setActivity(RuntimeActivity a) {
        activity = a;
        localPath = a.getFilesDir().getAbsolutePath() + CACHE_DIRNAME;
    }

    //输出日志
    private static void sendLog(String msg) {
        LogUtils.log("ResCacheControl --> " + msg);
    }

    /**
     * The part of url after the game root (the folder of the loaded game page), query included;
     * e.g. page "http://h/game/index.html?token=t" and url "http://h/game/res/a.mp3?useDom=1" give
     * "res/a.mp3?useDom=1". Null for urls outside the game root or before a page is loaded.
     */
    public static String getPathSuffix(String url) {
        RuntimeActivity a = getInstance().activity;
        if (url == null || a == null || a.h5LoadUrl == null || a.h5LoadUrl.length() == 0) {
            return null;
        }
        String root = a.h5LoadUrl;
        int query = root.indexOf('?');
        if (query >= 0) {
            root = root.substring(0, query);
        }
        root = root.substring(0, root.lastIndexOf('/') + 1);
        if (!url.startsWith(root) || url.length() == root.length()) {
            return null;
        }
        return url.substring(root.length());
    }

    public String getCachePath(String relativePath) {
        return localPath + "/" + relativePath;
    }

    /**
     * Deletes the file and its leftovers in the same folder whose names start with its name,
     * such as the download temp files "a.png_0.tmp".
     */
    public void removeSimilarNameCache(String filePath) {
        File file = new File(filePath);
        File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (siblings == null) {
            return;
        }
        for (File sibling : siblings) {
            if (sibling.isFile() && sibling.getName().startsWith(file.getName())) {
                sendLog("remove cache " + sibling.getAbsolutePath() + " -> " + sibling.delete());
            }
        }
    }

    /**
     * Checks the batch of {file, md5} objects on the cache-fix thread; the result comes back
     * through cacheFixJSCall or cacheFixJSCallError.
     */
    public void tryFixFiles(JSONArray infos) {
        if (cacheFixThread == null) {
            cacheFixThread = new CacheFixThread();
            cacheFixThread.start();
        }
        cacheFixThread.sendTryFixFiles(infos);
    }

    public void cacheFixJSCall(String errList, String okList) {
        if (activity != null) {
            activity.onCallJsFunction("mx.SDKMgr.getInstance().respTryFixFiles(" + errList + "," + okList + ")");
        }
    }

    public void cacheFixJSCallError() {
        if (activity != null) {
            activity.onCallJsFunction("mx.SDKMgr.getInstance().respTryFixFilesError()");
        }
    }
}
