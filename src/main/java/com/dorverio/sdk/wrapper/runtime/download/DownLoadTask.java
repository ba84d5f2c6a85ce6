/*
 * Holds one download request: the source URL, relative path, Wi-Fi and speed limits, and the
 * handler for callbacks. The shorter constructors default to Wi-Fi only and, when no speed is
 * given, to 0, which means no throttling.
 */
package com.dorverio.sdk.wrapper.runtime.download;

public class DownLoadTask {

    public boolean isWifiLimit = true;
    /**
     * A positive value makes the worker sleep 4000/limitSpeed ms after each read.
     */
    public int limitSpeed = 0;
    @Deprecated
    public int priority = 0;
    public boolean callJS = false;
    private DownLoadHandler handler = null;
    public String url;
    public String relativePath;

    public DownLoadTask(String fileUrl,String path,boolean isLimit,int speed){
        url = fileUrl;
        relativePath = path;
        isWifiLimit = isLimit;
        limitSpeed = speed;
    }

    public DownLoadTask(String fileUrl,String path){
        this(fileUrl,path,0);
    }

    public DownLoadTask(String fileUrl,String path,int speed){
        this(fileUrl,path,true,speed);
    }

    public void setHandler(DownLoadHandler h){
        handler = h;
    }

    public DownLoadHandler getHandler(){
        return handler;
    }


}
