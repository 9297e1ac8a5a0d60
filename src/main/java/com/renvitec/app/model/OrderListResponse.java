package com.renvitec.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home configuration: its product groups ("products") and the "configs" object the home page
 * reads. Text that is not such JSON gives no groups and no configs.
 */
public class OrderListResponse {
    /**
     * Starts empty, so missing "products" or unparseable text leaves an empty list.
     */
    private List<PositionGroup> products = new ArrayList<PositionGroup>();
    private JSONObject configJson;

    public OrderListResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray groups = root.optJSONArray("products");
            if (groups != null) {
                // Gson fills each group by field name: code, name and items.
                products = new Gson().fromJson(groups.toString(), new TypeToken<List<PositionGroup>>() {}.getType());
            }
            // Null when "configs" is absent or not an object, or when the text fails to parse.
            configJson = root.optJSONObject("configs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<PositionGroup> getProducts() {
        return products;
    }

    public JSONObject getConfigJson() {
        return configJson;
    }
}
