/*
 * A single shared instance sends GET, POST, HEAD, upload and download requests through
 * HttpManager. Most request methods share one path: they build headers with
 * HttpRequestHelper.buildHeaders, then either sign the params or build them with or without common
 * params, log the request, and dispatch through a builder whose response goes to a callback
 * adapter made by HttpRequestHelper. Creating the instance registers a copy of HttpManager's
 * client with 15-second connect, read and write timeouts. The timeout variants build a separate
 * client for a single request. Every method that calls buildRequestParams reports an exception
 * from it through callback.onFailure and sends nothing.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import sdk.net.http.client.core.base.HttpManager;
import sdk.net.http.client.core.base.api.GetHttpApi;
import sdk.net.http.client.core.base.api.HeadHttpApi;
import sdk.net.http.client.core.base.api.PostHttpApi;

import android.util.Pair;

import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DownloadCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.StringCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.UploadCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.request.HttpRequestHelper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/*
 * 封装具体的网络请求
 */
public class HttpApi {

	public  static final String REQUEST_LOG_PREFIX = "api_request : ";
	public  static final String SIGN_LOG_PREFIX = "api_sign : ";
	public  static final String RESPONSE_LOG_PREFIX = "api_response : ";

	/**
	 * Default timeouts registered with HttpManager when the instance is created;
	 * postWithTimeoutNoCommonParams also reuses the read and write values.
	 */
	private static final int CONNECT_TIMEOUT_SECONDS = 15;
	private static final int READ_TIMEOUT_SECONDS = 15;
	private static final int WRITE_TIMEOUT_SECONDS = 15;

	/**
	 * Volatile so that a thread seeing a non-null value in the unlocked check in getInstance also
	 * sees a fully constructed object.
	 */
	private static volatile HttpApi instance;

	/**
	 * The constructor has a global side effect: it builds a client from HttpManager's current one
	 * with the default timeouts and passes it to HttpManager.initClient.
	 */
	private HttpApi() {
		OkHttpClient okHttpClient = HttpManager.getOkHttpClient().newBuilder()
				.connectTimeout(CONNECT_TIMEOUT_SECONDS,
						TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT_SECONDS,
						TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT_SECONDS,
						TimeUnit.SECONDS)
				.build();

		HttpManager.initClient(okHttpClient);
	}

	/**
	 * The fast path skips the lock once the instance exists; only the first callers reach
	 * createInstance.
	 */
	public static HttpApi getInstance() {
		return instance == null ? createInstance() : instance;
	}

	/**
	 * The null check is repeated under the class lock, so two threads that both saw null create
	 * only one instance and initClient runs only once.
	 */
	private static HttpApi createInstance() {
		synchronized (HttpApi.class) {
			if(instance == null) {
				instance = new HttpApi();
			}
		}
		return instance;
	}

	/**
	 * Signs the params without adding common params and has no try/catch, so an exception from
	 * signParams reaches the caller instead of onFailure.
	 */
	public void get(String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		// Reassigning paramMap makes the logged map and the sent map both the signed result.
		paramMap = HttpRequestHelper.signParams(url, paramMap);
		HttpRequestHelper.logRequest(url, headers, paramMap);
		HttpManager.get()
				.url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}

	/**
	 * The callback must be non-null, because onFailure is called on it without a check when
	 * building the params fails.
	 */
	public void postWithCommonParams(String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, paramMap);
		HttpManager.post()
				.url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("POST", url, callback));
	}

	/**
	 * Like postWithCommonParams but passes false for common params, and also routes exceptions
	 * thrown while dispatching to the callback when it is non-null; the earlier catch calls it
	 * unguarded.
	 */
	public void postWithoutCommonParams(String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,false);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, paramMap);
		try {
			HttpManager.post()
					.url(url)
					.headers(headers)
					.params(paramMap)
					.execute(HttpRequestHelper.createApiCallback("POST", url, callback));
		}catch (Exception e){
			if(callback != null) {
				callback.onFailure(e);
			}
		}
	}

	/**
	 * Passes the caller's header map to buildHeaders instead of null and attaches tag to the
	 * request, with common params added.
	 */
	public void getWithTag(Object tag, String url, HashMap<String, String> header, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(header);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		// The tag must be non-null: toString here would throw after the params have already been
		// built.
		HttpRequestHelper.logRequest(url, headers, paramMap, tag.toString());
		HttpManager.get()
				.url(url)
				.tag(tag)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}

	/**
	 * The POST counterpart of getWithTag, with the same tag, header and common-params handling.
	 */
	public void postWithTag(Object tag, String url, HashMap<String, String> header, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(header);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, paramMap, tag.toString());
		HttpManager.post()
				.url(url)
				.tag(tag)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("POST", url, callback));
	}

	/**
	 * Builds a one-off client where timeout, in seconds, sets all three limits; for example, 5
	 * gives 5 s for connect, read and write. The client shared through HttpManager keeps its own
	 * settings, because newBuilder().build() makes a new OkHttpClient.
	 */
	public void postWithTimeout(int timeout,String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, paramMap);

		OkHttpClient okHttpClient = HttpManager.getOkHttpClient().newBuilder()
				.connectTimeout(timeout,
						TimeUnit.SECONDS)
				.readTimeout(timeout,
						TimeUnit.SECONDS)
				.writeTimeout(timeout,
						TimeUnit.SECONDS)
				.build();
		// A PostHttpApi is built directly on the custom client rather than through
		// HttpManager.post(), which is the only way the per-call timeout takes effect.
		new PostHttpApi(okHttpClient).url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("POST", url, callback));
	}

	/**
	 * The result goes into a new local, so the caller's paramMap reference is not reassigned;
	 * withCommonParams selects whether common params are added.
	 */
	public void getConditional(final String url, final HashMap<String, String> paramMap, boolean withCommonParams, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, withCommonParams);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, params);
		HttpManager.get()
				.url(url)
				.headers(headers)
				.params(params)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}

	/**
	 * Same as getConditional with withCommonParams fixed to true.
	 */
	public void getWithCommonParams(final String url, final HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, params);
		HttpManager.get()
				.url(url)
				.headers(headers)
				.params(params)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}

	/**
	 * Only the connect timeout follows the argument; read and write stay at the 15-second
	 * defaults. For example, timeout 3 gives a 3 s connect, 15 s read and 15 s write.
	 */
	public void postWithTimeoutNoCommonParams(int timeout,String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		try {
			paramMap = HttpRequestHelper.buildRequestParams(url, paramMap,false);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, paramMap);

		OkHttpClient okHttpClient = HttpManager.getOkHttpClient().newBuilder()
				.connectTimeout(timeout,
						TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT_SECONDS,
						TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT_SECONDS,
						TimeUnit.SECONDS)
				.build();
		new PostHttpApi(okHttpClient).url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("POST", url, callback));
	}

	/**
	 * Unlike get, this logs the unsigned paramMap while sending signedParams, so the log does not
	 * show what signing produced.
	 */
	public void getWithSignedParams(String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> signedParams = HttpRequestHelper.signParams(url, paramMap);
		HttpRequestHelper.logRequest(url, headers, paramMap);
		HttpManager.get()
				.url(url)
				.headers(headers)
				.params(signedParams)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}

	/**
	 * Signed like get, with no try/catch, and with one-off timeouts where timeout sets connect,
	 * read and write alike.
	 */
	public void getWithTimeout(int timeout,String url, HashMap<String, String> paramMap, ApiCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		paramMap = HttpRequestHelper.signParams(url, paramMap);
		HttpRequestHelper.logRequest(url, headers, paramMap);

		OkHttpClient okHttpClient = HttpManager.getOkHttpClient().newBuilder()
				.connectTimeout(timeout,
						TimeUnit.SECONDS)
				.readTimeout(timeout,
						TimeUnit.SECONDS)
				.writeTimeout(timeout,
						TimeUnit.SECONDS)
				.build();

		new GetHttpApi(okHttpClient).url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createApiCallback("GET", url, callback));
	}
	/**
	 * Builds the params without common params and parses the response through
	 * createTranslateCallback, which receives the method and URL for its own use.
	 */
	public void postTranslate(final String url, final HashMap<String, String> paramMap, TranslateResultCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, false);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, params);
		HttpManager.post()
				.url(url)
				.headers(headers)
				.params(params)
				.execute(HttpRequestHelper.createTranslateCallback("POST", url, callback));
	}

	/**
	 * Same parameter handling as postTranslate, but createDetectCallback gets only the callback,
	 * not the method or URL.
	 */
	public void postDetect(final String url, final HashMap<String, String> paramMap, DetectCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, false);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, params);
		HttpManager.post()
				.url(url)
				.headers(headers)
				.params(params)
				.execute(HttpRequestHelper.createDetectCallback(callback));
	}

	/**
	 * A GET without common params whose response goes through createSupportLanguageCallback.
	 */
	public void getSupportLanguages(final String url, final HashMap<String, String> paramMap, SupportLanguageCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(null);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, false);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		HttpRequestHelper.logRequest(url, headers, params);
		HttpManager.get()
				.url(url)
				.headers(headers)
				.params(params)
				.execute(HttpRequestHelper.createSupportLanguageCallback(callback));
	}

	/**
	 * The upload timeout is fixed at 20 here, whatever the client defaults are; the headers
	 * include the caller's map, and the params include common params.
	 */
	public void upload(Object tag, final String url, HashMap<String, String> header, final HashMap<String, String> paramMap, Pair<String, File> file, UploadCallback callback) {
		HashMap<String, String> headers = HttpRequestHelper.buildHeaders(header);
		HashMap<String, String> params = null;
		try {
			params = HttpRequestHelper.buildRequestParams(url, paramMap, true);
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		// The file pair must be non-null, and its first element is logged as the request's extra
		// detail.
		HttpRequestHelper.logRequest(url, headers, params, file.first.toString());
		HttpManager.upload()
				.uploadUrl(url)
				.tag(tag)
				.file(file)
				.headers(headers)
				.params(params)
				.timeout(20)
				.execute(HttpRequestHelper.createUploadCallback(callback));
	}

	/**
	 * No headers, signing or params are applied; only the URL and the destination directory and
	 * file name are logged and passed on.
	 */
	public void download(String url, String destFileDir, String destFileName, DownloadCallback callback) {
		HttpRequestHelper.logRequest(url, null, null, destFileDir, destFileName);
		HttpManager.download(url, HttpRequestHelper.createDownloadCallback(destFileDir, destFileName, callback));
	}

	/**
	 * A null tag is ignored; only String tags can be cancelled here, although getWithTag and
	 * postWithTag accept any Object.
	 */
	public void cancel(String tag) {
		if(tag != null) {
			HttpManager.cancelTag(tag);
		}
	}

	/**
	 * Skips buildHeaders and parameter signing: the only header is the network-detection marker,
	 * and paramMap is logged and sent exactly as given.
	 */
	public void headRequest(final String url, HashMap<String, String> paramMap, StringCallback callback){
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Rastar-Client-Op", "detectionNetwork");
		HttpRequestHelper.logRequest(url, headers, paramMap);
		HttpManager.head()
				.url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createStringCallback("HEAD", url, callback));
	}

	/**
	 * The HEAD request with a one-off client where timeout, in seconds, sets connect, read and
	 * write alike.
	 */
	public void headRequestWithTimeout(int timeout,final String url, HashMap<String, String> paramMap, StringCallback callback){
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Rastar-Client-Op", "detectionNetwork");
		HttpRequestHelper.logRequest(url, headers, paramMap);

		OkHttpClient okHttpClient = HttpManager.getOkHttpClient().newBuilder()
				.connectTimeout(timeout,
						TimeUnit.SECONDS)
				.readTimeout(timeout,
						TimeUnit.SECONDS)
				.writeTimeout(timeout,
						TimeUnit.SECONDS)
				.build();

		new HeadHttpApi(okHttpClient).url(url)
				.headers(headers)
				.params(paramMap)
				.execute(HttpRequestHelper.createStringCallback("HEAD", url, callback));
	}
}
