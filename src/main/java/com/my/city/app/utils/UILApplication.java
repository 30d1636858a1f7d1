/*
 * The Application instance: onCreate publishes itself and the display density and device id into
 * statics before any screen runs. The database helper is created lazily on first request and then
 * shared through DBHelper as well. Static location helpers return the device's last known fix when
 * permission allows and treat 0,0 as no location.
 */
package com.my.city.app.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBHelper;

/**
 * The application: holds the database helper and sets the process-wide values read elsewhere.
 * WorkManager is set up on first use through Configuration.Provider.
 */
public class UILApplication extends Application implements Configuration.Provider {
    public static UILApplication application;
    private DBHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Stored for Constants.getMaterialIconDrawable and other code that converts dp to pixels;
        // it must be set before those run.
        Global.density = getResources().getDisplayMetrics().density;
        Constants.android_DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    public DBHelper getDbHelper() {
        // Created on first call and registered with DBHelper, so later callers of either route get
        // the same instance unless setDbHelper replaces it.
        if (dbHelper == null) {
            dbHelper = new DBHelper(this);
            DBHelper.setDbHelper(dbHelper);
        }
        return dbHelper;
    }

    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** The last known location when location permission is granted, else null. */
    public static Location getCurrentLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, or a null context, the result
        // is null.
        if (context == null || (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, in the manager's order, and the first non-null cached
        // fix wins. No new fix is requested, so a device with none cached returns null.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    public static boolean isValid(Location location) {
        // A fix at exactly latitude 0 and longitude 0 counts as unset, so getDistanceMile shows
        // nothing for it.
        return location != null && !(location.getLatitude() == 0 && location.getLongitude() == 0);
    }
}
