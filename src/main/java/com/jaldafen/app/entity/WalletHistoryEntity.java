/*
 * Wraps one wallet history record parsed from a JSON object; all fields are final and only type,
 * creation time and amount are exposed.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class WalletHistoryEntity {
    private final String type;
    private final String wallet_balance;
    private final String created_at;
    private final String amount;
    private final int status;
    private final int finance_status;


    /**
     * Missing keys become empty strings or 0 through optString and optInt, so no string field is
     * left null.
     */
    public WalletHistoryEntity(JSONObject jsonObject){
        type = jsonObject.optString("type");
        wallet_balance = jsonObject.optString("wallet_balance");
        created_at = jsonObject.optString("created_at");
        amount = jsonObject.optString("amount");
        status = jsonObject.optInt("status");
        finance_status = jsonObject.optInt("finance_status");
    }

    public String getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAmount() {
        return amount;
    }
}
