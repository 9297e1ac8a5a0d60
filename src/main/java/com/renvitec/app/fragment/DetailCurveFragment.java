/*
 * Shows the intraday price curve on the detail page and keeps it fed while the market is open. On
 * creation it builds the curve view and loads the day's curve once through requestRealTime. Only
 * during trading time does it also start a PollThread on this fragment. Each quote reply goes
 * through applyQuote, which appends one point to the curve and passes the figures on to the
 * QuoteListener. onDestroy interrupts the thread and clears dataList.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.app.R;
import com.renvitec.app.activity.QuoteListener;
import com.renvitec.app.model.TickItem;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.view.HomeCurveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 详情页分时图
 */
public class DetailCurveFragment extends BaseFragment {
    HomeCurveView curveView;
    AppInfo prefStore;

    String stockCode;
    List<TickItem> dataList = new ArrayList<TickItem>();
    Handler handler;
    private PollThread pollThread;
    /**
     * While this is true, fetchDetail sends nothing, so at most one quote request is out at a
     * time.
     */
    boolean requested = false;
    private QuoteListener quoteListener;

    /**
     * Kept so that a mode set before the view exists is applied in initViews.
     */
    private boolean darkMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_curve, null);
        prefStore = new AppInfo(getActivity());
        initViews(view);
        // Polling starts only after initViews, because applyQuote writes to curveView and that
        // must exist before any reply is handled.
        startPolling();
        return view;
    }

    private void initViews(View rootView) {
        curveView = (HomeCurveView) rootView.findViewById(R.id.curve_view);
        // The layout is the program's detail curve too: here this version's curve shows in its place.
        rootView.findViewById(R.id.detail_curve).setVisibility(View.GONE);
        curveView.setVisibility(View.VISIBLE);
        curveView.setDarkMode(darkMode);
        handler = new CurveHandler(this);
    }

    /**
     * One quote request at a time: requested is set true before sending, and QuoteCallback sets it
     * back to false when the reply comes, so the poll thread's next tick asks again.
     */
    final void fetchDetail() {
        if (!requested) {
            requested = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("codes", stockCode);
            ApiClient.getInstance()
                    .request(QuoteRequest.class)
                    .params(params)
                    .enqueue(new QuoteCallback(this));
        }
    }

    /**
     * sell and last_close are parsed with Float.parseFloat before the cache step, and top and low
     * are parsed before the point is appended. An empty or non-numeric value in any of them throws
     * NumberFormatException, and the listener is not called.
     */
    final void applyQuote(JSONObject result) {

        String lastClose = result.optString("last_close");
        String open = result.optString("open");

        String bid = result.optString("sell");
        float value = Float.parseFloat(bid);
        TickItem item = new TickItem(result.optLong("updatetime"), value);

        float refPrice = Float.parseFloat(lastClose);

        String top = result.optString("top");
        String low = result.optString("low");
        String margin = result.optString("margin");
        String mp = result.optString("mp");
        long time = result.optLong("updatetime");

        // zt and dt, the bounds handed to the curve, are read from the same top and low fields
        // that the listener receives.
        String zt = result.optString("top");
        String dt = result.optString("low");

        // A reference price under 1 counts as missing. For example, if last_close is "0" and
        // "12.5" is cached for this code, then refPrice becomes 12.5 and the listener also gets
        // "12.5". With nothing cached, the 0 stays. A value of 1 or more overwrites the cache for
        // this code.
        if (refPrice < 1) {
            //从缓存中读取lastClose
            String cachedLastClose = prefStore.getString("lastClose" + stockCode);
            if (!TextUtils.isEmpty(cachedLastClose)) {
                refPrice = Float.parseFloat(cachedLastClose);
                lastClose = cachedLastClose;
            }
        } else {
            //存下来
            prefStore.putString("lastClose" + stockCode, lastClose);
        }

        // The point's value is the sell price and its time is updatetime; refPrice may come from
        // the cache.
        curveView.appendPoint(item, refPrice, Float.parseFloat(zt), Float.parseFloat(dt));

        // setQuoteListener must have been called before the first reply, or this line throws
        // NullPointerException.
        quoteListener.onQuote(bid, margin, mp, time, open, lastClose, top, low);
    }

    private void requestRealTime() {
        showProgress();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "1");
        params.put("code", stockCode);
        params.put("realTime", true);

        ApiClient.getInstance()
                .request(CurveRealtimeRequest.class)
                .params(params)
                .enqueue(new CurveRealtimeCallback(this));

    }

    public void setStockCode(String code) {
        this.stockCode = code;
    }

    /**
     * Called from onCreateView. Outside trading time no thread is started and only the one
     * full-curve request is made. An existing thread is interrupted before the field is replaced.
     */
    private void startPolling() {
        if (NumberFormatter.isTradingTime()) {//开市
            if (pollThread != null) {
                pollThread.interrupt();//先停止
            }

            pollThread = new PollThread(this);
            pollThread.start();
        }
        requestRealTime();
    }

    /**
     * The reference is dropped after the interrupt, so a later startPolling creates a new thread.
     */
    private void stopPolling() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        dataList.clear();
    }

    public void setQuoteListener(QuoteListener listener) {
        this.quoteListener = listener;
    }

    /**
     * Before onCreateView only the flag is stored; once the view exists, the curve is updated at
     * once.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (curveView != null) {
            curveView.setDarkMode(darkMode);
        }
    }

    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }
}
