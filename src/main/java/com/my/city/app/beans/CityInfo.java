/*
 * Holds the city_info row read by DBParser. String fields default to empty text and the three
 * flags to false, so a column stored as NULL leaves its default in place.
 */
package com.my.city.app.beans;

/**
 * The city's settings, the one row of the city_info table.
 */
public class CityInfo {
    private String city_id = "";
    private String city_name = "";
    private String latitude = "";
    private String longitude = "";
    private String font_color = "";
    private String ci_header_color = "";
    private String enable_language = "";
    private String login_type = "";
    private String weblogin_url = "";
    private String logout_url = "";
    private String web_profile_page_url = "";
    private String tidc_profile_account_url = "";
    /**
     * These flags are stored as TEXT and read back as strings, and Gson turns a string into true
     * only when it reads true in any letter case, so a stored 1 or yes becomes false. DBHelper
     * stores a JSON boolean true as the text true, which round-trips.
     */
    private boolean insite_login_enable;
    private boolean tidc_login_enable;
    private boolean show_login_at_start;

    public String getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getFont_color() {
        return font_color;
    }

    public String getCi_header_color() {
        return ci_header_color;
    }

    public String getEnableLanguage() {
        return enable_language;
    }

    public String getLoginType() {
        return login_type;
    }

    public String getWebloginURL() {
        return weblogin_url;
    }

    public String getLogoutUrl() {
        return logout_url;
    }

    public String getWebProfilePageURL() {
        return web_profile_page_url;
    }

    public String getTidc_profile_account_url() {
        return tidc_profile_account_url;
    }

    public boolean isInsiteLoginEnable() {
        return insite_login_enable;
    }

    public boolean isTIDCLoginEnable() {
        return tidc_login_enable;
    }

    public boolean isShowLoginAtStart() {
        return show_login_at_start;
    }
}
