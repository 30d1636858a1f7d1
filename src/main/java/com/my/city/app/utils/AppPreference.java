/*
 * Wraps the private app_preference file with typed getters and setters. Each write goes through
 * apply, so later reads see it at once while it is saved to disk in the background. JSON values
 * such as the user and web-login data are stored as text and parsed again on every read, giving
 * null when absent or invalid.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.my.city.app.beans.CityInfo;
import com.my.city.app.utilitybilling.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's saved settings and user state, in one SharedPreferences file.
 */
public class AppPreference {
    private final SharedPreferences pref;

    private AppPreference(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    /** The preferences of the context's application (the file itself is cached by Android). */
    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    private void remove(String key) {
        pref.edit().remove(key).apply();
    }

    /**
     * Absent, empty and unparsable values all give null, so callers need only a null check.
     */
    private JSONObject getJson(String key) {
        try {
            String value = pref.getString(key, "");
            return TextUtils.isEmpty(value) ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCityId() {
        return pref.getString("city_id", "");
    }

    public void saveCityId(String cityId) {
        put("city_id", cityId);
    }

    public String getCityName() {
        return pref.getString("city_name", "");
    }

    public void saveCityName(String cityName) {
        put("city_name", cityName);
    }

    public boolean getDBDownloadStatus() {
        // False until saveDBDownloadStatus(true) is called; hasLocalData reads the same key.
        return pref.getBoolean("db_download_status", false);
    }

    public void saveDBDownloadStatus(boolean downloaded) {
        put("db_download_status", downloaded);
    }

    /** True once a download of the city's data has completed. */
    public boolean hasLocalData() {
        return getDBDownloadStatus();
    }

    public boolean isFirstTimeOpenApp() {
        // Defaults to true, so a fresh install reports a first open until
        // setFirstTimeOpenApp(false) is saved.
        return pref.getBoolean("first_time_open_app", true);
    }

    public void setFirstTimeOpenApp(boolean firstTime) {
        put("first_time_open_app", firstTime);
    }

    public String getLanguageFromAppsetting() {
        return pref.getString("language_from_appsetting", "");
    }

    public void setLanguageFromAppsetting(String language) {
        put("language_from_appsetting", language);
    }

    public String getAppLanguage() {
        // Falls back to Constants.APP_DEFAULT_LANGUAGE when nothing is saved.
        return pref.getString("app_language", Constants.APP_DEFAULT_LANGUAGE);
    }

    public void saveAppLanguage(String language) {
        put("app_language", language);
    }

    public int getSmiley(String businessId) {
        // Keyed per business, so id 42 reads smiley_42, and 0 means nothing is saved.
        return pref.getInt("smiley_" + businessId, 0);
    }

    public void saveSmiley(String businessId, int rating) {
        pref.edit().putInt("smiley_" + businessId, rating).apply();
    }

    public int getPunched(String id, int defaultValue) {
        // Keyed per id as punched_ plus the id; the caller picks the value returned when nothing
        // is saved.
        return pref.getInt("punched_" + id, defaultValue);
    }

    public void savePunched(String id, int punched) {
        pref.edit().putInt("punched_" + id, punched).apply();
    }

    public void saveUserData(JSONObject data) {
        // Stored as the object's JSON text and parsed again by getUserData.
        put("user_data", data.toString());
    }

    public UserInfo getUserData() {
        JSONObject data = getJson("user_data");
        // Null when nothing is saved or the text is not valid JSON. Each call returns a new
        // UserInfo, so changes to it last only after saveUserData.
        if (data == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setData(data);
        return info;
    }

    public void removeUserData() {
        remove("user_data");
    }

    public void saveUserInfoForDefaultLoginType(String first, String last, String email, String phone) {
        // A fresh UserInfo replaces the whole saved object, so keys other than these four are
        // dropped.
        UserInfo info = new UserInfo();
        info.setFirstName(first);
        info.setLastName(last);
        info.setEmail(email);
        info.setPhoneNumber(phone);
        saveUserData(info.getData());
    }

    /** True when the saved user has a first and last name, an email and a phone number. */
    public boolean haveCredential() {
        UserInfo info = getUserData();
        return info != null && !TextUtils.isEmpty(info.getFirstName()) && !TextUtils.isEmpty(info.getLastName())
                && !TextUtils.isEmpty(info.getEmail()) && !TextUtils.isEmpty(info.getPhoneNumber());
    }

    public void setUserLogin(boolean login) {
        put("user_login", login);
    }

    public boolean isUserLogin() {
        return pref.getBoolean("user_login", false);
    }

    /** A TIDC-login city needs a web-login session; other cities only the login flag. */
    public boolean checkUserLogin(CityInfo cityInfo) {
        // A null cityInfo is treated as a non-TIDC city and falls back to the login flag.
        if (cityInfo != null && cityInfo.isTIDCLoginEnable()) {
            return isHasWebLoginSession();
        }
        return isUserLogin();
    }

    public void saveWebLoginData(JSONObject data) {
        put("web_login_data", data.toString());
    }

    public boolean isHasWebLoginSession() {
        return !TextUtils.isEmpty(getWebLoginSession());
    }

    public String getWebLoginSession() {
        JSONObject data = getJson("web_login_data");
        // This reads session_id at the top level of the saved data, while getSessionId reads it
        // inside session_data. For {"session_data":{"session_id":"s"}} this returns empty text and
        // getSessionId returns s.
        return data == null ? "" : data.optString("session_id", "");
    }

    public void removeWebLoginData() {
        remove("web_login_data");
    }

    public boolean hasSessionData() {
        JSONObject data = getJson("web_login_data");
        // True only when session_data is a JSON object, not when it is text or null.
        return data != null && data.optJSONObject("session_data") != null;
    }

    public String getSessionId() {
        JSONObject data = getJson("web_login_data");
        JSONObject session = data == null ? null : data.optJSONObject("session_data");
        // Empty text when the data, its session_data or the id is missing.
        return session == null ? "" : session.optString("session_id", "");
    }

    public boolean isUserInfoRequired() {
        return pref.getBoolean("user_info_required", false);
    }

    public void setWebLoginRequired(boolean required) {
        put("web_login_required", required);
    }

    public void setIsBiometricSessionValid(boolean valid) {
        put("biometric_session_valid", valid);
    }

    public void setUnionLogin(boolean unionLogin) {
        put("union_login", unionLogin);
    }

    public void removeCityLocationPermissionDenied() {
        remove("city_location_permission_denied");
    }

    public void removeNotiFicationList() {
        remove("notification_list");
    }

    public void removeNotiFicationCount() {
        remove("notification_count");
    }

    public void removeDBApiTimestamp() {
        remove("db_api_timestamp");
    }

    public void setDBVersion(String version) {
        put("db_version", version);
    }

    public void removeOfflineData() {
        remove("offline_data");
    }

    public void clearFilterIssueTypeIds() {
        remove("filter_issue_type_ids");
    }
}
