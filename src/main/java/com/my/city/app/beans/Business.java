/*
 * Holds one row of the business table as text. DBParser builds it with Gson from a JSON object
 * keyed by column name, so each field name must match its column unless it is annotated, and the
 * getters hand the values out unchanged.
 */
package com.my.city.app.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A business of the city, one row of the business table. Every value is a String, never null.
 */
public class Business implements Serializable {
    /**
     * Gson creates the bean through the implicit no-argument constructor, so these empty strings
     * survive for any column that DBParser leaves out because it is NULL, and a getter never
     * returns null for such a column.
     */
    private String business_item_id = "";
    private String business_name = "";
    private String business_parent_id = "";
    private String business_parent_name = "";
    private String business_menu_id = "";
    private String business_thumb = "";
    private String business_website = "";
    private String business_phone = "";
    private String business_custom_url = "";
    private String business_custom_url_button_title = "";
    private String business_custom_url_device_id_needed = "";
    private String business_custom_url_open_external = "";
    private String business_custom_url_navigation_type = "";
    private String business_open_hours = "";
    private String business_sub_category = "";
    private String business_address = "";
    /**
     * The table's coordinate columns are named latitude and longitude, so this annotation makes
     * Gson fill business_latitude from the latitude key; the same holds for longitude below.
     */
    @SerializedName("latitude")
    private String business_latitude = "";
    @SerializedName("longitude")
    private String business_longitude = "";
    /**
     * Flags such as this one stay as text exactly as stored; nothing is parsed here, so callers
     * compare the string themselves.
     */
    private String business_isNew = "";
    private String business_isFeatured = "";
    private String business_local_deal = "";
    private String business_local_deal_description = "";
    private String business_description = "";

    /**
     * The id comes from the business_item_id column, which is the key DBParser.getBusinessById
     * searches on.
     */
    public String getBusiness_item_id() {
        return business_item_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getBusiness_parent_id() {
        return business_parent_id;
    }

    /**
     * BusinessFragment shows this as each row's second line, and the all-business query sorts by
     * it first.
     */
    public String getBusiness_parent_name() {
        return business_parent_name;
    }

    public String getBusiness_menu_id() {
        return business_menu_id;
    }

    public String getBusiness_thumb() {
        return business_thumb;
    }

    public String getBusiness_website() {
        return business_website;
    }

    public String getBusiness_phone() {
        return business_phone;
    }

    public String getBusiness_custom_url() {
        return business_custom_url;
    }

    public String getBusiness_custom_url_button_title() {
        return business_custom_url_button_title;
    }

    public String getBusiness_custom_url_device_id_needed() {
        return business_custom_url_device_id_needed;
    }

    public String getBusiness_custom_url_open_external() {
        return business_custom_url_open_external;
    }

    public String getBusiness_custom_url_navigation_type() {
        return business_custom_url_navigation_type;
    }

    public String getBusiness_open_hours() {
        return business_open_hours;
    }

    public String getBusiness_sub_category() {
        return business_sub_category;
    }

    public String getBusiness_address() {
        return business_address;
    }

    public String getBusiness_latitude() {
        return business_latitude;
    }

    public String getBusiness_longitude() {
        return business_longitude;
    }

    public String getBusiness_isNew() {
        return business_isNew;
    }

    public String getBusiness_isFeatured() {
        return business_isFeatured;
    }

    public String getBusiness_local_deal() {
        return business_local_deal;
    }

    public String getBusiness_local_deal_description() {
        return business_local_deal_description;
    }

    public String getBusiness_description() {
        return business_description;
    }
}
