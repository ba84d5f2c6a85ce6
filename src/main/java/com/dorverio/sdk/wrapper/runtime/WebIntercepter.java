/*
 * Serves cached game resources to the WebView: a URL is reduced by ResCacheControl.getPathSuffix
 * to a relative path, and its suffix is looked up in a MIME table. Only when a type is found is
 * the path resolved under ResCacheControl's localPath, returned either as a WebResourceResponse or
 * as a File. getCacheFile canonicalises the path and rejects anything that resolves outside the
 * cache directory. One shared instance is created lazily by getInstance, and a null result means
 * there is no cached answer for that URL.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.webkit.WebResourceResponse;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class WebIntercepter {

    public static WebIntercepter sControl = null;

    public RuntimeActivity mActivity = null;

    /**
     * Keys are matched against everything from the last '.' of the path, so "b.mp3?useDom=1" hits
     * its own entry; matching is case-sensitive, so ".PNG" finds no type and is not served.
     */
    HashMap<String,String> mimeTypeTable;

    public WebIntercepter(){
        mimeTypeTable = new HashMap<>();
        mimeTypeTable.put(".json","application/json");
        mimeTypeTable.put(".png","image/png");
        mimeTypeTable.put(".js","application/javascript");
        mimeTypeTable.put(".jpg","image/jpeg");
        mimeTypeTable.put(".mp3","audio/x-mpeg");
        mimeTypeTable.put(".mp3?useDom=1", "audio/x-mpeg");
        mimeTypeTable.put(".plist","text/plain");
        mimeTypeTable.put(".atlas","text/xml");
        mimeTypeTable.put(".css","text/css");
        mimeTypeTable.put(".html","text/html");
    }

    public static WebIntercepter getInstance(){
        if(sControl == null){
            sControl = new WebIntercepter();
        }
        return sControl;
    }

    private static void sendLog(String log){
        LogUtils.log("WebCacheControl --> " + log);
    }

    void setActivity(RuntimeActivity act){
        mActivity = act;
    }

    /**
     * Logs every directory and file below dirPath recursively; a null listing, from a
     * non-directory or an unreadable one, ends that branch quietly.
     */
    public void dumpFiles(String dirPath) {

        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {// 判断是文件还是文件夹
                sendLog("Directory path --> " + files[i].getPath());
                dumpFiles(files[i].getPath());
            }
            if (files[i].isFile()) {// 判断是文件还是文件夹
                sendLog("File path --> " + files[i].getAbsolutePath());
            }
        }
    }

    /**
     * pos > 0 skips paths whose only dot is at the start, e.g. ".png". The open stream is handed
     * to the response and not closed here, and "UTF-8" is passed even for binary types.
     */
    public WebResourceResponse getInterceptRespone(String url){


        String mimeType = null;

        String path = ResCacheControl.getPathSuffix(url);
        if(path != null){
            int pos = path.lastIndexOf('.');
            if(pos > 0){
                String suffix = path.substring(pos);
                mimeType = mimeTypeTable.get(suffix);
            }
        }
        boolean isSupport = mimeType == null ? false : true;
        if(isSupport){
            try {

                File file = getCacheFile(path);
                if(file != null &&  file.exists()){

                    FileInputStream fis = new FileInputStream(file);
                    return new WebResourceResponse(mimeType, "UTF-8", fis);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return null;
    }


    /**
     * Uses the same suffix rule as getInterceptRespone but does not check whether the file exists.
     */
    public String getMimeType(String url){
        String path = ResCacheControl.getPathSuffix(url);
        if(path != null){
            int pos = path.lastIndexOf('.');
            if(pos > 0){
                String suffix = path.substring(pos);
                return mimeTypeTable.get(suffix);
            }
        }
        return null;
    }

    public File getInterceptFile(String url){


        String mimeType = null;

        String path = ResCacheControl.getPathSuffix(url);
        if(path != null){
            int pos = path.lastIndexOf('.');
            if(pos > 0){
                String suffix = path.substring(pos);
                mimeType = mimeTypeTable.get(suffix);
            }
        }
        boolean isSupport = mimeType == null ? false : true;
        if(isSupport){
            try {

                File file = getCacheFile(path);
                if(file != null &&  file.exists()){

                 return file;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return null;
    }



    /**
     * Canonical paths resolve ".." and links, so with localPath "/data/c" the path "../x" becomes
     * "/data/x" and is refused. An IOException from canonicalising gives null.
     */
    public  File getCacheFile(String path){
        try {
            String dirPath = ResCacheControl.getInstance().localPath;
            String file = dirPath + "/" + path;
            File f = new File(file);
            File base = new File(dirPath + "/").getCanonicalFile();
            if (!isInsideDir(base, f.getCanonicalFile())) {
                return null;
            }

            if (f.exists()) {
                return f;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The trailing separator stops sibling prefixes from matching, e.g. base "/data/c/" does not
     * accept "/data/cache2/x"; the base directory itself is also refused.
     */
    private static boolean isInsideDir(File base, File target) {
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getPath().startsWith(basePath);
    }


}
