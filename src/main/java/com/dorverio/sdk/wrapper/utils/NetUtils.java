/*
 * Builds signed GET requests to a game open-API server and passes the parsed JSON back from a
 * background thread. Each public request draws a random number, signs it with privateKey together
 * with a command id, and targets the shared mutable GameHost. sendHttp runs the request on a new
 * thread and reports a JSONObject, or null on failure, to the callback. On some failures sendHttp
 * calls nextGameHost, which moves GameHost through GameHosts so later requests try the other
 * server.
 */
package com.dorverio.sdk.wrapper.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONObject;

/**
 * 功  能：网络工具
 */
public class NetUtils {
    // app初始化path
    public static final String HOST = "https://openapi.game.example/openapi.php";
    // app初始化backup path
    public static final String BACKCUP_HOST = "https://backup-openapi.game.example/openapi.php";

    // 当前使用的请求地址
    public static String GameHost = HOST;
    /**
     * Array order sets the rotation: index 0 is the primary and 1 the backup; HostIdx tracks which
     * entry GameHost holds.
     */
    public static String[] GameHosts = new String[]{HOST, BACKCUP_HOST};
    public static int HostIdx = 0;
    public interface JsonCallBack {
        void execute(JSONObject jsonData);
    }

    public static Random random = new Random();

    //switch backcup host if failed
    public static void nextGameHost(){
        // With two hosts each call flips between them: 0 becomes 1, then 1 wraps back to 0.
        try {
            if (++HostIdx >= GameHosts.length) {
                HostIdx = 0;
            }
            GameHost = GameHosts[HostIdx];
        }catch (Exception e) {
            GameHost = HOST;
        }
    }

    /**
     * 检查服务器是否有新的包版本,用于强制更新.
     * @param cchid 用于标记包的id
     * @param osver 当前操作系统的版本号
     * @param appver 当前APP的版本号
     * @param cb 请求结果的回调函数
     */
    public static void checkNewPkgVersion(int cchid,int osver, String appver,JsonCallBack cb){
        // nextInt(10000000) gives 0..9999999, the modulo leaves that unchanged, and +1 gives
        // 1..10000000.
        int randnum = random.nextInt(10000000) % 10000000 + 1;// random code
        //组合请求url - init url
        String murl = GameHost+"?mod=gamemsg&op=pfver&randnum="+randnum+"&key="+privateKey(101012, randnum)+"&cmd="+101012+"&pf="+(cchid*10000+osver%10000)+"&ver="+appver;
        // pf packs channel and OS version: cchid 3 with osver 28 gives 3*10000+28 = 30028; an
        // osver above 9999 keeps only its last four digits.
        sendHttp(murl,cb);
    }

    /**
     * 获取更新地址
     * @param cchid 用于标记包的id
     * @param appid 应用id
     * @param version 版本号
     * @param lang 语言
     * @param addParam 附加请求参数
     * @param cb 回调
     */
    public static void getGameUrl(String cchid, String appid, String version, String lang, String addParam, JsonCallBack cb){
        // Same random range and signing as checkNewPkgVersion, here with command 101014.
        int randnum = random.nextInt(10000000) % 10000000 + 1;// random code
        //组合请求url
        StringBuilder surl = new StringBuilder(GameHost);
        surl.append("?mod=mobilesync&op=download");
        surl.append("&randnum=");
        surl.append(randnum);
        surl.append("&key=");
        surl.append(privateKey(101014, randnum));
        surl.append("&cmd=");
        surl.append(101014);
        surl.append("&appid=");
        // appid, cchid and version are appended as given, so callers pass them already URL-safe.
        surl.append(appid);
        surl.append("&cchid=");
        surl.append(cchid);
        surl.append("&version=");
        surl.append(version);
        surl.append("&lang=");
        // lang is lower-cased and must not be null.
        surl.append(lang.toLowerCase());
        // addParam is appended raw after "&", so it must already be in key=value form, e.g.
        // "uid=5" adds &uid=5.
        if(addParam != null && addParam.length()>0) {
            surl.append("&");
            surl.append(addParam);
        }

        sendHttp(surl.toString(),cb);
    }
    /**
     * The key is the lowercase hex MD5 of cmd, a fixed salt and randnum joined as text, e.g. cmd
     * 101012 with randnum 7 hashes "101012" + salt + "7".
     */
    private static String privateKey(int cmd, int randnum){

        String origin = cmd + "YOUR_SIGN_SALT" + randnum;

        // If the MD5 lookup fails the digest stays empty and the key comes out as an empty string.
        byte[] digest = new  byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(origin.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer md5StrBuff = new StringBuffer("");
        for (int i = 0; i < digest.length; i++) {
            // Bytes are signed, so a negative gets +256 (-1 becomes 255), and a single hex digit
            // gets a leading 0; each byte gives two characters, making a 32-character key.
            Integer intObj = (int)digest[i];
            if (intObj < 0)
                intObj += 256;
            if (Integer.toHexString(intObj).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(intObj));
            else
                md5StrBuff.append(Integer.toHexString(intObj ));
        }
        return md5StrBuff.toString();
    }

    private static void sendHttp(final String urlpath,final JsonCallBack cb){
        // The callback runs on this worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlpath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //Set Connection Parameters
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5*1000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");

                    //Connect, get Response Data
                    int code = conn.getResponseCode();
                    // Only 200 to 203 count as success; the body is read line by line and must
                    // parse as one JSON object.
                    if(HttpURLConnection.HTTP_OK <= code && code < HttpURLConnection.HTTP_NO_CONTENT) {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "utf-8"))) {

                            StringBuilder jsonb = new StringBuilder();
                            for (String data = in.readLine(); data != null; data = in.readLine()) {
                                jsonb.append(data + "\n");
                            }

                            // A parse failure lands in the outer Exception handler, which reports
                            // null without switching host.
                            JSONObject jsonobj = new JSONObject(jsonb.toString());
                            cb.execute(jsonobj);

                        } catch (IOException e) {
                            throw e;
                        }
                    }else {
                        // Within 200..500 the combined test is true exactly when code > 403, so
                        // 404 or 500 switch host while 400 or 204 keep it; codes outside that
                        // range always switch.
                        if (code >= HttpURLConnection.HTTP_OK && code <= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            if (code > HttpURLConnection.HTTP_FORBIDDEN || code > HttpURLConnection.HTTP_NOT_FOUND) {
                                nextGameHost();
                            }
                        }else{
                            nextGameHost();
                        }
                        // Every non-success status ends with a null callback, after any host
                        // switch.
                        cb.execute(null);
                    }
                }catch (IOException e) {
                    // Network failures, including the 5 s connect and read timeouts, rotate to the
                    // other host before reporting null.
                    nextGameHost();
                    e.printStackTrace();
                    cb.execute(null);
                }catch (Exception e){
                    e.printStackTrace();
                    cb.execute(null);
                }
            }
        }).start();
    }
}
