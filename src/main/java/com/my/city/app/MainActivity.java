/*
 * Hosts the app's screens in content_frame below a coloured top bar. Static fields expose the
 * running activity, the top-bar views and the city info to fragments and other classes. On a fresh
 * start it shows the business list, then a push notification's title and message, then the record
 * the push names, stacked over the list. The static progress-dialog methods may be called from any
 * thread and act through instance on the UI thread. Logging out, from the side menu or from a web
 * page's broadcast, clears the saved user and hides the profile icon.
 */
package com.my.city.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.beans.Business;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The app's main screen: a top bar above {@code content_frame}, which starts with the business list.
 */
public class MainActivity extends BaseActivity {

    /**
     * The live activity, or null after it is destroyed. The static helpers check it before
     * touching views or dialogs.
     */
    public static MainActivity instance;
    public static ImageView actionbar_left_back, actionbar_left_phone;
    public static TextView actionbar_tv_title;
    public static RelativeLayout topbar_rl_bg;
    public static Button btn_city_no;
    /**
     * Filled by fetchCityInfoDetail. It is either null or non-empty, so readers may use get(0)
     * whenever it is not null.
     */
    public static List<CityInfo> cityInfo;

    public boolean mapInitialized;

    private ImageView actionbar_user_icon;
    /**
     * Created on the first showProgressDialog and reused by later calls.
     */
    private ProgressDialog mDialog;

    /** The web page's sign-out (WebLoginActivity's WEB_LOG_OUT) logs out as the side menu does. */
    private final BroadcastReceiver webLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSideMenuLogoutCall();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the static helpers can reach this activity while it is
        // being built.
        instance = this;

        try {
            setContentView(R.layout.activity_main);

            topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
            actionbar_left_back = findViewById(R.id.actionbar_left_back);
            actionbar_left_phone = findViewById(R.id.actionbar_left_phone);
            actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
            btn_city_no = findViewById(R.id.btn_city_no);
            actionbar_user_icon = findViewById(R.id.actionbar_user_icon);

            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            actionbar_tv_title.setTextColor(Constants.font_color);
            // The top-bar colours come from Constants, which fetchCityInfoDetail may have set from
            // the city's data.
            Utils.setCityNumber(btn_city_no);

            actionbar_user_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfilePage();
                }
            });
            addUserIcon();
            // Registered here and unregistered in onDestroy, so the receiver lives exactly as long
            // as this activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(webLogoutReceiver, new IntentFilter("WEB_LOG_OUT"));

            // On a re-creation the fragment manager restores the screens itself, and the
            // notification has been shown already.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new BusinessFragment())
                        .commit();
                showPushMessage();
                openPushRecord();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void showPushMessage() {
        try {
            String title = getIntent().getStringExtra("title");
            String message = getIntent().getStringExtra("message");
            // A push with only a title or only a message still opens the dialog. Without either,
            // nothing is shown.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Opens the record named by the "extra_push_data" extra (a JSON string) over the business list.
     */
    private void openPushRecord() {
        try {
            // The extra holds a JSON string, for example
            // {"item_id":"12","name":"Cafe","parent_id":"3","menu_type":"biz"}. Each missing key
            // becomes "".
            Serializable pushData = getIntent().getSerializableExtra("extra_push_data");
            if (pushData == null) {
                return;
            }
            JSONObject json = new JSONObject(pushData.toString());
            Constants.menuType = json.optString("menu_type", "");
            // The top bar shows the record's own category
            Business business = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getBusinessById(json.optString("item_id", ""));
            // An unknown item_id gives no business, so the parent name is cleared rather than left
            // from an earlier screen.
            Constants.parent_name = business == null ? "" : business.getBusiness_parent_name();

            Bundle bundle = new Bundle();
            bundle.putString("business_id", json.optString("item_id", ""));
            bundle.putString("business_name", json.optString("name", ""));
            bundle.putString("business_parent_id", json.optString("parent_id", ""));
            BusinessDetailFragment businessDetailFragment = new BusinessDetailFragment();
            businessDetailFragment.setArguments(bundle);

            // The list is put on the back stack, so Back from the record returns to it instead of
            // closing the app.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, businessDetailFragment)
                    .addToBackStack(BusinessFragment.class.getName())
                    .commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the city info from the local database into {@link #cityInfo} (null when there is none),
     * sets the top bar colours from it and replies with its first entry, or null.
     */
    public static void fetchCityInfoDetail(Context context, Callback<CityInfo> callback) {
        // Stays null unless a non-empty list is read, so the callback gets null for no data or a
        // failure before the read.
        CityInfo info = null;
        try {
            cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(context);
            if (cityInfo != null && !cityInfo.isEmpty()) {
                info = cityInfo.get(0);
                Constants.topBar_Color = parseColor(info.getCi_header_color(), Constants.topBar_Color);
                Constants.font_color = parseColor(info.getFont_color(), Constants.font_color);
            } else {
                // Callers read cityInfo.get(0) whenever the list is not null.
                cityInfo = null;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // Outside the try, so the callback is answered exactly once, even when reading the
        // database throws.
        callback.reply(info);
    }

    /**
     * A null or unparseable value, for example "12", keeps the fallback, which is the current
     * colour. This means a bad value never resets the top bar.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            Print.printMessage("MainActivity", "Bad colour: " + color);
            return fallback;
        }
    }

    public static void showProgressDialog() {
        final MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        // Posting to the UI thread lets background code call this, because dialogs may only be
        // touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A finishing or destroyed activity has no window left to show a dialog in.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (activity.mDialog == null) {
                        activity.mDialog = new ProgressDialog(activity, R.style.ProgressDialogTheme);
                        activity.mDialog.setIndeterminate(true);
                        activity.mDialog.setCancelable(false);
                    }
                    // The isShowing check makes repeated calls show the dialog once, not stack it.
                    if (!activity.mDialog.isShowing()) {
                        // The content is set after show(): showing installs the dialog's own content.
                        activity.mDialog.show();
                        activity.mDialog.setContentView(R.layout.loader_dialog);
                    }
                } catch (Exception e) {
                    Print.logMint("MainActivity", "ShowProgressDialog", e);
                }
            }
        });
    }

    public static void dismissProgressDialog() {
        final MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        // Safe to call when no dialog was ever shown, because mDialog is null-checked.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.mDialog != null && activity.mDialog.isShowing()) {
                        activity.mDialog.dismiss();
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    public boolean hasUserLocation() {
        return UILApplication.isValid(UILApplication.getCurrentLocation(this));
    }

    /**
     * Shows the user icon in the top bar while user data is saved or the user is logged in.
     */
    public void addUserIcon() {
        try {
            AppPreference pref = AppPreference.getInstance(this);
            // Either saved user data or the login flag alone is enough to show the icon.
            if (pref.getUserData() != null || pref.isUserLogin()) {
                actionbar_user_icon.setVisibility(View.VISIBLE);
            } else {
                actionbar_user_icon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openProfilePage() {
        try {
            Intent intent = new Intent(this, WebLoginActivity.class);
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, true);
            intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, true);
            startActivity(intent);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public void onSideMenuLogoutCall() {
        onLogoutRemoveUserDetail(this);
    }

    /**
     * Static so it works without a live activity. The icon is hidden only when an instance exists.
     */
    public static void onLogoutRemoveUserDetail(Context context) {
        try {
            AppPreference pref = AppPreference.getInstance(context);
            pref.removeUserData();
            pref.setUserLogin(false);
            pref.removeWebLoginData();
            if (instance != null && instance.actionbar_user_icon != null) {
                instance.actionbar_user_icon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Back goes one screen back in {@code content_frame}, and closes the app from the first one.
     * Called with a null event by the fragments.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event parameter is never read, which is why fragments can pass null.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Pops one screen. With an empty back stack, for example on the business list, the
                // activity finishes.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so a late WEB_LOG_OUT cannot reach a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(webLogoutReceiver);
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // A newer MainActivity may already have replaced instance. Only this activity's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
