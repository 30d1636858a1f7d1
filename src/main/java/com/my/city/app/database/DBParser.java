package com.my.city.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored city data into beans.
 */
public class DBParser {
    /** Local-deal businesses; %s is the local-deal flag. Ends in ORDER BY so a caller can add a sort key. */
    public static String getBusiness_Local = "SELECT * FROM " + DBHelper.TABLE_BUSINESS
            + " WHERE business_local_deal = '%s' ORDER BY business_local_deal";
    /** The businesses of one category; %s is its parent id. Ends in ORDER BY so a caller can add a sort key. */
    public static String getBusiness_Some = "SELECT * FROM " + DBHelper.TABLE_BUSINESS
            + " WHERE business_parent_id = '%s' ORDER BY business_parent_id";
    /** Every business, grouped by category. */
    public static String getBusiness_All = "SELECT * FROM " + DBHelper.TABLE_BUSINESS
            + " ORDER BY business_parent_name, business_name";

    private static final Gson GSON = new Gson();
    private final SQLiteDatabase db;

    public DBParser(SQLiteDatabase db) {
        this.db = db;
    }

    /** The businesses the query selects, from row offset on; a limit of 0 takes them all. */
    public List<Business> getBusiness(String query, int offset, int limit) {
        if (limit > 0) {
            query += " LIMIT " + limit + " OFFSET " + offset;
        }
        return read(query, Business.class);
    }

    public List<CityInfo> getCityInfo(Context context) {
        return read("SELECT * FROM " + DBHelper.TABLE_CITY_INFO, CityInfo.class);
    }

    public List<LanguageInfo> getLanguageInfo(Context context) {
        return read("SELECT * FROM " + DBHelper.TABLE_LANGUAGES, LanguageInfo.class);
    }

    /** The stored business with this id, or null. */
    public Business getBusinessById(String itemId) {
        List<Business> list = read("SELECT * FROM " + DBHelper.TABLE_BUSINESS + " WHERE business_item_id = ?", Business.class, itemId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Each row becomes a bean whose fields are named after the columns. */
    private <T> List<T> read(String query, Class<T> type, String... args) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(query, args)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!cursor.isNull(i)) {
                        row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                list.add(GSON.fromJson(row, type));
            }
        }
        return list;
    }
}
