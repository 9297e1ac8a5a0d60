/*
 * Shows a K-line chart for one stock, with a scrollable main chart above an indicator panel, and
 * lets the user switch what each one draws. bindViews looks up the views and links the two scroll
 * views and the two charts to each other. It also wires six tab buttons to one TabClickListener,
 * which maps a button id to selectTopTab or selectBottomTab. reload resets the tabs and charts and
 * sends a KlineRequest for stockCode and type, whose reply goes to KlineCallback. setStockCode and
 * setType must be called before the view is created, because onCreateView reloads at once.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.KLineItem;
import com.renvitec.app.view.KLineBottomContainerLayout;
import com.renvitec.app.view.KLineContainerLayout;
import com.renvitec.app.view.KLineView;
import com.renvitec.app.view.KlineBottomView;
import com.renvitec.app.view.SynScrollView;
import com.renvitec.app.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * K线图
 */
public class DetailKLineFragment extends BaseFragment {
    private KLineContainerLayout klineContainer;
    private KLineBottomContainerLayout bottomContainer;

    private SynScrollView topScroll;
    private SynScrollView bottomScroll;

    KLineView klineView;
    KlineBottomView bottomView;

    String stockCode;
    /**
     * Sent as the request's type parameter; reload uses whatever value is set when it runs.
     */
    String type;

    private TextView tab1Label;
    private TextView tab2Label;
    private TextView tab3Label;
    private View tab1Line;
    private View tab2Line;
    private View tab3Line;

    private TextView bottomTab1Label;
    private TextView bottomTab2Label;
    private TextView bottomTab3Label;
    private View bottomTab1Line;
    private View bottomTab2Line;
    private View bottomTab3Line;

    /**
     * selectedColor marks the chosen tab label and normalColor the others. Both are read in
     * bindViews, so the tab methods need the view to be built first.
     */
    private int selectedColor;
    private int normalColor;
    private View.OnClickListener tabClickListener;

    List<KLineItem> klineData = new ArrayList<>();

    private boolean darkMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kline, null);
        bindViews(view);
        // reload touches the tab views and charts, so it must run after bindViews.
        reload();
        return view;
    }

    private void bindViews(View view) {
        klineContainer = (KLineContainerLayout) view.findViewById(R.id.kline_container);
        bottomContainer = (KLineBottomContainerLayout) view.findViewById(R.id.bottom_container);

        klineView = (KLineView) view.findViewById(R.id.klineViewContainer);
        topScroll = (SynScrollView) view.findViewById(R.id.top_scroll);
        bottomView = (KlineBottomView) view.findViewById(R.id.kline_bottom_view);
        bottomScroll = (SynScrollView) view.findViewById(R.id.bottom_scroll);

        linkScrollViews();

        tab1Label = (TextView) view.findViewById(R.id.label_ma);
        tab2Label = (TextView) view.findViewById(R.id.label_boll);
        tab3Label = (TextView) view.findViewById(R.id.label_mu);
        tab1Line = view.findViewById(R.id.line1);
        tab2Line = view.findViewById(R.id.line2);
        tab3Line = view.findViewById(R.id.line3);

        bottomTab1Label = (TextView) view.findViewById(R.id.bottom_label_vol);
        bottomTab2Label = (TextView) view.findViewById(R.id.bottom_label_macd);
        bottomTab3Label = (TextView) view.findViewById(R.id.bottom_label_kdj);
        bottomTab1Line = view.findViewById(R.id.bottom_line1);
        bottomTab2Line = view.findViewById(R.id.bottom_line2);
        bottomTab3Line = view.findViewById(R.id.bottom_line3);

        selectedColor = getResources().getColor(R.color.trade_price);
        normalColor = getResources().getColor(R.color.trade_abbr);
        // One listener serves all six tabs and tells them apart by view id.
        tabClickListener = new TabClickListener(this);

        //main tab
        view.findViewById(R.id.ma).setOnClickListener(tabClickListener);
        view.findViewById(R.id.boll).setOnClickListener(tabClickListener);
        view.findViewById(R.id.mu).setOnClickListener(tabClickListener);
        //bottom tab
        view.findViewById(R.id.bottom_vol).setOnClickListener(tabClickListener);
        view.findViewById(R.id.bottom_macd).setOnClickListener(tabClickListener);
        view.findViewById(R.id.bottom_kdj).setOnClickListener(tabClickListener);

        // Applies a mode that setDarkMode stored before the view existed.
        klineView.setDarkMode(darkMode);
        bottomView.setDarkMode(darkMode);

        klineContainer.setDarkMode(darkMode);
        bottomContainer.setDarkMode(darkMode);
    }


    /**
     * The links run both ways: each scroll view knows the other, each chart knows its own scroll
     * view and the other chart, and each scroll view knows its own chart.
     */
    private void linkScrollViews() {
        topScroll.setSyncScrollView(bottomScroll);
        bottomScroll.setSyncScrollView(topScroll);

        klineView.setParentScrollView(topScroll);
        klineView.setBottomView(bottomView);

        bottomView.setParentScrollView(bottomScroll);
        bottomView.setTopKLineView(klineView);

        topScroll.setKLineView(klineView);
        bottomScroll.setKLineBottomView(bottomView);
    }

    /**
     * Index 0 is VOL, 1 is MACD, 2 is KDJ, following the bottom view ids; the bottom view draws
     * them as its modes 3, 2 and 0.
     */
    private void selectBottomTab(int index) {
        if (index == 0) {
            bottomTab1Label.setTextColor(selectedColor);
            bottomTab2Label.setTextColor(normalColor);
            bottomTab3Label.setTextColor(normalColor);
            bottomTab1Line.setVisibility(View.VISIBLE);
            bottomTab2Line.setVisibility(View.INVISIBLE);
            bottomTab3Line.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            bottomTab1Label.setTextColor(normalColor);
            bottomTab2Label.setTextColor(selectedColor);
            bottomTab3Label.setTextColor(normalColor);
            bottomTab1Line.setVisibility(View.INVISIBLE);
            bottomTab2Line.setVisibility(View.VISIBLE);
            bottomTab3Line.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            bottomTab1Label.setTextColor(normalColor);
            bottomTab2Label.setTextColor(normalColor);
            bottomTab3Label.setTextColor(selectedColor);
            bottomTab1Line.setVisibility(View.INVISIBLE);
            bottomTab2Line.setVisibility(View.INVISIBLE);
            bottomTab3Line.setVisibility(View.VISIBLE);
        }
        // The lookup runs after the tab styling. An index outside 0 to 2 leaves every tab
        // unchanged and then throws ArrayIndexOutOfBoundsException here.
        bottomView.setChartMode(new int[]{3, 2, 0}[index]);
    }

    /**
     * Index 0 is MA, 1 is BOLL, 2 is the third top tab (EMA); the chart draws them as its types 0,
     * 2 and 1. Lines are hidden with INVISIBLE, not GONE, so the tab layout keeps its size.
     */
    private void selectTopTab(int index) {
        if (index == 0) {
            tab1Label.setTextColor(selectedColor);
            tab2Label.setTextColor(normalColor);
            tab3Label.setTextColor(normalColor);
            tab1Line.setVisibility(View.VISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab3Line.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            tab1Label.setTextColor(normalColor);
            tab2Label.setTextColor(selectedColor);
            tab3Label.setTextColor(normalColor);
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.VISIBLE);
            tab3Line.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            tab1Label.setTextColor(normalColor);
            tab2Label.setTextColor(normalColor);
            tab3Label.setTextColor(selectedColor);
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab3Line.setVisibility(View.VISIBLE);
        }
        // For example, tapping boll gives index 1, and the lookup yields indicator type 2. An
        // index outside 0 to 2 throws here after no tab changed.
        klineView.setIndicatorType(new int[]{0, 2, 1}[index]);
    }

    /**
     * Only code and type are sent; the reply is handled by KlineCallback, which holds this
     * fragment.
     */
    private void requestKline() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", stockCode);
        params.put("type", type);
        ApiClient.getInstance()
                .request(KlineRequest.class)
                .params(params)
                .enqueue(new KlineCallback(this));
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStockCode(String code) {
        stockCode = code;
    }

    /**
     * The top tab labels and lines are reset here directly, with no call to setIndicatorType. The
     * bottom tab goes through selectBottomTab(0), which also sets the panel mode to 3.
     */
    public void reload() {
        //reset tabs
        tab1Label.setTextColor(selectedColor);
        tab2Label.setTextColor(normalColor);
        tab3Label.setTextColor(normalColor);
        tab1Line.setVisibility(View.VISIBLE);
        tab2Line.setVisibility(View.INVISIBLE);
        tab3Line.setVisibility(View.INVISIBLE);

        selectBottomTab(0);//select vol

        // The progress indicator is shown before the charts are reset and the request is sent.
        showProgress();

        klineView.reset();
        bottomView.resetZoom();
        requestKline();
    }

    /**
     * Each view is checked for null because this may run before bindViews; in that case the stored
     * flag is applied there later.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (klineView != null) {
            klineView.setDarkMode(darkMode);
        }
        if (bottomView != null) {
            bottomView.setDarkMode(darkMode);
        }
        if (klineContainer != null) {
            klineContainer.setDarkMode(darkMode);
        }
        if (bottomContainer != null) {
            bottomContainer.setDarkMode(darkMode);
        }
    }

    /**
     * The chart tabs: ma, boll and mu pick the K-line's lines, bottom_vol, bottom_macd and
     * bottom_kdj the panel under it.
     */
    static class TabClickListener implements View.OnClickListener {
        private final DetailKLineFragment fragment;

        TabClickListener(DetailKLineFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Any id that is not listed is ignored.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ma) {
                fragment.selectTopTab(0);
            } else if (id == R.id.boll) {
                fragment.selectTopTab(1);
            } else if (id == R.id.mu) {
                fragment.selectTopTab(2);
            } else if (id == R.id.bottom_vol) {
                fragment.selectBottomTab(0);
            } else if (id == R.id.bottom_macd) {
                fragment.selectBottomTab(1);
            } else if (id == R.id.bottom_kdj) {
                fragment.selectBottomTab(2);
            }
        }
    }
}
