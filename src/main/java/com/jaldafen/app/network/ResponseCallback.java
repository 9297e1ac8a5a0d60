package com.jaldafen.app.network;

/**
 * ApiClient calls this on the main thread and skips it once the hosting Activity is finishing.
 */
public interface ResponseCallback {

    /**
     * @param response ApiResponse
     * @param type 根据type 来区分请求回调，多请求时需要
     */
    void onResponse(ApiResponse response, int type);
}
