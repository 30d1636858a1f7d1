package com.my.city.app.circularlist;

public class Global {
    /** Display density, set when the application starts. */
    public static float density;
}
