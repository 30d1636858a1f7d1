package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.my.city.app.circularlist.Global;

/**
 * Mutable static values shared by the whole process, like the flags in Utils.
 */
public class Constants {
    /** Base URL of the city server; the system property city.server.url overrides this machine's default. */
    public static String CITY_SERVER_URL = System.getProperty("city.server.url", "http://127.0.0.1:8080/");

    /** Header and font colours of the city, set when its info is read (MainActivity.fetchCityInfoDetail). */
    public static int topBar_Color = Color.DKGRAY;
    public static int font_color = Color.WHITE;
    public static Bitmap urlPlaceholder;

    public static String content_id = "";
    public static String content_name = "";
    public static String menuType = "";
    public static String parent_name = "";
    public static String RIP_Title = "";
    public static String localDeal_String = "local deal";
    public static boolean from_business_frag;
    public static boolean isReportIssueAnonymously;
    public static int navigationType;
    public static int current_OpenCategory;

    public static String android_DeviceId = "";
    public static String DEVICE_DEFAULT_LANGUAGE = "";
    public static String APP_DEFAULT_LANGUAGE = "en";

    /**
     * Rounded outline in the header colour, the background of the detail screen's action buttons.
     */
    public static Drawable getMaterialIconDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(8 * Global.density);
        drawable.setStroke(Math.max(1, (int) Global.density), topBar_Color);
        return drawable;
    }
}
