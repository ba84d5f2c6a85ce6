/*
 * Callbacks a DownLoadTask reports to. isDownLoaded is asked before queueing and again before
 * fetching, and a true answer leads to onDownLoaded with no fetch.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import java.io.File;

public abstract class DownLoadHandler {
	public abstract void onStart(DownLoadTask task);
	public abstract void onProgress(DownLoadTask task,int downloadedSize,int totalSize);
	public abstract void onComplete(DownLoadTask task,File localFile);
	public abstract void onDownLoaded(DownLoadTask task);
	public abstract void onError(DownLoadTask task,Exception error);
	public abstract boolean isDownLoaded(DownLoadTask task);
}
