/*
 * Routes download tasks to a pool of DownLoadThread workers and holds the cache directory they
 * write temp files into. setActivity must come first; begin() then clears the old download
 * directory and starts one worker, and setMaxThreadCount can grow the pool later. startDownLoad
 * keeps tasks for an already recorded relative path on the worker that took it and spreads new
 * paths round-robin. Wi-Fi change events are broadcast to every worker, so each worker can pick up
 * tasks that were waiting for Wi-Fi.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.utils.FileUtils;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownLoadControl {

    public static final String DOWNLOAD_CACHE_DIRNAME = "/DownLoadCache";

    /**
     * Created on the first getInstance call and shared with the workers, which read localPath and
     * isWifiConnect from it.
     */
    public static DownLoadControl sControl = null;

    public static DownLoadControl getInstance() {
        if (sControl == null) {
            sControl = new DownLoadControl();
        }
        return sControl;
    }

    /**
     * Suffix for in-progress files; each worker names its file as path + "_" + worker index + this
     * suffix.
     */
    public static final String tempExt = ".tmp";
    public RuntimeActivity activity = null;
    private ArrayList<DownLoadThread> downLoadThreads = new ArrayList<>();
    /**
     * Maps a relative path to the index of the worker it was sent to. Entries are written on each
     * send and are not removed in this class, so a path stays on its worker.
     */
    private Map<String, Integer> loadingThreadMap = new HashMap<>();
    /**
     * Round-robin cursor for paths not yet in loadingThreadMap, kept within 0..maxThreadCount-1.
     */
    private int nextThreadIdx = 0;
    private int maxThreadCount = 1;
    public String localPath = "";


    public void setActivity(RuntimeActivity a) {
        activity = a;
    }

    //输出日志
    private void sendLog(String msg) {
        LogUtils.log("DownLoadControl --> " + msg);
    }

    public void begin() {
        // Needs setActivity first. The result is the app cache directory plus /DownLoadCache,
        // which every worker reads when naming temp files.
        localPath = activity.getCacheDir().getAbsolutePath() + DownLoadControl.DOWNLOAD_CACHE_DIRNAME;
        // 清掉之前的下载缓存
        try {
            String cacheDirPath = DownLoadControl.getInstance().localPath;
            boolean suc = FileUtils.deleteDirectory(cacheDirPath);
            sendLog("ClearDownLoadCache suc = " + suc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts worker 0, which startAutoCache and the first round-robin pick rely on.
        setMaxThreadCount(1);
    }

    public void startDownLoad(DownLoadTask task) {
        try {
            int threadIdx;
            // 那个线程正在下载，就由那个线程来下载
            if (loadingThreadMap.containsKey(task.relativePath)) {
                threadIdx = loadingThreadMap.get(task.relativePath);
                startDownLoadByTheadIdx(task, threadIdx);
            } else {// 都没在下载，加到那个线程由他处理
                // Example with maxThreadCount 3: successive new paths go to workers 0, 1, 2, then
                // 0 again.
                threadIdx = nextThreadIdx;
                startDownLoadByTheadIdx(task, threadIdx);
                // 指向接下来的线程
                nextThreadIdx++;
                if (nextThreadIdx >= maxThreadCount) {
                    nextThreadIdx = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses worker 0 and, unlike startDownLoad, records nothing in loadingThreadMap.
     */
    public void startAutoCache(DownLoadTask task) {
        startDownLoadByTheadIdx(task, 0);
    }

    /**
     * A task the handler already reports as downloaded gets onDownLoaded on the caller's thread
     * and never reaches a worker. threadIdx must be below the number of started workers.
     */
    private void startDownLoadByTheadIdx(DownLoadTask task, int threadIdx) {
        try {
            DownLoadHandler handler = task.getHandler();
            // 是否已下载
            if (handler != null && handler.isDownLoaded(task)) {
                handler.onDownLoaded(task);
                return;
            }

            DownLoadThread downLoadThread = downLoadThreads.get(threadIdx);
            if (downLoadThread == null) {
                sendLog("DownLoadThread not exist threadIdx = " + threadIdx);
                if (handler != null) {
                    handler.onError(task, new Exception("DownLoadThread not exist threadIdx = " + threadIdx));
                }
                return;
            }

            downLoadThread.sendTask(task);
            // Recorded after the send, so later tasks for this path follow it to the same worker.
            loadingThreadMap.put(task.relativePath, threadIdx);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only adds workers, each started before it joins the list. Raising the count from 1 to 3
     * starts workers 1 and 2; lowering it keeps existing workers alive and only narrows the
     * round-robin range.
     */
    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
        try {
            int startIdx = downLoadThreads.size();
            for (int i = startIdx; i < maxThreadCount; i++) {
                DownLoadThread handlerThread = new DownLoadThread(i);
                handlerThread.start();
                downLoadThreads.add(handlerThread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each worker rescans its queue; tasks limited to Wi-Fi start once isWifiConnect reports true.
     */
    public void onWifiConnect() {
        try {
            if (downLoadThreads == null) {
                return;
            }
            for (int i = 0; i < downLoadThreads.size(); i++) {
                DownLoadThread handlerThread = downLoadThreads.get(i);
                if (handlerThread != null) {
                    handlerThread.sendWifiChange();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same rescan as onWifiConnect, since workers check the Wi-Fi state themselves. A
     * download already running on a worker is not interrupted, because the message waits behind
     * it.
     */
    public void onWifiLossConnect() {
        try {
            if (downLoadThreads == null) {
                return;
            }
            for (int i = 0; i < downLoadThreads.size(); i++) {
                DownLoadThread handlerThread = downLoadThreads.get(i);
                if (handlerThread != null) {
                    handlerThread.sendWifiChange();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when there is no activity, so Wi-Fi-limited tasks wait.
     */
    public boolean isWifiConnect() {
        if (activity != null) {
            return RuntimeActivity.isWifiConnect(activity.getApplicationContext());
        }
        return false;
    }
}
