package com.my.city.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.utils.AppPreference;

import java.util.Locale;

/**
 * Base of the app's screens: each one reads its resources in the saved app language.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(new Locale(AppPreference.getInstance(newBase).getAppLanguage()));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }
}
