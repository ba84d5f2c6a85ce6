package com.dorverio.sdk.wrapper.runtime;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadHandler;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadTask;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;

/**
 * Singleton that preloads the game's files into the resource cache: the page's StartPreLoad
 * list, and the page's own uncached requests (auto cache).
 */
public class PreloadResControl {
    public static PreloadResControl sControl = null;

    public static PreloadResControl getInstance() {
        if (sControl == null) {
            sControl = new PreloadResControl();
        }
        return sControl;
    }

    private final PreloadHandler handler = new PreloadHandler();
    // 本轮预加载的文件数和已结束的文件数
    private int totalCount = 0;
    private int finishedCount = 0;

    //输出日志
    private static void sendLog(String msg) {
        LogUtils.log("PreloadResControl --> " + msg);
    }

    /**
     * Queues one download a file name, fetched from host + "/" + name into the cache under name.
     * Returns the number of files queued.
     */
    public int startDownLoad(String host, String[] names, boolean wifiLimit, int maxSpeed, boolean callJs) {
        if (host == null || names == null) {
            return 0;
        }
        String root = host.endsWith("/") ? host : host + "/";
        int count = 0;
        synchronized (this) {
            if (finishedCount >= totalCount) {
                totalCount = 0;
                finishedCount = 0;
            }
            totalCount += names.length;
        }
        for (String name : names) {
            DownLoadTask task = new DownLoadTask(root + name, name, wifiLimit, maxSpeed);
            task.callJS = callJs;
            task.setHandler(handler);
            DownLoadControl.getInstance().startDownLoad(task);
            count++;
        }
        return count;
    }

    /**
     * Called for each page request that the cache could not serve: a file type the cache keeps,
     * under the game root, is fetched into the cache for the next load.
     */
    public void addWaitCopyUrl(String url) {
        String path = ResCacheControl.getPathSuffix(url);
        if (path == null || WebIntercepter.getInstance().getMimeType(url) == null) {
            return;
        }
        DownLoadTask task = new DownLoadTask(url, path);
        task.setHandler(handler);
        DownLoadControl.getInstance().startAutoCache(task);
    }

    private void onTaskEnd(DownLoadTask task, boolean success) {
        int finished;
        int total;
        synchronized (this) {
            if (!task.callJS) {
                return;
            }
            finished = ++finishedCount;
            total = totalCount;
        }
        RuntimeActivity activity = ResCacheControl.getInstance().activity;
        if (activity != null) {
            activity.onCallJsFunction("mx.SDKMgr.getInstance().respPreLoadProgress('" + task.relativePath + "',"
                    + success + "," + finished + "," + total + ")");
        }
    }

    /**
     * Moves each finished download from its temp file into the cache.
     */
    private class PreloadHandler extends DownLoadHandler {
        @Override
        public void onStart(DownLoadTask task) {
            sendLog("start " + task.url);
        }

        @Override
        public void onProgress(DownLoadTask task, int downloadedSize, int totalSize) {
        }

        @Override
        public void onComplete(DownLoadTask task, File localFile) {
            File cacheFile = new File(ResCacheControl.getInstance().getCachePath(task.relativePath));
            cacheFile.getParentFile().mkdirs();
            boolean moved = localFile.renameTo(cacheFile);
            sendLog("cached " + task.relativePath + " -> " + moved);
            onTaskEnd(task, moved);
        }

        @Override
        public void onDownLoaded(DownLoadTask task) {
            onTaskEnd(task, true);
        }

        @Override
        public void onError(DownLoadTask task, Exception error) {
            sendLog("error " + task.url + " " + error);
            onTaskEnd(task, false);
        }

        @Override
        public boolean isDownLoaded(DownLoadTask task) {
            return new File(ResCacheControl.getInstance().getCachePath(task.relativePath)).exists();
        }
    }
}
