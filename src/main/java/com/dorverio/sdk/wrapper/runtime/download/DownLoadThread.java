/*
 * Runs one download worker: a looper thread that keeps a queue of tasks and fetches them one at a
 * time over HTTP into temp files under DownLoadControl's localPath. Message 1 adds a task and
 * message 2, sent on Wi-Fi changes, only triggers a rescan. Both call downloadNextFile, which
 * starts the first queued task the Wi-Fi rule allows. Each download blocks this thread until it
 * finishes and reports through the task's handler; the worker then clears its busy flag and moves
 * to the next task.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class DownLoadThread extends HandlerThread implements Handler.Callback {

	private Handler handler = null;
	/**
	 * Pending tasks in arrival order; a task waiting for Wi-Fi stays here until a later rescan
	 * finds Wi-Fi.
	 */
	private LinkedList<DownLoadTask> downloadList = new LinkedList<>();
	/**
	 * True from just before the HTTP request until the finally block, so downloadNextFile does
	 * nothing while a fetch is running.
	 */
	private boolean bDownLoadingCache = false;
	/**
	 * Position in DownLoadControl's worker list; it appears in the thread name, the log lines and
	 * the temp file name.
	 */
	private int threadIndex = 0;

	public DownLoadThread(int idx) {
		super("DownLoadThread"+idx);
		threadIndex = idx;
	}

	//输出日志
	private void sendLog(String msg){
		LogUtils.log("DownLoadThread " + threadIndex + " --> "+ msg);
	}


	public void sendTask(DownLoadTask task){

		try {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			getHandler().sendMessage(msg);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void sendWifiChange(){
		try {
			Message msg = Message.obtain();
			msg.what = 2;
			getHandler().sendMessage(msg);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onLooperPrepared() {
		getHandler();
	}

	// Made on first use: getLooper() waits for the looper, so a message sent right after start() is not lost.
	private synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getLooper(), this);
		}
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg == null)
			return false;

        try {
            if (msg.what == 1) {

                DownLoadTask task = (DownLoadTask)msg.obj;
                downloadList.add(task);
                downloadNextFile();

            } else if(msg.what == 2){
                downloadNextFile();
            }
        }catch (Exception e){
        }
		return false;
	}

	public void downloadNextFile(){
		if(bDownLoadingCache == true){
			// 在下载中，直接返回
			return;
		}

		if(downloadList.size()<=0){
			return;
		}

		// Scans in order and takes the first allowed task, so a task without the Wi-Fi limit can
		// pass Wi-Fi-limited tasks queued ahead of it.
		for(int i=0;i<downloadList.size();i++) {
			DownLoadTask task = downloadList.get(i);
			if (canDownLoad(task) == true) {
				downloadList.remove(i);
				downloadCache(task);
				return;
			}
		}
	}

	/**
	 * True for tasks without the Wi-Fi limit; otherwise true only when DownLoadControl reports
	 * Wi-Fi.
	 */
	private boolean canDownLoad(DownLoadTask task){
		if(task.isWifiLimit==false){
			return true;
		}
		if(DownLoadControl.getInstance().isWifiConnect() == true){
			return true;
		}
		return false;
	}

	private void downloadCache(DownLoadTask task) {
		try {
			DownLoadHandler downLoadHandler = task.getHandler();
			// Repeats the check DownLoadControl made, because a task queued behind others is only
			// started now.
			if(downLoadHandler!=null && downLoadHandler.isDownLoaded(task)){
				downLoadHandler.onDownLoaded(task);
				downloadNextFile();
				return;
			}

			String downloadUrl = task.url;
			// Example: with localPath .../DownLoadCache, path img/a.png and worker 0, this gives
			// .../DownLoadCache/img/a.png_0.tmp. The index keeps two workers that fetch the same
			// path on separate files.
			String localFilePath = DownLoadControl.getInstance().localPath + "/" + task.relativePath + "_" + threadIndex + DownLoadControl.tempExt;
			int speed = task.limitSpeed;
			if(downLoadHandler!=null) {
				downLoadHandler.onStart(task);
			}

			File localFile = getOrCreateTempFile(localFilePath);
			if (localFile == null) {
				if(downLoadHandler != null) {
					downLoadHandler.onError(task, new Exception("CreateTempFile Fail"));
				}
				downloadNextFile();
				return;
			}

			int delayTime = 0;
            bDownLoadingCache = true;
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Five-second limits on connecting and on each read; a timeout throws, and either
			// catch below passes it to onError.
			connection.setReadTimeout(5000);
	        connection.setConnectTimeout(5000);
			connection.setRequestProperty("Charset", "UTF-8");
	        connection.setRequestMethod("GET");

			// E.g. speed 40 gives 4000/40 = 100 ms after each 4096-byte read, about 10 reads or 40
			// KB per second.
			if(speed>0){
				// 按限速计算每次读取后的延时
				delayTime = 4000/speed;
			}

			sendLog("开始下载:" + task.relativePath);

	        // getResponseCode sends the GET request and blocks until the status arrives.
	        int responseCode = connection.getResponseCode();
	        if(responseCode == HttpURLConnection.HTTP_OK){
				// FileOutputStream truncates an existing temp file, so a reused file starts empty.
				try (
						InputStream is = connection.getInputStream();
						FileOutputStream fos = new FileOutputStream(localFile);
				) {
					byte[] buffer = new byte[4096];
					int len = 0;
					long beforeReadTime = System.currentTimeMillis();
					connection.getContentLength();

					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						if(delayTime>0){
							long afterReadTime = System.currentTimeMillis();
							// A quick full-buffer read sleeps only delayTime; otherwise the read's
							// own time is added. For example, delayTime 100 with a 30 ms read
							// gives a 130 ms sleep.
							if(afterReadTime-beforeReadTime<=5 && len>=4096){
								Thread.sleep(delayTime);
							}else{
								Thread.sleep(delayTime + (afterReadTime-beforeReadTime));
							}
							beforeReadTime = System.currentTimeMillis();
						}
					}
					sendLog("下载文件成功 url = " + downloadUrl);
					if (downLoadHandler != null){
						// The handler receives the temp file itself; nothing in this class moves
						// or renames it.
						downLoadHandler.onComplete(task,localFile);
					}
				} catch (Exception e){
					e.printStackTrace();
					if (downLoadHandler != null){
						downLoadHandler.onError(task, e);
					}
				}
	        }else{
				sendLog("下载文件失败 url = " + downloadUrl + " getResponseCode = " + responseCode);
				if(downLoadHandler != null) {
					// 404、204、304 当作已经下载完成处理
					if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						downLoadHandler.onDownLoaded(task);
					} else {
						downLoadHandler.onError(task, new Exception("wrong responseCode = " + responseCode));
					}
				}
	        }

		} catch (Exception e) {
			e.printStackTrace();
			sendLog("下载文件失败 error = " + e.toString());
			DownLoadHandler downLoadHandler = task.getHandler();
			if (downLoadHandler != null) {
				downLoadHandler.onError(task, e);
			}
		} finally {
			// Runs on every exit, including the early returns above, so the flag is cleared and
			// the queue keeps moving.
			bDownLoadingCache = false;
			downloadNextFile();
		}
	}

	/**
	 * Returns an existing file as it is, or creates the file and its parent directories; returns
	 * null if creation throws.
	 */
	private File getOrCreateTempFile(String filePath){
        File theCacheFile = new File(filePath);
        if (!theCacheFile.exists()){
            //创建父文件夹 若该文件的父文件夹不存在会导致文件创建失败
            try {
                theCacheFile.getParentFile().mkdirs();
                theCacheFile.createNewFile();
            } catch (Exception e) {
                return null;
            }
        }
		return theCacheFile;
    }
}
