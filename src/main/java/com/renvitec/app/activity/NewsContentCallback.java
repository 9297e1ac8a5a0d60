/*
 * Handles the news-content reply. It stops the refresh spinner, parses the body as JSON, and on
 * code "1000" passes the data object to showNewsHtml; other codes show the reply's message. A body
 * that is not JSON, or a "1000" reply without a data object, shows a data-error toast. A network
 * failure shows a network toast.
 */
package com.renvitec.app.activity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The article's reply: its data (content, title, media) is shown as a page; otherwise the
 * server's message.
 */
class NewsContentCallback implements Callback<String> {
    private final WebViewForNewsActivity activity;

    NewsContentCallback(WebViewForNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(String body, Response response) {
        // Stopped first, on both the success and failure paths, before anything that can throw.
        activity.refreshLayout.setRefreshing(false);
        try {
            JSONObject reply = new JSONObject(body);
            // optString gives "" when code is absent, so such a reply takes the message branch.
            if ("1000".equals(reply.optString("code"))) {
                // getJSONObject throws when data is missing or not an object, which lands in the
                // catch below.
                activity.showNewsHtml(reply.getJSONObject("data"));
            } else {
                activity.showToast(reply.optString("message"));
            }
        } catch (JSONException e) {
            activity.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        activity.refreshLayout.setRefreshing(false);
        activity.showToast("网络错误，请稍后再试");
    }
}
