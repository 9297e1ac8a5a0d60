/*
 * Chains requests by code: 1 loads the saved watch-list into selectedSymbols, 2 loads the
 * catalogue only after that so every page starts from the saved picks, and 3 saves on leaving.
 * Back and the home arrow both go through onBackPressed, which saves only if some page reports a
 * change and finishes only once the save succeeds.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.CollectFragment;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the watch-list: the current list is loaded first, then the symbol catalogue, one
 * CollectFragment per group, all toggling the same selection. Leaving saves a changed list and
 * tells the watch-list tab to reload.
 */
public class EditCollectActivity extends BaseActivity {

    /**
     * Kept apart from the adapter's list so onBackPressed can ask each page whether it changed.
     */
    private List<CollectFragment> fragments = new ArrayList<>();
    // symbolEn -> symbolCn, in the watch-list's order; new picks go to the end
    private Map<String, String> selectedSymbols = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_collect);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showLoading();
        ApiClient.request("app/userOptional/load", new HashMap<String, String>(), 1, this);
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else if (requestCode == 1) {
            String result = response.getData().optString("result");
            // The saved list is "symbol:name" pairs joined by commas; "EURUSD:Euro,XAUUSD:Gold"
            // gives two entries.
            for (String item : result.split(",")) {
                String[] sub = item.split(":");
                // Pieces without exactly one colon are dropped, so an empty result, which splits
                // to one empty piece, leaves the map empty; a repeated symbol keeps its first
                // position but takes the later name.
                if (sub.length == 2) {
                    selectedSymbols.put(sub[0], sub[1]);
                }
            }
            showLoading();
            ApiClient.request("app/userOptional/symbols", new HashMap<String, String>(), 2, this);
        } else if (requestCode == 2) {
            JSONArray groups = response.getData().optJSONArray("result");
            List<BaseFragment> pages = new ArrayList<>();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                CollectFragment page = new CollectFragment();
                page.loadSymbols(group.optJSONArray("symbols"), group.optString("name"), group.optBoolean("cfd"));
                // Each page gets this activity's map, the one onBackPressed writes out.
                page.setSelectedSymbols(selectedSymbols);
                fragments.add(page);
                pages.add(page);
            }
            ViewPager pager = (ViewPager) findViewById(R.id.collect_viewpager);
            pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
            ((PagerSlidingTabStrip) findViewById(R.id.collect_tabs)).setViewPager(pager);
        } else if (requestCode == 3) {
            // The flag tells the watch-list tab to reload.
            new PreferenceStore(this).setBoolean("refreshCollect", true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean changed = false;
        for (CollectFragment fragment : fragments) {
            // The non-short-circuit OR asks every page.
            changed |= fragment.isChanged();
        }
        // With no change, or when pressed before the catalogue arrived and no pages exist, the
        // screen closes without a request.
        if (!changed) {
            super.onBackPressed();
            return;
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> symbol : selectedSymbols.entrySet()) {
            // Written in the same comma and colon form the load parsed, in map order.
            data.append(data.length() == 0 ? "" : ",").append(symbol.getKey()).append(":").append(symbol.getValue());
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", data.toString());
        showLoading();
        // A failed save only shows the message, so the screen stays open with the edits.
        ApiClient.request("app/userOptional/save", params, 3, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
