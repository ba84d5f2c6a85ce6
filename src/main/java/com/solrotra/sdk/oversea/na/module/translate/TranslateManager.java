/*
 * Sends three kinds of translation request through the shared HttpApi singleton and turns each
 * answer into a RastarCallback result. Each public method first runs checkInit, which answers the
 * callback itself when no key is set. It then builds a parameter map headed by the key that init
 * stored and passes a callback whose success path goes to answer and whose failure path goes to
 * answerFailure. The key is the only mutable state, so init must run before any request, and
 * results arrive only asynchronously through the callback.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import java.util.HashMap;

/**
 * 翻译管理类
 * <p>
 * Sends translation, language detection and supported-language requests with the translation key
 * from the init data. Every answer is {code, msg, data}: code 200 reaches the callback as 200 with
 * the data, any other code as 400 with the server's message, and a request exception as 400.
 * Before init(key) every call answers 400.
 */
public class TranslateManager {

    private static final String LOG_TAG = "TranslateManager : ";

    // 翻译文本
    public static final String API_TRANSLATE = "https://sy.game-sdk.example/v1/translate/text/";
    // 检测语种
    public static final String API_DETECT = "https://sy.game-sdk.example/v1/translate/detect/";
    // 支持的语种
    public static final String API_SUPPORT_LANGUAGE = "https://sy.game-sdk.example/v1/translate/languages/";

    /**
     * Created once under the class lock in getInstance; volatile so a thread reading the field
     * sees the written instance.
     */
    private static volatile TranslateManager instance;

    /**
     * 翻译 key（初始化数据中的 translation_key 解码后）
     */
    private String translationKey;

    private TranslateManager() {
    }

    /**
     * Every call takes the class lock, not only the first, so two threads cannot both see null and
     * build two instances.
     */
    public static TranslateManager getInstance() {
        synchronized (TranslateManager.class) {
            if (null == instance) {
                instance = new TranslateManager();
            }
            return instance;
        }
    }

    /**
     * Stores the key as given; null or an empty string puts the manager back into the state where
     * checkInit rejects every request with 400.
     */
    public void init(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * 获取支持的翻译语种，语种名称使用系统语言
     */
    public void getSupportedLanguage(final RastarCallback callback) {
        if (!checkInit(callback)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", translationKey);
        // The device language code from SDKUtils goes out as target, which is what makes the
        // returned language names follow the system language.
        params.put("target", SDKUtils.getLanguageCode());

        // Both outcomes go to the shared helpers, so all three requests report results with the
        // same codes.
        HttpApi.getInstance().getSupportLanguages(API_SUPPORT_LANGUAGE, params, new SupportLanguageCallback() {
            @Override
            public void onSuccess(int requestId, ResponseData rsp) {
                answer(callback, rsp);
            }

            @Override
            public void onFailure(Throwable e) {
                answerFailure(callback, e);
            }
        });
    }

    /**
     * 翻译
     *
     * @param input          待翻译文本
     * @param inputLanguage  原文语种，为空时由服务端检测
     * @param outputLanguage 目标语种
     */
    public void translateText(String input, String inputLanguage, String outputLanguage, final RastarCallback callback) {
        if (!checkInit(callback)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", translationKey);
        params.put("q", input);
        // A null or empty inputLanguage drops the source key entirely, e.g. translateText("hola",
        // "", "en", cb) sends only key, q and target.
        if (!TextUtils.isEmpty(inputLanguage)) {
            params.put("source", inputLanguage);
        }
        params.put("target", outputLanguage);

        HttpApi.getInstance().postTranslate(API_TRANSLATE, params, new TranslateResultCallback() {
            @Override
            public void onSuccess(int requestId, ResponseData rsp) {
                answer(callback, rsp);
            }

            @Override
            public void onFailure(Throwable e) {
                answerFailure(callback, e);
            }
        });
    }

    /**
     * 检测文本内容所属的语种
     */
    public void detectTextLanguage(String input, final RastarCallback callback) {
        if (!checkInit(callback)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", translationKey);
        params.put("q", input);

        HttpApi.getInstance().postDetect(API_DETECT, params, new DetectCallback() {
            @Override
            public void onSuccess(int requestId, ResponseData rsp) {
                answer(callback, rsp);
            }

            @Override
            public void onFailure(Throwable e) {
                answerFailure(callback, e);
            }
        });
    }

    /**
     * Answers 400 itself before returning false, so each caller must return at once or the
     * callback would get a second result.
     */
    private boolean checkInit(RastarCallback callback) {
        if (TextUtils.isEmpty(translationKey)) {
            LogUtils.e(LOG_TAG + "translation key is empty.");
            RastarResult.onResult(callback, 400, "Translation not supported: translation key is empty.", null);
            return false;
        }
        return true;
    }

    /**
     * Only server code 200 passes data through; e.g. a response with code 403 reaches the callback
     * as 400 with the server's msg and null data.
     */
    private void answer(RastarCallback callback, ResponseData rsp) {
        if (200 == rsp.getCode()) {
            RastarResult.onResult(callback, 200, rsp.getMsg(), rsp.getData());
        } else {
            RastarResult.onResult(callback, 400, rsp.getMsg(), null);
        }
    }

    /**
     * Logs the throwable, then appends its message to the 400 text, so an exception without a
     * message ends the text with null.
     */
    private void answerFailure(RastarCallback callback, Throwable e) {
        LogUtils.e(LOG_TAG + "request failed: " + e);
        RastarResult.onResult(callback, 400, "Translation request failed with exception: " + e.getMessage(), null);
    }
}
