/*
 * Turns a JSON response whose "Result" array is a flat run of values into a list of quotes. Each
 * quote takes five consecutive entries: a text value, three numbers parsed as floats, and another
 * text value.
 */
package com.jaldafen.app.util;

import android.util.Log;

import com.jaldafen.app.entity.SymbolQuoteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymbolQuoteParser {

    private static final String TAG = SymbolQuoteParser.class.getSimpleName();

    public static ArrayList<SymbolQuoteInfo> parseSymbolQuotes(String response) {
        ArrayList<SymbolQuoteInfo> quotes = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("Result");
            // Fewer than five entries gives an empty list; trailing entries that do not fill a
            // whole group are dropped, e.g. 12 entries give two quotes and ignore the last two.
            if (jsonArray != null && jsonArray.length() >= 5) {
                int length = jsonArray.length();
                // 每 5 个元素为一条报价
                int step = 5;
                for (int i = 0; i < length;) {
                    if (i + step <= length) {
                        quotes.add(new SymbolQuoteInfo("",
                                jsonArray.getString(i),
                                Float.parseFloat(jsonArray.getString(i + 1)),
                                Float.parseFloat(jsonArray.getString(i + 2)),
                                Float.parseFloat(jsonArray.getString(i + 3)),
                                jsonArray.getString(i + 4)));
                        i += step;
                    } else
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseSymbolQuoteInfo: " + e);
            e.printStackTrace();
        } finally {
            // Returning from finally means any parse error, such as a missing "Result" or a
            // non-numeric value, stops parsing and returns the quotes built so far.
            return quotes;
        }
    }
}
