package com.my.city.app.beans;

/**
 * A language the city offers, one row of the languages table.
 */
public class LanguageInfo {
    private String language_code = "";

    public String getLanguageCode() {
        return language_code;
    }
}
