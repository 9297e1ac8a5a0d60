/*
 * Sends each API call as an asynchronous form POST through one shared OkHttpClient and delivers
 * the outcome to a ResponseCallback on the main thread. request resolves relative paths against a
 * base URL. applyParams puts device, timestamp and token values plus an MD5 signature into headers
 * and the caller's parameters into the form body. enqueue turns HTTP results or IO failures into
 * an ApiResponse. The integer type the caller passes is handed back unchanged so it can tell
 * replies apart, and delivery is dropped for a finishing Activity or for a Fragment whose activity
 * is gone or finishing.
 */
package com.jaldafen.app.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.Md5Util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

public class ApiClient {

    /**
     * OkHttp callbacks run on a background thread; this handler moves delivery onto the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single client shared by all requests, so its connection pool and threads are reused.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    private static void enqueue(Request request, final int type, final ResponseCallback callback) {

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A finishing activity or a detached fragment gets no callback, so its
                        // views are not touched; callbacks of any other type always receive the
                        // reply.
                        if (callback instanceof Activity) {
                            Activity activity = (Activity) callback;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        } else if (callback instanceof Fragment) {
                            Fragment fragment = (Fragment) callback;
                            Activity activity = fragment.getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        }

                        // Network failures reach the caller as a failed ApiResponse whose message
                        // depends on the exception type, so callers handle both paths through
                        // isFailed.
                        ApiResponse response = new ApiResponse();
                        response.setFailed(true);
                        response.setMessage(errorMessage(e));
                        callback.onResponse(response, type);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final ApiResponse apiResponse = new ApiResponse();

                // Any status other than 200, including other 2xx codes, counts as a failure and
                // the code is appended to the message.
                int code = response.code();
                if (code == 200) {

                    ResponseBody body = response.body();
                    if (body == null) {
                        apiResponse.setFailed(true);
                        apiResponse.setMessage("数据异常");
                    } else {

                        String data = null;
                        try {
                            // If reading the body fails, data stays null and takes the empty-body
                            // branch below.
                            data = body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(data)) {
                            apiResponse.setFailed(true);
                            apiResponse.setMessage("数据异常");
                        } else {
                            // Parsing runs on the background thread; only the finished ApiResponse
                            // is posted to the main thread.
                            apiResponse.parse(data);
                        }
                    }
                } else {
                    apiResponse.setFailed(true);
                    apiResponse.setMessage("服务异常 - " + code);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (callback instanceof Activity) {
                            Activity activity = (Activity) callback;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        } else if (callback instanceof Fragment) {
                            Fragment fragment = (Fragment) callback;
                            Activity activity = fragment.getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        }

                        callback.onResponse(apiResponse, type);
                    }
                });
            }
        });
    }

    public static void request(String url, Map<String, String> params, int type, ResponseCallback responseCallback) {

        if (params == null) {
            params = new HashMap<>();
        }

        // Relative paths such as api/third/wallet/histories are prefixed with the system property
        // app.api.url or a built-in default; paths starting with http are used as they are.
        if (!url.startsWith("http")) {
            url = System.getProperty("app.api.url", "https://app-api.example/") + url;
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        applyParams(requestBuilder, params);
        Request request = requestBuilder.build();

        enqueue(request, type, responseCallback);
    }

    /**
     * Forwards to request with the same arguments.
     */
    public static void requestTokenWhileExpire(String url, Map<String, String> params, int type, ResponseCallback responseCallback) {
        request(url, params, type, responseCallback);
    }

    private static void applyParams(Request.Builder requestBuilder, Map<String, String> params) {

        Map<String, String> commonParams = new HashMap<>();

        // These values go out as headers, and all but appName also feed the signature.
        commonParams.put("system", "android");
        commonParams.put("version", AppUtils.getAppVersionName());
        // Current time in milliseconds, so the signature changes on every call.
        commonParams.put("stampTime", System.currentTimeMillis() + "");
        commonParams.put("appName", AppUtils.urlEncode(DolphinApplication.getInstance().getAppName()));

        String token = DolphinApplication.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            // Token and payToken are added only when set, so signed-in and anonymous calls sign
            // different sets of keys.
            commonParams.put("token", token);
        }

        String payToken = DolphinApplication.getInstance().getPayToken();
        if (!TextUtils.isEmpty(payToken)) {
            commonParams.put("payToken", payToken);
        }

        // The signature is computed before it is added to the map, so it never covers itself.
        String sign = computeSign(params, commonParams);
        commonParams.put("sign", sign);

        // common parameters and the signature go into the request headers
        Set<String> commonParamKeys = commonParams.keySet();
        for (String key : commonParamKeys) {
            if (!TextUtils.isEmpty(key)) {
                requestBuilder.addHeader(key, commonParams.get(key));
            }
        }

        // The caller's parameters go into a form-encoded POST body; empty keys are skipped, as in
        // the header loop.
        FormBody.Builder paramBuilder = new FormBody.Builder();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                paramBuilder.add(key, params.get(key));
            }
        }
        requestBuilder.post(paramBuilder.build());
    }

    /**
     * Maps unknown host, timeout and refused connection to their own messages; any other
     * IOException gets the generic network-error text.
     */
    private static String errorMessage(IOException e) {

        String message = "网络错误，请稍后再试";
        if (e instanceof UnknownHostException) {
            message = "无法连接，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            message = "连接超时，请稍后再试";
        } else if (e instanceof ConnectException) {
            message = "无法连接服务器，请稍后再试";
        }

        return message;
    }

    private static String computeSign(Map<String, String> params, Map<String, String> commonParams) {

        Map<String, String> signParams = new HashMap<>();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            // Caller values that are null or empty, and keys named sign or sign_type in any letter
            // case, stay out of the signed text.
            if (value != null && !value.equals("")) {
                if (!key.equalsIgnoreCase("sign")
                        && !key.equalsIgnoreCase("sign_type")) {
                    signParams.put(key, value);
                }
            }
        }

        keys = commonParams.keySet();
        for (String key : keys) {
            // appName is sent as a header but not signed; common values are added after caller
            // values, so a common key replaces a caller key of the same name in the signed text.
            if (!TextUtils.isEmpty(key) && !"appName".equals(key)) {
                signParams.put(key, commonParams.get(key));
            }
        }

        List<String> paramNames = new ArrayList<>(signParams.keySet());
        // Sorting by key makes the signed string independent of HashMap iteration order.
        Collections.sort(paramNames);

        // sorted key=value pairs joined with '&', followed by the salt
        StringBuilder paramValue = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            String key = paramNames.get(i);
            String value = signParams.get(key);
            if (i == paramNames.size() - 1) {
                // Example: limit=10 and offset=0 plus system, version, stampTime and token give
                // limit=10&offset=0&stampTime=...&system=android&token=...&version=..., with no
                // trailing ampersand.
                paramValue.append(key).append("=").append(value);
            } else {
                paramValue.append(key).append("=").append(value).append("&");
            }
        }

        // A fixed suffix is appended straight after the last pair, with no separator.
        paramValue.append("SIGN_SALT_PLACEHOLDER");

        // The MD5 of the whole string becomes the sign header.
        return Md5Util.md5(paramValue.toString());
    }
}
