/*
 * Stores symbol trading parameters and per-symbol trading times in a local SQLite database with
 * two tables, SYMBOLS and TRADE_TIME, each keyed by symbol. The save methods replace a whole table
 * in one transaction, and the find methods look up one row by symbol and build an entity from it,
 * or return null. Every public data method opens the database, does its work and closes it again.
 * The column order in SYMBOLS must stay in step with the index-based reads in SymbolInfoEntity's
 * cursor constructor.
 */
package com.jaldafen.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldafen.app.entity.TradeTimeEntity;

import java.util.List;

public class SymbolDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built once in the static block below and afterwards only read, through toString in onCreate.
     */
    private static final StringBuilder createSymbolsSql = new StringBuilder();

    private static final StringBuilder createTradeTimeSql = new StringBuilder();

    static {
        // Columns are declared in the order SymbolInfoEntity reads them by index (SYMBOL is 0,
        // PROFIT_CALC_CURRENCY is 18), so adding or reordering a column means changing that
        // constructor too.
        createSymbolsSql.append("CREATE TABLE IF NOT EXISTS ")
                .append("SYMBOLS (")
                .append("SYMBOL TEXT NOT NULL PRIMARY KEY,")
                .append("SYMBOL_CN TEXT NOT NULL,")
                .append("DIGITS INTEGER NOT NULL,")
                .append("STOPS_LEVEL INTEGER DEFAULT 0,")
                .append("GTC_PENDINGS INTEGER DEFAULT 0,")
                .append("CONTRACT_SIZE FLOAT DEFAULT 0,")
                .append("PROFIT_MODE INTEGER DEFAULT 0,")
                .append("SWAP_TYPE INTEGER DEFAULT 0,")
                .append("SWAP_LONG FLOAT DEFAULT 0,")
                .append("SWAP_SHORT FLOAT DEFAULT 0,")
                .append("MARGIN_MODE INTEGER DEFAULT 0,")
                .append("MARGIN_HEDGED FLOAT DEFAULT 0,")
                .append("MARGIN_INITIAL FLOAT DEFAULT 0,")
                .append("MARGIN_DIVIDER FLOAT DEFAULT 0,")
                .append("CURRENCY TEXT,")
                .append("MARGIN_CURRENCY TEXT,")
                .append("MIN_VOLUME FLOAT DEFAULT 0,")
                .append("MARGIN_CALC_CURRENCY TEXT,")
                .append("PROFIT_CALC_CURRENCY TEXT")
                .append(");");

        createTradeTimeSql.append("CREATE TABLE IF NOT EXISTS ")
                .append("TRADE_TIME (")
                .append("SYMBOL TEXT NOT NULL PRIMARY KEY,")
                .append("TIME0 TEXT,")
                .append("TIME1 TEXT,")
                .append("TIME2 TEXT,")
                .append("TIME3 TEXT,")
                .append("TIME4 TEXT,")
                .append("TIME5 TEXT,")
                .append("TIME6 TEXT")
                .append(");");
    }

    public SymbolDatabaseHelper(Context context) {
        // The application context keeps the helper from holding an activity; with version 1 and an
        // empty onUpgrade, a schema change reaches existing installs only with a higher version
        // number and upgrade code.
        this(context.getApplicationContext(), "jaldafen.db", null, 1);
    }

    public SymbolDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, so changes here do not reach
        // databases already created.
        db.execSQL(createSymbolsSql.toString());
        db.execSQL(createTradeTimeSql.toString());
        db.execSQL("CREATE INDEX SYMBOL_INDEX ON SYMBOLS(SYMBOL);");
        db.execSQL("CREATE INDEX TRADE_INDEX ON TRADE_TIME(SYMBOL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Helpers open the database one at a time, so that two threads on a new database don't both
     * run onCreate (the second would fail on the existing index).
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (SymbolDatabaseHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (SymbolDatabaseHelper.class) {
            return super.getReadableDatabase();
        }
    }

    public void saveSymbols(List<SymbolInfoEntity> entities) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        // Clearing first makes the list the complete new contents; an empty list leaves the table
        // empty.
        db.execSQL("delete from SYMBOLS;");

        int size = entities.size();
        for (int k = 0; k < size; k++) {
            SymbolInfoEntity item = entities.get(k);
            ContentValues values = new ContentValues();
            values.put("SYMBOL", item.getSymbol());
            values.put("SYMBOL_CN", item.getSymbolCn());
            values.put("DIGITS", item.getDigits());
            values.put("STOPS_LEVEL", item.getStopsLevel());
            values.put("GTC_PENDINGS", item.getGtcPendings());
            values.put("CONTRACT_SIZE", item.getContractSize());
            values.put("PROFIT_MODE", item.getProfitMode());
            values.put("SWAP_TYPE", item.getSwapType());
            values.put("SWAP_LONG", item.getSwapLong());
            values.put("SWAP_SHORT", item.getSwapShort());
            values.put("MARGIN_MODE", item.getMarginMode());
            values.put("MARGIN_HEDGED", item.getMarginHedged());
            values.put("MARGIN_INITIAL", item.getMarginInitial());
            values.put("MARGIN_DIVIDER", item.getMarginDivider());
            values.put("CURRENCY", item.getCurrency());
            values.put("MARGIN_CURRENCY", item.getMarginCurrency());
            values.put("MIN_VOLUME", item.getMinVolume());
            values.put("MARGIN_CALC_CURRENCY", item.getMarginCalcCurrency());
            values.put("PROFIT_CALC_CURRENCY", item.getProfitCalcCurrency());
            // insert returns -1 rather than throwing when a row breaks a constraint, so a second
            // entry with the same SYMBOL or a null SYMBOL_CN is dropped while the other rows still
            // commit.
            db.insert("SYMBOLS", null, values);
        }

        // Marking success before endTransaction is what commits the delete and all the inserts
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public SymbolInfoEntity findSymbol(String symbol) {
        SymbolInfoEntity entity = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // String.valueOf turns a null symbol into the text "null", so the query then matches only
        // a row with that literal symbol.
        Cursor cursor = db.query("SYMBOLS", null, "SYMBOL=?", new String[]{String.valueOf(symbol)}, null, null, null);

        int count = cursor.getCount();

        if (count > 0) {
            // SYMBOL is the primary key, so at most one row comes back; the null column list
            // selects all columns in table order, which the entity constructor relies on.
            cursor.moveToFirst();

            entity = new SymbolInfoEntity(cursor);
        }

        cursor.close();
        db.close();

        return entity;
    }

    public TradeTimeEntity findTradeTime(String symbol) {
        TradeTimeEntity entity = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("TRADE_TIME", null, "SYMBOL=?", new String[]{String.valueOf(symbol)}, null, null, null);

        int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();

            // Same lookup as findSymbol, against TRADE_TIME.
            entity = new TradeTimeEntity(cursor);
        }

        cursor.close();
        db.close();

        return entity;
    }

    public void saveTradeTimes(List<TradeTimeEntity> entities) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        db.execSQL("delete from TRADE_TIME;");

        int size = entities.size();
        for (int k = 0; k < size; k++) {
            TradeTimeEntity item = entities.get(k);
            ContentValues values = new ContentValues();
            values.put("SYMBOL", item.getSymbol());
            values.put("TIME0", item.getTime0());
            values.put("TIME1", item.getTime1());
            values.put("TIME2", item.getTime2());
            values.put("TIME3", item.getTime3());
            values.put("TIME4", item.getTime4());
            values.put("TIME5", item.getTime5());
            values.put("TIME6", item.getTime6());
            // Duplicate symbols in the list are dropped by insert in the same way as in
            // saveSymbols.
            db.insert("TRADE_TIME", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
