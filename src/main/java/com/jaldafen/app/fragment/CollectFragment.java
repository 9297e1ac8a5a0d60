/*
 * List of tradable symbols that the user toggles into a selection map owned by the host. The host
 * fills the list with loadSymbols and hands over the map with setSelectedSymbols, which must
 * happen before any row binds, since bind and the click handler read the map directly. Each row
 * either toggles the bare symbol key or shows one button per leverage whose key carries the
 * leverage as a suffix, with 100 using the bare key. Adds stop at 20 entries, and any real add or
 * remove sets the flag returned by isChanged.
 */
package com.jaldafen.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.entity.CollectSymbolEntity;
import com.jaldafen.app.helper.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectFragment extends BaseFragment {
    private String title;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<CollectSymbolEntity> symbols = new ArrayList<>();
    /**
     * The host's own map, not a copy, so toggles here appear in the caller's map at once.
     */
    private Map<String, String> selectedSymbols;
    private int normalColor, selectedColor;
    private boolean changed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.collect_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        normalColor = getResources().getColor(R.color.color6);
        selectedColor = getResources().getColor(R.color.tab_seleted);
        setupAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void setupAdapter() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = inflater.inflate(R.layout.item_collect, parent,
                        false);
                return new CollectViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((CollectViewHolder) holder).bind(position);
            }

            @Override
            public int getItemCount() {
                return symbols.size();
            }
        };
    }

    /**
     * New entries are appended to the existing list, so a second call lists them again. With
     * saveSelect, each parsed symbol is also written as true under "CFD_" plus its English name. A
     * JSONException ends the loop, and entries parsed before it stay in the list.
     */
    public void loadSymbols(JSONArray joArray, String title, boolean saveSelect) {
        this.title = title;
        try {
            PreferenceStore sharedPreferences = new PreferenceStore(DolphinApplication.getInstance());
            int count = joArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject joItem = joArray.getJSONObject(i);
                CollectSymbolEntity entity = new CollectSymbolEntity(joItem);
                symbols.add(entity);
                if (saveSelect) sharedPreferences.setBoolean("CFD_" + entity.getSymbolEn(), true);
            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
    }

    class CollectViewHolder extends RecyclerView.ViewHolder {
        TextView nameCnText, nameEnText;
        RelativeLayout leverageLayout;
        ImageView checkIcon;
        List<TextView> leverageViews = new ArrayList<>();
        View.OnClickListener itemClickListener;

        public CollectViewHolder(final View itemView) {
            super(itemView);
            nameCnText = (TextView) itemView.findViewById(R.id.collect_name_ch);
            nameEnText = (TextView) itemView.findViewById(R.id.collect_name_en);
            leverageLayout = (RelativeLayout) itemView.findViewById(R.id.collect_middle_layout);
            // Every child of the leverage layout is cast to TextView, so the layout may hold only
            // TextViews, and their order matches the order of each entity's leverage list.
            int count = leverageLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) leverageLayout.getChildAt(i);
                leverageViews.add(textView);
            }
            checkIcon = (ImageView) itemView.findViewById(R.id.collect_check);
            // One listener serves both the leverage buttons and the whole row; a TextView as the
            // clicked view means a leverage button, while the row itself is not a TextView.
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CollectSymbolEntity entity = (CollectSymbolEntity) itemView.getTag();
                    String symbolEn = entity.getSymbolEn();
                    int leverage;
                    if (view instanceof TextView) {//多杠杆
                        int index = leverageViews.indexOf(view);
                        // Example: symbol "ABC" at leverage 50 toggles the key "ABC50", and at
                        // leverage 100 it toggles "ABC".
                        leverage = entity.getLeverageList().get(index);
                        if (leverage != 100 )//100倍杠杆的键不带杠杆后缀
                            symbolEn+= leverage;
                        boolean contains = selectedSymbols.containsKey(symbolEn);
                        if (contains) {
                            selectedSymbols.remove(symbolEn);
                            view.setBackgroundResource(R.drawable.gray_border2);
                            ((TextView)view).setTextColor(normalColor);
                        } else {
                            // Removing is always allowed, but at 20 entries an add is refused with
                            // a toast, and the early return leaves the changed flag as it was.
                            int maxSize = 20;
                            int selectedSize = selectedSymbols.size();
                            if (selectedSize >= maxSize) {
                                showToast("最多" + maxSize + "个自选");
                                return;
                            } else {
                                selectedSymbols.put(symbolEn, entity.getSymbolCn());
                                view.setBackgroundResource(R.drawable.red_border);
                                ((TextView)view).setTextColor(selectedColor);
                            }
                        }
                    } else {//单杠杆
                        boolean contains = selectedSymbols.containsKey(symbolEn);
                        if (contains) {
                            selectedSymbols.remove(symbolEn);
                            checkIcon.setVisibility(View.INVISIBLE);
                        } else {
                            int maxSize = 20;
                            int selectedSize = selectedSymbols.size();
                            if (selectedSize >= maxSize) {
                                showToast("最多" + maxSize + "个自选");
                                return;
                            } else {
                                selectedSymbols.put(symbolEn, entity.getSymbolCn());
                                checkIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Reached only after an actual add or remove.
                    changed = true;
                }
            };
        }

        void bind(int pos) {
            CollectSymbolEntity entity = symbols.get(pos);
            nameCnText.setText(entity.getSymbolCn());
            nameEnText.setText(entity.getSymbolEn());
            itemView.setTag(entity);
            // Rows with leverages show one button per leverage and hide the check icon entirely;
            // rows without leverages use the check icon and the whole row as the toggle.
            if (entity.getLeverageList().size() > 0) {
                leverageLayout.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
                List<Integer> leverageList = entity.getLeverageList();
                // Buttons beyond the entity's leverage count are hidden and unclickable, and
                // leverages beyond the number of buttons are not shown at all.
                for (int index = 0; index < leverageViews.size(); index++) {
                    TextView textView = leverageViews.get(index);
                    if (index < leverageList.size()) {
                        int lever = leverageList.get(index);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(lever + "倍\n杠杆");

                        boolean contains = false;//页面是否选中
                        // A 100× button also counts as selected when only the bare key is present,
                        // so for "ABC" either "ABC100" or "ABC" lights it.
                        if (selectedSymbols.containsKey(entity.getSymbolEn()+ leverageList.get(index)))//带杠杆后缀的键
                            contains = true;
                        else if (lever == 100)//100倍杠杆也认不带后缀的键
                            contains = selectedSymbols.containsKey(entity.getSymbolEn());

                        if (contains) {
                            textView.setBackgroundResource(R.drawable.red_border);
                            textView.setTextColor(selectedColor);
                        } else {
                            textView.setBackgroundResource(R.drawable.gray_border2);
                            textView.setTextColor(normalColor);
                        }
                        textView.setOnClickListener(itemClickListener);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                        textView.setOnClickListener(null);
                    }
                }
                // The row listener is removed so that only the buttons toggle selections on
                // leverage rows; a recycled holder could otherwise keep it from an earlier row.
                itemView.setOnClickListener(null);
            } else {
                leverageLayout.setVisibility(View.GONE);
                boolean selected = selectedSymbols.containsKey(entity.getSymbolEn());
                if (selected) {
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the row layout does
                    // not shift when it is toggled.
                    checkIcon.setVisibility(View.INVISIBLE);
                }
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Stores the reference and rebinds every visible row, but only once the list view and adapter
     * exist.
     */
    public void setSelectedSymbols(Map<String, String> selectedSymbols) {
        this.selectedSymbols = selectedSymbols;
        if (recyclerView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isChanged() {
        return this.changed;
    }

    @Override
    public String getTitle() {
        // Holds the value from the last loadSymbols call, and is null before the first one.
        return title;
    }

}
