/*
 * Handles the reply to one charge-records page request and writes the outcome into the fragment
 * fields that ChargeListAdapter reads. Both success and failure clear loadingMore and the refresh
 * spinner first, so another load can start whatever the reply was.
 */
package com.renvitec.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvitec.app.model.ChargeRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One page of money records: the first page replaces the list and later pages add to it; a page
 * shorter than the page size is the last.
 */
class ChargeListCallback implements Callback<String> {
    private final ChargeListFragment fragment;

    ChargeListCallback(ChargeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(String body, Response response) {
        fragment.loadingMore = false;
        fragment.refreshLayout.setRefreshing(false);
        try {
            JSONObject reply = new JSONObject(body);
            // Any code other than "1000" leaves the list, the page index and the finished flag
            // untouched.
            if (!"1000".equals(reply.optString("code"))) {
                fragment.showToast(reply.optString("message"));
                return;
            }
            List<ChargeRecord> page = new Gson().fromJson(reply.getJSONArray("data").toString(),
                    new TypeToken<List<ChargeRecord>>() {}.getType());
            // A pageIndex of -1 marks a first or fresh load, so the page replaces the list instead
            // of being appended to it.
            if (fragment.pageIndex == -1 || fragment.records == null) {
                fragment.records = page;
            } else {
                fragment.records.addAll(page);
            }
            // Counts the pages received; -1 becomes 0 after the first page.
            fragment.pageIndex++;
            // With pageSize 20, a page of 20 may have more behind it. A page of 13 ends the list,
            // and the footer then shows the all-loaded text.
            fragment.finished = page.size() < fragment.pageSize;
            fragment.loaded = true;
            fragment.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A malformed body or a missing data array shows a generic message and keeps the old
            // list.
            fragment.showToast("数据异常");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        fragment.loadingMore = false;
        fragment.refreshLayout.setRefreshing(false);
        fragment.showToast("网络错误，请稍后再试");
    }
}
