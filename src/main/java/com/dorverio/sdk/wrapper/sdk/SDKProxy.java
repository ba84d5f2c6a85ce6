/*
 * Links the game runtime to the RastarSDKProxy singleton. initSDK stores the RuntimeActivity and
 * the SDKEventHandler, builds one RastarCallback and starts SDK init with it. From then on, each
 * status code the callback handles becomes a handler call, a change to the isInit or isLogin flag,
 * or a JavaScript call run through the activity. Login, pay, exit and share requests return at
 * once, and their outcome comes back only through that callback. The upload methods turn game JSON
 * into entities via DataTransform, and the image helpers decode Base64, write the bitmap to the
 * external cache and hand its URI to Facebook sharing.
 */
package com.dorverio.sdk.wrapper.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.runtime.SDKEventHandler;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKProxy {

    /**
     * The single shared instance, created on the first getInstance call and kept in this static
     * field from then on.
     */
    private static SDKProxy instance;
    //初始化成功
    private boolean isInit = false;
    //登录成功
    private boolean isLogin = false;
    //sdk回调
    private RastarCallback rastarCallback;
    //activity
    private RuntimeActivity mActivity;
    //SDK事件回调
    private SDKEventHandler sdkEventHandler = null;
    private static int saveCode = 10001;
    private final int IMAGE_CODE = 1133;
    private final int VIDEO_CODE = 1134;

    /**
     * Creates the instance on first use and returns the same one afterwards; no SDK work happens
     * until initSDK is called.
     */
    public static SDKProxy getInstance() {
        if (instance == null) {
            instance = new SDKProxy();
        }
        return instance;
    }


    private SDKProxy() {

    }

    /**
     * Both fields must be set before initRastarCallback runs, because the callback reads
     * sdkEventHandler on every result and the SDK init call receives mActivity. Calling this again
     * replaces the callback and starts init once more.
     */
    public void initSDK(RuntimeActivity appActivity, SDKEventHandler sdkEventHandler) {
        this.mActivity = appActivity;
        this.sdkEventHandler = sdkEventHandler;
        initRastarCallback();
    }

    /**
     * Builds the one long-lived callback and then starts SDK init with it. The same object is
     * reused for share results and, after init succeeds, is also registered through
     * setNaverCallback.
     */
    private void initRastarCallback() {
        rastarCallback = new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Each case logs the result text first. Failure cases pass result.toString() to
                // the handler and cancel cases pass nothing, so the handler sees failure details
                // only as a string.
                switch (result.code) {
                    case StatusCode.SDK_INIT_SUCCESS:
                        isInit = true;
                        logUtils("Do sdk init success. ==> " + result.toString());
                        // The callback is registered here only after a successful init; any
                        // SDK_BBS_NAVER_* result delivered through that hook lands in this switch,
                        // where it is only logged.
                        RastarSDKProxy.getInstance().setNaverCallback(rastarCallback);
                        sdkEventHandler.onInitSuccess();
                        break;
                    case StatusCode.SDK_INIT_FAIL:
                        logUtils("Do sdk init fail. ==> " + result.toString());
                        sdkEventHandler.onInitFail(result.toString());
                        break;
                    case StatusCode.SDK_LOGIN_SUCCESS:
                        //登录成功
                        logUtils("Do sdk login success. ==> " + result.toString());
                        // isLogin turns true before the token is read. If result.data is not a
                        // JSON object, the flag stays set but onLoginSuccess is never called; a
                        // missing "accessToken" key is passed on as an empty token.
                        isLogin = true;
                        try {
                            JSONObject jsonObject = new JSONObject(result.data);
                            String accessToken = jsonObject.optString("accessToken", "");
                            sdkEventHandler.onLoginSuccess(accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case StatusCode.SDK_LOGIN_FAIL:
                        //登录失败
                        logUtils("Do sdk login fail. ==> " + result.toString());
                        isLogin = false;
                        // On a failed login the floating ball is hidden before the handler is
                        // told; the cancel case below changes neither the ball nor isLogin.
                        RastarSDKProxy.getInstance().hideFloatBall();
                        sdkEventHandler.onLoginFail(result.toString());
                        break;
                    case StatusCode.SDK_LOGIN_CANCEL:
                        logUtils("Do sdk login cancel. ==> " + result.toString());
                        sdkEventHandler.onLoginCancel();
                        break;
                    case StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS:
                        logUtils("Do sdk switch account success. ==> " + result.toString());
                        // Handles the token the same way as login success: isLogin is set first,
                        // and a missing token is passed on as an empty string.
                        isLogin = true;
                        try {
                            JSONObject jsonObject = new JSONObject(result.data);
                            String accessToken = jsonObject.optString("accessToken", "");
                            sdkEventHandler.onSwitchSuccess(accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case StatusCode.SDK_SWITCH_ACCOUNT_FAIL:
                        logUtils("Do sdk switch account fail. ==> " + result.toString());
                        sdkEventHandler.onSwitchFail(result.toString());
                        break;
                    case StatusCode.SDK_SWITCH_ACCOUNT_CANCEL:
                        logUtils("Do sdk switch account cancel. ==> " + result.toString());
                        sdkEventHandler.onSwitchCancel();
                        break;
                    case StatusCode.SDK_ACCOUNT_BIND_SUCCESS:
                        logUtils("Do sdk bind account success. ==> " + result.toString());
                        //绑定成功
                        try {
                            JSONObject jsonObject = new JSONObject(result.data);
                            // Only a true "mobile" entry inside "bindInfo" reaches the game,
                            // through the JavaScript call respBindMobile; every other bind result
                            // is only logged.
                            JSONObject object = jsonObject.optJSONObject("bindInfo");
                            boolean isBindMobile = object.optBoolean("mobile", false);
                            if (isBindMobile) {
                                mActivity.onCallJsFunction("mx.SDKMgr.getInstance().respBindMobile()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case StatusCode.SDK_SHARE_SUCCESS:
                        logUtils("share success. ==> " + result.toString());
                        // Share success is the only share outcome passed to the game; the failed,
                        // cancelled and missing-app results below are logged and dropped.
                        mActivity.onCallJsFunction("mx.SDKMgr.getInstance().reqShareSuccess()");
                        break;
                    case StatusCode.SDK_SHARE_FAILED:
                        logUtils("share failed. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_SHARE_CANCEL:
                        logUtils("share canceled. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_SHARE_NEED_INSTALL_FACEBOOK_APP:
                        logUtils("Need to install facebook app to share this content. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_SHARE_NEED_INSTALL_LINE_APP:
                        logUtils("Need to install line app to share this content. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_PAY_SUCCESS:
                        logUtils("Do sdk pay success. ==> " + result.toString());
                        sdkEventHandler.onPaySuccess();
                        break;
                    case StatusCode.SDK_PAY_FAIL:
                        logUtils("Do sdk pay fail. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case StatusCode.SDK_PAY_CANCEL:
                        logUtils("Do sdk pay cancel. ==> " + result.toString());
                        sdkEventHandler.onPayCancel();
                        break;
                    // Busy, verify, consume and delivery-notify failures all go to onPayFail just
                    // like a plain failure, so the handler can tell them apart only by the result
                    // text.
                    case StatusCode.SDK_PAY_OPERATE_BUSY:
                        logUtils("Do sdk pay busy. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case StatusCode.SDK_PAY_VERIFY_FAILED:
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case StatusCode.SDK_PAY_CONSUME_FAILED:
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case StatusCode.SDK_PAY_NOTIFY_DELIVERY_FAILED:
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case StatusCode.SDK_FIREBASE_TOKEN_REFRESHED:
                        logUtils("RSDemoActivity Firebase token refreshed: " + result.toString());
                        break;
                    // Logout and exit both clear isLogin, while login cancel and switch failure
                    // leave it unchanged.
                    case StatusCode.SDK_LOGOUT:
                        logUtils("Do sdk pay logout. ==> " + result.toString());
                        isLogin = false;
                        sdkEventHandler.onLogoutSuccess();
                        break;
                    case StatusCode.SDK_EXIT_SUCCESS:
                        //退出游戏
                        isLogin = false;
                        logUtils("Do sdk exit game success. ==> " + result.toString());
                        sdkEventHandler.onExitSuccess();
                        break;
                    case StatusCode.SDK_BBS_NAVER_JOINED:
                        //注册成功
                        logUtils("Naver注册成功. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_POSTED_ARTICLE:
                        //发帖上传成功
                        logUtils("Naver发帖上传成功. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_POSTED_COMMENT:
                        //回帖上传成功
                        logUtils("Naver回帖上传成功. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_SDK_START:
                        //回调开始
                        logUtils("Naver回调开始. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_SDK_STOP:
                        //回调结束
                        logUtils("Naver回调结束.. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_SCREEN_SHOT:
                        //截屏完成
                        logUtils("Naver截屏完成. ==> " + result.toString());
                        break;
                    case StatusCode.SDK_BBS_NAVER_VIDEO_FINISH:
                        //录制视频完成
                        logUtils("录制视频完成. ==> " + result.toString());
                        break;
                    // Codes not listed above are ignored without being logged.
                    default:
                        break;
                }
            }
        };

        // Init receives the callback built above, and SDK_INIT_SUCCESS or SDK_INIT_FAIL must
        // arrive there before isInit or the handler changes.
        RastarSDKProxy.getInstance().init(mActivity, "RS_APP_KEY_PLACEHOLDER", rastarCallback);
    }

    /**
     * Discards its message, so no logUtils call in this class produces any output.
     */
    private void logUtils(String msg) {
    }

    /**
     * 获取渠道id
     */
    public String getCch_id() {
        return RastarSDKProxy.getInstance().getCCHID();
    }

    /**
     * 获取app_id
     */
    public String getApp_id() {
        return RastarSDKProxy.getInstance().getAppID();
    }

    /**
     * 获取SDK版本号
     */
    public String getSdkVersion() {
        return RastarSDKProxy.getInstance().getSDKVersion();
    }

    /**
     * 获取md_id
     */
    public String getMd_id() {
        return RastarSDKProxy.getInstance().getMDID();
    }

    /**
     * 获取设备品牌
     */
    public String getSDKDeviceBrand() {
        // Brand and model come from DeviceUtils directly, not from the RastarSDKProxy instance.
        return DeviceUtils.getManufacturer();
    }

    /**
     * 获取设备型号
     */
    public String getSDKDeviceModel() {
        return DeviceUtils.getModel();
    }

    /**
     * The activity argument is ignored, and the id comes from the SDK.
     */
    public String getSDKDeviceId(RuntimeActivity activity) {
        return RastarSDKProxy.getInstance().getSDKDeviceId();
    }

    /**
     * This method and getSDKMac always return an empty string and ignore the activity argument.
     */
    public String getSDKIMEI(RuntimeActivity activity) {
        return "";
    }

    public String getSDKMac(RuntimeActivity activity) {
        return "";
    }

    /****************************************activity生命周期 *********************************************/
    public void onApplicationCreate(Application application) {
        // Forwards the Application object; it uses no field of this class, so it can run before
        // initSDK.
        RastarSDKProxy.getInstance().onApplicationCreate(application);
    }

    /**
     * Each lifecycle method from here on drops its activity argument and forwards to the matching
     * RastarSDKProxy method, so each takes effect only when the host calls it from the matching
     * Activity callback.
     */
    public void onStart(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onStart();
    }

    public void onRestart(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onRestart();
    }


    public void onResume(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onResume();
    }

    public void onPause(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onPause();
    }

    public void onStop(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onStop();
    }

    public void onDestroy(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onDestroy();
    }

    /**
     * Returns the SDK's answer unchanged, so the caller learns whether the SDK handled this
     * request code.
     */
    public boolean onActivityResult(RuntimeActivity activity, int requestCode, int resultCode, Intent data) {
        return RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(RuntimeActivity activity, Intent intent) {
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    /**
     * Back presses and configuration changes are accepted here but not passed to the SDK.
     */
    public void onBackPressed(RuntimeActivity activity) {
    }

    public void onConfigurationChanged(RuntimeActivity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded whole, with no filtering by request code here.
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /****************************************SDK接口 *********************************************/

    /************************* 基础接口 *************************/
    /**
     * 是否已登录: set by 2001/2004, cleared by 2002, 2010 and 1003
     */
    public boolean isLogin() {
        // Reflects only the callback results seen since initSDK and is not queried from the SDK,
        // so it reads false until a login or switch success arrives.
        return isLogin;
    }

    /**
     * 登录接口
     */
    public void userLogin() {
        // Returns at once; success, failure or cancel arrives later as a status code in the
        // callback, which then notifies sdkEventHandler.
        RastarSDKProxy.getInstance().userLogin();
    }

    /**
     * 登出
     */
    public void userLogout() {
        RastarSDKProxy.getInstance().userLogout();
    }

    /**
     * 切换账号
     */
    public void userSwitch() {
        RastarSDKProxy.getInstance().userSwitchAccount();
    }

    /**
     * 退出接口
     */
    public void userExit() {
        RastarSDKProxy.getInstance().userExit();
    }

    /**
     * 退出弹窗接口
     */
    public void showExitDialog() {
        RastarSDKProxy.getInstance().showExitDialog();
    }


    /************************* 支付接口 *************************/

    /**
     * 支付接口
     *
     * @param data 传输一个JSON字符串 数据解析参考transformPayData()
     */
    public void userPay(String data) {
        // The PayInfo goes to the SDK even when parsing failed part way, carrying only the fields
        // read before the error.
        PayInfo payInfo = DataTransform.transformPayData(data);
        RastarSDKProxy.getInstance().userPay(payInfo);
    }

    /************************* 数据收集接口 *************************/

    /**
     * 创建角色信息
     *
     * @param data 传输一个JSON字符串 数据解析参考transformSubmitData()
     */
    public void uploadCreate(String data) {
        // Reports the parsed role, then fires a "create_Role" tracking event that carries no
        // values.
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        RastarSDKProxy.getInstance().roleCreate(roleInfo);
        RastarSDKProxy.getInstance().eventTracking("create_Role", null);
    }

    /**
     * 进入游戏
     *
     * @param data 传输一个JSON字符串 数据解析参考transformSubmitData()
     */
    public void uploadEnter(String data) {
        // Uses the same submit parsing as create and level-up, but sends no tracking event.
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
    }

    /**
     * 进入游戏成功后回调
     */
    public void uploadEnterGameCom(String data) {
    }

    /**
     * 角色升级
     *
     * @param data 传输一个JSON字符串 数据解析参考transformSubmitData()
     */
    public void uploadLevelUp(String data) {
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
        // The tracking event carries the level string from the parsed role: input with
        // "roleLevel":"12" sends level "12". If parsing failed before "roleLevel", the RoleInfo
        // default is sent.
        HashMap eventValue = new HashMap();
        eventValue.put("level", roleInfo.getRoleLevel());
        RastarSDKProxy.getInstance().eventTracking("level_up", eventValue);
    }

    /**
     * 完成任务
     */
    public void uploadFinishTask(String data) {
    }

    /**
     * 角色改名
     */
    public void uploadChangeName(String data) {
    }

    /**
     * 角色获得荣誉
     */
    public void uploadHonor(String data) {
    }

    /**
     * 上传登录信息，打开游戏
     */
    public void uploadGameOnline() {
        RastarSDKProxy.getInstance().gameOnline();
    }

    /**
     * 上传登出信息，关闭游戏
     */
    public void uploadGameOffeline() {
        RastarSDKProxy.getInstance().gameOffline();
    }


    /************************* sdk其他功能接口 *************************/

    /**
     * 打开客服中心
     */
    public void openServiceCenter() {
        // Passes mActivity, so initSDK must have run first.
        RastarSDKProxy.getInstance().openServiceCenter(mActivity);
    }

    /**
     * 打开账号中心
     */
    public void openAccountCenter() {
        RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeAccount);
    }

    public void uploadAFEvent(String message, HashMap<String, Object> messageValue) {
        // Forwards any event name and value map straight to eventTracking; the create and level-up
        // uploads use the same call with fixed names.
        RastarSDKProxy.getInstance().eventTracking(message, messageValue);
    }

    /**
     * 分享图片到Facebook
     */
    public void shareImage(RuntimeActivity activity, String imgDesc, Uri imageUri) {
        // Builds Facebook photo content and reuses rastarCallback, so the outcome arrives in the
        // SDK_SHARE_* cases. Any exception while building or sharing is printed and swallowed.
        try {
            RSSharePhotoContent content = new RSSharePhotoContent.Builder()
                    .setText(imgDesc)
                    .setPhotoUri(imageUri)
                    .build();
            RastarSDKProxy.getInstance().share(activity, content, "FACEBOOK", rastarCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap stringToBitmap(String string) {
        // string为抽取出来的一段Base64，用“，”拆分出后面真正的Base64编码
        Bitmap bitmap = null;
        try {
            // Decodes the piece between the first and second comma, as in a data URL
            // "data:image/png;base64,<payload>". Without a comma, index 1 does not exist and the
            // handler below leaves the result null; bytes that are not an image also give null.
            byte[] bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray,
                    0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void saveAndShareImage(RuntimeActivity context, Bitmap bm, int type, String desc) {
        // Only type 1 shares the image; other types just save the file, and a failed save (null
        // URI) skips sharing.
        Uri uri = bitmapToimg(context, bm);
        if (type == 1 && uri != null) {
            //分享图片
            shareImage(context, desc, uri);
        }
    }

    public Uri bitmapToimg(RuntimeActivity activity, Bitmap bitmap) {
        // Writes into a DCIM folder inside the app's external cache directory; mkdir creates only
        // that one level.
        String absolutePath = activity.getExternalCacheDir().getAbsolutePath() + File.separator + "DCIM";

        File folder = new File(absolutePath);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The file name is fixed, so each call overwrites the previous screenshot.
        File f = new File(folder, "screenshot.png");
        Uri uri = null;
        try {
            // The URI is set before writing and cleared again when the write fails, so null means no image.
            uri = Uri.fromFile(f);
            FileOutputStream fos = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The media scanner is asked to index the file only after the stream is closed.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException err) {
            err.printStackTrace();
            uri = null;
        }
        return uri;
    }

    /**
     * Static helper that uses no instance state. It writes img as a JPEG at quality 80 under path,
     * creates any missing parent folders and lets IOException reach the caller.
     */
    public static void saveImg(Bitmap img, String path, String imgName) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For path "/sdcard/pics" and imgName "shot", the file is "/sdcard/pics/shot.jpg", and an
        // existing file with that name is replaced.
        String filePath = dir.getPath() + File.separator + imgName + ".jpg";
        File imgfile = new File(filePath);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imgfile));
        img.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        // Logged at error level before the flush and close, so the message appears even if those
        // later steps throw.
        Log.e("FileUtils", filePath + " 保存成功");
        outputStream.flush();
        outputStream.close();
    }

    public void showScoreView() {
        try {
            // Uses its own one-off callback instead of rastarCallback. Only the finished code
            // reaches the game, through the JavaScript call showScoreResult('google'), and all
            // other codes are ignored.
            RastarSDKProxy.getInstance().showGoogleReviewFlow(new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if (StatusCode.SDK_SHOW_GOOGLE_REVIEW_FLOW_FINISHED == result.code) {
                        mActivity.onCallJsFunction("mx.SDKMgr.getInstance().showScoreResult('google')");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkBindMobile() {
        // The SDK's bind map decides the answer; a map with no "mobile" key is treated as unbound.
        Map<String, Boolean> map = RastarSDKProxy.getInstance().checkBindInfo();

        if (map.containsKey("mobile")) {
            return map.get("mobile");
        } else {
            return false;
        }
    }

    public void userInvalid() {
        RastarSDKProxy.getInstance().userInvalid();
    }

    public int getSafeRectTop() {
        // Display cutouts exist only from API 28 (P). Older devices, a window not yet attached
        // (null insets) or a display with no cutout all give 0. With a notch whose safe top inset
        // is 96 px, the method returns 96.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout != null && displayCutout.getBoundingRects() != null)
                    return displayCutout.getSafeInsetTop();
            }
        }
        return 0;
    }

}
