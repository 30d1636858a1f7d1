/*
 * Wraps one JSONObject. Getters read keys with empty text as the fallback, and setters write into
 * the same object, which AppPreference stores as text.
 */
package com.my.city.app.utilitybilling.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's details, kept in a JSONObject.
 */
public class UserInfo {
    private JSONObject data = new JSONObject();

    public JSONObject getData() {
        return data;
    }

    /**
     * The given object is kept, not copied, so later setters change it too.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getFirstName() {
        return data.optString("first_name", "");
    }

    public void setFirstName(String firstName) {
        put("first_name", firstName);
    }

    public String getLastName() {
        return data.optString("last_name", "");
    }

    public void setLastName(String lastName) {
        put("last_name", lastName);
    }

    public String getEmail() {
        return data.optString("email", "");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getPhoneNumber() {
        return data.optString("phone", "");
    }

    public void setPhoneNumber(String phone) {
        put("phone", phone);
    }

    private void put(String key, String value) {
        try {
            // org.json removes the key when the value is null, so setFirstName(null) makes
            // getFirstName return empty text.
            data.put(key, value);
        } catch (JSONException e) {
            // a String key and value never fail
        }
    }
}
