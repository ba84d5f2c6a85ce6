/*
 * Checks cached resource files against expected MD5 hashes on its own looper thread and reports
 * the results through ResCacheControl. A caller passes a JSON array of {file, md5} entries to
 * sendTryFixFiles, which posts it as message 1. handleMessage queues the array, and tryFixFiles
 * takes the oldest array, hashes each cached file, removes caches that do not match and hands two
 * quoted path lists to cacheFixJSCall. An exception along the way is reported with
 * cacheFixJSCallError instead.
 */
package com.dorverio.sdk.wrapper.runtime.cacheFix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorverio.sdk.wrapper.runtime.ResCacheControl;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheFixThread extends HandlerThread implements Handler.Callback{

    private Handler handler = null;
    /**
     * Arrays waiting to be checked, oldest first; handleMessage appends to the end and tryFixFiles
     * removes from the front.
     */
    private ArrayList<JSONArray> infosList = new ArrayList<>();
    /**
     * Set while one array is being checked, so a repeated or nested call to tryFixFiles returns
     * instead of starting a second pass.
     */
    private boolean isChecking = false;

    public CacheFixThread() {
        super("CacheFixThread");
    }

    /**
     * Can be called from any thread; the array is checked later on this thread's looper. If
     * posting throws, ResCacheControl's error callback fires on the calling thread.
     */
    public void sendTryFixFiles(JSONArray infosArray){
        try {

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = infosArray;
            getHandler().sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Builds the handler as soon as the looper exists; the lock in getHandler makes this call
        // and a first send from another thread share one instance.
        getHandler();
    }

    // Made on first use: getLooper() waits for the looper, so a message sent right after start() is not lost.
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper(), this);
        }
        return handler;
    }

    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;

        try {

            // Message 1 is the only code acted on; other codes fall through and return false.
            if (msg.what == 1) {

                JSONArray infosArray = (JSONArray)msg.obj;
                infosList.add(infosArray);
                tryFixFiles();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
        }
        return false;
    }

    public void tryFixFiles(){
        try {

            if(isChecking==true){
                return;
            }

            // handleMessage adds an array just before calling, so on that path the list holds at
            // least one entry.
            JSONArray infosArray = infosList.get(0);
            if(infosArray==null){
                return;
            }

            // Removed before checking, so a failure below does not leave the same array to be
            // processed again.
            infosList.remove(0);


            isChecking = true;


            // Each list is built as a JS-style array literal with a trailing comma. If a.js
            // matches and b.png does not, successStr ends as ['a.js',] and errorStr as ['b.png',];
            // with no entries both are [].
            String errorStr = "[";
            String successStr = "[";

            for (int i=0;i<infosArray.length();i++) {
                JSONObject infoObj = infosArray.getJSONObject(i);
                String relativePath = infoObj.getString("file");
                String md5 = infoObj.getString("md5");

                String filePath = ResCacheControl.getInstance().getCachePath(relativePath);
                if(isRightCache(filePath,md5)){
                    successStr = successStr + "'" + relativePath + "',";
                }else{
                    errorStr = errorStr + "'" + relativePath + "',";
                    // Only entries that fail isRightCache reach this removal; matching and missing
                    // files are left alone.
                    ResCacheControl.getInstance().removeSimilarNameCache(filePath);
                }
            }

            errorStr = errorStr + "]";
            successStr = successStr + "]";
            ResCacheControl.getInstance().cacheFixJSCall(errorStr,successStr);

            // Cleared on both the normal path and the catch path, so the next array can be
            // checked.
            isChecking = false;

        } catch (Exception e) {
            e.printStackTrace();
            ResCacheControl.getInstance().cacheFixJSCallError();
            isChecking = false;
        }
    }


    /**
     * Returns false only when an existing regular file's lowercase hex MD5 differs from md5, or
     * when hashing fails and gives null. Missing paths, directories and exceptions all count as
     * correct. The comparison is case-sensitive, so md5 must be lowercase hex.
     */
    private boolean isRightCache(String filePath,String md5){
        try {

            File file = new File(filePath);

            // 不存在的要当成读取正常处理，交给程序去下载
            if(!file.exists()){
                return true;
            }

            // Reached only for paths that exist, so this returns true for directories and other
            // non-regular files.
            if(file.isFile()==false || file.exists() == false){
                return true;
            }

            String fileMd5 = getFileMD5(file);
            return md5.equals(fileMd5);

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns lowercase hex. It returns null
     * for a null or non-regular file or a read error, and logs the elapsed milliseconds.
     */
    private String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        double startTime = System.currentTimeMillis();
        MessageDigest digest = null;

        byte buffer[] = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
        byte[] bytes = digest.digest();
        String path = file.getAbsolutePath();
        double endTime = System.currentTimeMillis();
        LogUtils.log("计算 " + path + " MD5耗时：" + (endTime - startTime));
        return BytesConvertToHexString(bytes);
    }

    /**
     * Example: bytes 0x0A and 0xFF give "0a" and "ff", so the 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String BytesConvertToHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            // 计算每个byte与0xff的与值，
            // 相当于一个整数类型提升到int类型，再以十六进制计算显示
            // 再转成int类型
            String hex = Integer.toHexString(b & 0xff);
            // 判断长度
            if (hex.length() == 1) {
                stringBuffer.append("0" + hex);
            } else {
                stringBuffer.append(hex);
            }
        }
        return stringBuffer.toString();
    }
}
