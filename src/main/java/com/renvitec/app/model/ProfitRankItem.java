package com.renvitec.app.model;

import org.json.JSONObject;

/** One trader of the profit ranking, from an item of the home configuration's ex_profit_list. */
public class ProfitRankItem {
    public String avatarUrl;
    public String phone;
    public String name;
    public String percent;

    public ProfitRankItem(JSONObject json) {
        // optString turns missing keys into empty text, so these fields are empty text rather than
        // null.
        avatarUrl = json.optString("avatar_url");
        phone = json.optString("phone");
        name = json.optString("name");
        percent = json.optString("percent");
    }
}
