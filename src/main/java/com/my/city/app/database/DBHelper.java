/*
 * Creates a SQLite file with three tables whose columns are all TEXT, built from the column
 * arrays. saveMainData replaces the whole content of the tables with one JSON download inside a
 * single transaction. The same arrays decide which JSON keys are copied, so adding a field means
 * adding it to an array and raising the version, because onCreate runs only for a new file.
 * setDbHelper records the instance that checkDatabse later inspects.
 */
package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The local copy of the city's main data: its info, its languages and its businesses.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "city.db";
    /**
     * Raising this makes onUpgrade drop and rebuild every table the next time the database is
     * opened.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_CITY_INFO = "city_info";
    static final String TABLE_LANGUAGES = "languages";
    static final String TABLE_BUSINESS = "business";

    /**
     * The array order is the column order of the table, and the names are also the JSON keys read
     * from the download.
     */
    private static final String[] CITY_INFO_COLUMNS = {"city_id", "city_name", "latitude", "longitude", "font_color",
            "ci_header_color", "enable_language", "login_type", "weblogin_url", "logout_url", "web_profile_page_url",
            "tidc_profile_account_url", "insite_login_enable", "tidc_login_enable", "show_login_at_start"};
    private static final String[] LANGUAGES_COLUMNS = {"language_code"};
    private static final String[] BUSINESS_COLUMNS = {"business_item_id", "business_name", "business_parent_id",
            "business_parent_name", "business_menu_id", "business_thumb", "business_website", "business_phone",
            "business_custom_url", "business_custom_url_button_title", "business_custom_url_device_id_needed",
            "business_custom_url_open_external", "business_custom_url_navigation_type", "business_open_hours",
            "business_sub_category", "business_address", "latitude", "longitude", "business_isNew",
            "business_isFeatured", "business_local_deal", "business_local_deal_description", "business_description"};

    private static DBHelper dbHelper;
    private final Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeping only the application context stops the static dbHelper from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static void setDbHelper(DBHelper helper) {
        dbHelper = helper;
    }

    /** True when the database file of the current helper exists. */
    public static boolean checkDatabse() {
        // False whenever setDbHelper was never called, even if the file exists.
        return dbHelper != null && dbHelper.context.getDatabasePath(DATABASE_NAME).exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_CITY_INFO, CITY_INFO_COLUMNS));
        db.execSQL(createTable(TABLE_LANGUAGES, LANGUAGES_COLUMNS));
        db.execSQL(createTable(TABLE_BUSINESS, BUSINESS_COLUMNS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are lost here, and the tables stay empty until the next saveMainData.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUSINESS);
        onCreate(db);
    }

    private static String createTable(String table, String[] columns) {
        // For table t with columns a and b this yields CREATE TABLE t (a TEXT, b TEXT).
        return "CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns) + " TEXT)";
    }

    /**
     * Replaces the stored data with the city server's main data: city_info (an object), languages and
     * businesses (arrays). Values are bound as parameters; keys that are not columns are left out.
     */
    public void saveMainData(JsonObject main) {
        SQLiteDatabase db = getWritableDatabase();
        // The deletes and inserts commit together. If anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back, keeping the old data. A missing languages or
        // businesses array makes its loop throw, with the same result.
        db.beginTransaction();
        try {
            db.delete(TABLE_CITY_INFO, null, null);
            db.delete(TABLE_LANGUAGES, null, null);
            db.delete(TABLE_BUSINESS, null, null);
            insert(db, TABLE_CITY_INFO, CITY_INFO_COLUMNS, main.getAsJsonObject("city_info"));
            for (JsonElement language : main.getAsJsonArray("languages")) {
                insert(db, TABLE_LANGUAGES, LANGUAGES_COLUMNS, language.getAsJsonObject());
            }
            for (JsonElement business : main.getAsJsonArray("businesses")) {
                insert(db, TABLE_BUSINESS, BUSINESS_COLUMNS, business.getAsJsonObject());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insert(SQLiteDatabase db, String table, String[] columns, JsonObject row) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            JsonElement value = row.get(column);
            // JSON null, arrays and nested objects are skipped and leave the column NULL. Numbers
            // and booleans are stored as their text, so the number 12.5 is kept as the text 12.5.
            if (value != null && value.isJsonPrimitive()) {
                values.put(column, value.getAsString());
            }
        }
        // insertOrThrow raises an SQLException on failure, which rolls back the whole save.
        db.insertOrThrow(table, null, values);
    }
}
