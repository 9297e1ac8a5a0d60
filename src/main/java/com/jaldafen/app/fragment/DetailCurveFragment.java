/*
 * Draws one symbol's intraday price curve for the last day its market is open, loading up to three
 * pages of 500 points before handing them to CurveView. setSymbol must come before the view is
 * built, since the trade times and the history request both use the symbol. The progress indicator
 * is hidden only after both the history and the previous close, passed in by
 * setYesterdayClosePrice, have arrived, in either order. Live quotes from onQuoteUpdate are then
 * passed on to the curve as its latest point.
 */
package com.jaldafen.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldafen.app.R;
import com.jaldafen.app.entity.CurveItemModel;
import com.jaldafen.app.entity.CurveModel;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.entity.TradeTimeEntity;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.CurveView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailCurveFragment extends BaseFragment {

    private CurveView curveView;
    private View bottomLine;

    /**
     * Index of the history page being requested; it is also used as the request tag, so replies
     * carry tags 0 to 2.
     */
    private int page = 0;
    private String symbol;
    private double yesterdayClosePrice;

    /**
     * Collects the points of every page before the curve is drawn.
     */
    private CurveModel curveModel = new CurveModel();

    private boolean historyLoaded = false;
    private boolean yesterdayPriceLoaded = false;
    /**
     * Kept so that a value set before the view exists is applied in onCreateView.
     */
    private boolean darkMode = false;

    /**
     * Null when the database has no trade times for the symbol; every day then counts as open.
     */
    private TradeTimeEntity tradeTime;
    /**
     * Day index 0 (Sunday) to 6 (Saturday), set by getLastOpenDate and reused by onQuoteUpdate.
     */
    private int weekDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_curve, null);

        initViews(rootView);

        showProgress();

        SymbolDatabaseHelper databaseHelper = new SymbolDatabaseHelper(getActivity());

        // Must come before loadHistory, because getLastOpenDate reads tradeTime.
        tradeTime = databaseHelper.findTradeTime(symbol);

        loadHistory();
        setDarkMode(darkMode);

        return rootView;
    }

    private void initViews(View rootView) {
        curveView = (CurveView) rootView.findViewById(R.id.detail_curve);
        bottomLine = rootView.findViewById(R.id.curve_bottom_line);
    }

    private void loadHistory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("symbol", symbol);
        params.put("type", "1");
        params.put("limit", "500");
        // The offset steps by the page size: page 2 gives offset 1000.
        params.put("offset", page * 500 + "");
        String date = getLastOpenDate();
        params.put("start_time", date + " 00:00:00");
        params.put("stop_time", date + " 23:59:59");
        ApiClient.request("api/third/quote/history", params, page, DetailCurveFragment.this);
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int tag) {
        // Tags of 3 and up are not history replies and are ignored.
        if (tag < 3) {
            if (apiResponse.isFailed()) {
                showToast(apiResponse.getMessage());
                hideProgress();
            } else {
                JSONObject dataJson = apiResponse.getData().optJSONObject("data");
                JSONArray records = dataJson.optJSONArray("records");
                curveModel.addCurveData(records);
                int pageCount = dataJson.optInt("page_count");
                // Requests chain one page at a time until the last page, as reported by
                // page_count, or the third page has been added.
                if (page < pageCount - 1 && page < 2) {
                    page++;
                    loadHistory();
                } else {
                    historyLoaded = true;
                    if (historyLoaded && yesterdayPriceLoaded) {
                        hideProgress();
                    }
                    // The curve is set only with more than two points.
                    if (curveModel.getCurveList().size() > 2) {
                        curveView.setCurveData(curveModel, symbol);
                    }
                }
            }
        }
    }

    private String getLastOpenDate() {
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts Sunday as 1, so subtracting 1 gives 0 to 6.
        weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // If today is closed, the date steps back one day, and one more if that day is closed too:
        // on a Sunday (0) the previous day wraps to 6, and if that is closed as well, the date is
        // Friday's.
        if (tradeTime != null && !tradeTime.isOpenInWeekDay(weekDay)) {
            // step back one day (86400000 ms)
            timeMillis -= 86400000L;
            int previousDay = weekDay - 1;
            if (previousDay < 0) {
                previousDay += 7;
            }
            if (!tradeTime.isOpenInWeekDay(previousDay)) {
                timeMillis -= 86400000L;
            }
        }
        // Keeps the first ten characters, the date part that loadHistory joins to its start and
        // stop times.
        return AppUtils.formatDateTime(timeMillis).substring(0, 10);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setBottomLineHidden(boolean hidden) {
        // bottomLine exists only after onCreateView, so this must not be called before then.
        bottomLine.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void setYesterdayClosePrice(double yesterdayClosePrice) {
        this.yesterdayClosePrice = yesterdayClosePrice;
        yesterdayPriceLoaded = true;
        // Whichever of the history and the previous close arrives last hides the progress
        // indicator.
        if (historyLoaded && yesterdayPriceLoaded) {
            hideProgress();
        }
        if (curveView != null) {
            curveView.setYesterdayClosePrice(yesterdayClosePrice);
        }
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (curveView != null) {
            curveView.setDarkMode(darkMode);
            // Applied only once the views exist; onCreateView calls this again with the stored
            // value.
            bottomLine.setBackgroundColor(darkMode ? Color.parseColor("#232323") : getResources().getColor(R.color.color9));
        }
    }

    public void onQuoteUpdate(SymbolQuoteInfo latestQuote) {
        boolean tradeInToday = true;
        if (tradeTime != null) {
            tradeInToday = tradeTime.isOpenInWeekDay(weekDay);
        }
        // weekDay is the day found when the history was loaded; on a closed day live quotes are
        // not added to the curve.
        if (curveView != null && tradeInToday) {
            CurveItemModel newCurveItem = new CurveItemModel(latestQuote);
            curveView.updateLatestItem(newCurveItem);
        }
    }
}
