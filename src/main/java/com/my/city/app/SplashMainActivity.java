/*
 * Acts as the launch screen. It makes sure the city database is on the device, then sends the user
 * to onboarding, login or the main screen. onCreate stores the device language, builds the
 * progress dialog, then checks the database. If the database is ready, it loads the city info and
 * calls onNext. Otherwise it runs a GetMainWorker job, watches its state, and either loads the
 * city info and calls onNext or shows a retry dialog that runs the job again. onNext relies on the
 * static MainActivity.cityInfo list filled by fetchCityInfoDetail, and reads only its first entry.
 */
package com.my.city.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.LanguageInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.database.DBHelper;
import com.my.city.app.database.DBParser;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.login.OnboardActivity;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * APP Native Screen
 */
public class SplashMainActivity extends BaseActivity
{
    /**
     * Built once in updateUI, shown while the database downloads, and dismissed at the start of
     * onNext.
     */
    private ProgressDialog mDialog;

    private ImageView mainIV;

    private APIController<JsonObject> mGetMainAPIController;
    private static final String TAG = "SplashMainActivity";
    private static final String SCREEN_NAME = "Splash Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {

                // Window features must be requested before setContentView adds content, so this
                // call has to stay above it.
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                Functions.clearCache(this);

            setContentView(R.layout.splash_main_activity);

            mainIV = findViewById(R.id.main_iv);

                // Must run before checkDBStatus, because onNext later compares the city's
                // languages against the value stored here.
                checkDefaultLocale();

                // Creates mDialog before checkDBStatus can reach showProgressDialog, which does
                // nothing while mDialog is null.
                updateUI();

                checkDBStatus();
                Analytics.setCurrentScreenName(MainActivity.instance, SCREEN_NAME);

            }catch(Exception e) {
                // Any exception during setup is only logged, and the steps after the failing one
                // do not run.
                Print.printMessage(e);
            }
        }

    private void checkDefaultLocale() {

        // Reads the system configuration rather than this app's resources, so any app-level locale
        // change does not affect it; the first entry is the user's top preference, e.g. a French
        // device gives "fr".
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Log.e("TAG", "FRESH deviceLocale set it in DEVICE_DEFAULT_LANGUAGE >>> " + locale.getLanguage());
        Constants.DEVICE_DEFAULT_LANGUAGE =locale.getLanguage();

    }


    /**
     * Local data is reused only when the database check and the saved download flag are both true;
     * otherwise a download runs with the progress dialog shown.
     */
    private void checkDBStatus() {


        UILApplication.application.getDbHelper();

        if (DBHelper.checkDatabse() && AppPreference.getInstance(this).getDBDownloadStatus())

        {

            // FETCH database CityInfo details
            MainActivity.fetchCityInfoDetail(this, new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo response) {
                    onNext();
                }
            });

        } else {

            downloadDB(true);
        }
    }

    /**
     * Offline, the activity ends only when there is no local data and show_progress is true; with
     * show_progress false, or with local data, nothing happens and the splash screen stays open.
     */
    private void downloadDB(boolean show_progress) {

        Log.e(TAG, "downloadDB: #### >>>>");

        if (Tools.isNetworkConnectionAvailable(this)) {

            callNewMain_API(show_progress);

        } else {
            if (!AppPreference.getInstance(this).hasLocalData() && show_progress) {
                Functions.showToast(this, getString(R.string.needs_internet));

                finish();
            }
        }
    }

    /**
     * Each call enqueues a new one-time GetMainWorker request. Its LiveData is observed with this
     * activity as lifecycle owner, so updates stop once the activity is destroyed.
     */
    private void callNewMain_API(boolean show_progress)
    {
        if (show_progress) {
            showProgressDialog();
        }

        final OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(GetMainWorker.class)
                .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(myWorkRequest);

        WorkManager.getInstance(getApplicationContext()).getWorkInfoByIdLiveData(myWorkRequest.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        // Only SUCCEEDED and FAILED are acted on; every other state reported by
                        // WorkManager is ignored.
                        if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {

                            // The worker's output "status" must not be "error" (in any case) and
                            // must not be blank after trimming; e.g. "ERROR" or "  " both lead to
                            // the retry dialog.
                            if (!workInfo.getOutputData().getString("status").equalsIgnoreCase("error") && workInfo.getOutputData().getString("status").trim().length() != 0) {

                                // FETCH database CityInfo details
                                MainActivity.fetchCityInfoDetail(SplashMainActivity.this, new Callback<CityInfo>() {
                                    @Override
                                    public void reply(CityInfo response) {

                                        onNext();
                                    }
                                });

                            } else {

                                onGetMainWorkerTaskFail();
                            }

                        } else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {

                            onGetMainWorkerTaskFail();
                        }
                    }
                });

    }

    private void onGetMainWorkerTaskFail() {

        showReCall_DBDialog();
    }

    /**
     * The dialog is indeterminate and cannot be dismissed by the user; its layout is set only when
     * it is shown.
     */
    private void updateUI() {

        mainIV.setImageResource(R.drawable.splash);

        mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

    }

    public void onNext()
    {

        AppPreference pref = AppPreference.getInstance(this);

        // Dismissed first so that no loader stays up behind the next screen.
        dismissProgressDialog();
        if (MainActivity.cityInfo != null) checkAndUpdateLanguage();

        // Onboarding runs when in-site login is on and this is the first launch, or when TIDC
        // login is on, the user is not logged in for this city, and it is either the first launch
        // or login-at-start is set; e.g. TIDC on, logged out, not a first launch, login-at-start
        // true leads to onboarding. If cityInfo is null, neither login branch applies and the main
        // screen opens.
        if (MainActivity.cityInfo != null &&
                ((MainActivity.cityInfo.get(0).isInsiteLoginEnable() && pref.isFirstTimeOpenApp()) ||
                (MainActivity.cityInfo.get(0).isTIDCLoginEnable() && !pref.checkUserLogin(MainActivity.cityInfo.get(0))
                        && (pref.isFirstTimeOpenApp() ||MainActivity.cityInfo.get(0).isShowLoginAtStart()))))
        {
            Intent in = new Intent(this, OnboardActivity.class);
            // Passes on the push-notification extras that launched the app, so the next screen can
            // handle that notification.
            in.putExtra("message", (this.getIntent() != null) ? this.getIntent().getStringExtra("message") : "");
            in.putExtra("title", (this.getIntent() != null) ? this.getIntent().getStringExtra("title") : "");

            if (this.getIntent() != null && this.getIntent().hasExtra("extra_push_data"))
                in.putExtra("extra_push_data", this.getIntent().getSerializableExtra("extra_push_data"));
            in.putExtra("loginType", MainActivity.cityInfo.get(0).getLoginType());

            startActivity(in);
            // Cleared only after onboarding starts, so first-launch onboarding happens once.
            AppPreference.getInstance(this).setFirstTimeOpenApp(false);
            finish();
        }
        else if (MainActivity.cityInfo != null && MainActivity.cityInfo.get(0).isInsiteLoginEnable()
                && !pref.checkUserLogin(MainActivity.cityInfo.get(0)) && MainActivity.cityInfo.get(0).isShowLoginAtStart()) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();

        } else {

            startMainActivity();
        }
    }

    /**
     * If languages are enabled for the city, saves the language chosen in the app settings;
     * without one, saves the device language if it is among the available languages,
     * else the app default language.
     * If languages are disabled, saves the app default language and clears the app setting language.
     */
    private void checkAndUpdateLanguage() {

        // Any value other than "no", compared case-insensitively, counts as languages being
        // enabled.
        if (!MainActivity.cityInfo.get(0).getEnableLanguage().equalsIgnoreCase("no")) {

            Log.e("", " ### Licances available >>>");

            if(!TextUtils.isEmpty(AppPreference.getInstance(this).getLanguageFromAppsetting())){
                Log.e("", " inside IF >>>" + AppPreference.getInstance(this).getLanguageFromAppsetting());
                AppPreference.getInstance(this).saveAppLanguage(AppPreference.getInstance(this).getLanguageFromAppsetting());
                Log.e(TAG, "Prf getAppLanguage  IF >>>" + AppPreference.getInstance(this).getAppLanguage());


            }else{
                Log.e("", " inside ELSE >>>" );
                boolean isMatched = false;
                String matchedLanguageCode = "";
                // The loop does not break, so the last match wins; the code saved is the
                // database's spelling, e.g. device "en" and database "EN" saves "EN".
                List<LanguageInfo> languageModels = new  DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                        .getLanguageInfo(MainActivity.instance);
                for (int i = 0; i < languageModels.size(); i++) {

                    if(languageModels.get(i).getLanguageCode().equalsIgnoreCase(Constants.DEVICE_DEFAULT_LANGUAGE)){

                        matchedLanguageCode = languageModels.get(i).getLanguageCode();
                        Log.e(TAG, "getLanguageCode: loop >>> isMatched ");
                        isMatched = true;
                    }
                }
                if(isMatched){
                    Log.e("", "isMatched TRUE set pref to >>>" + matchedLanguageCode);
                    AppPreference.getInstance(this).saveAppLanguage(matchedLanguageCode);
                }
                else{
                    Log.e("", "isMatched FALSE set pref to >>>"+Constants.APP_DEFAULT_LANGUAGE);
                    AppPreference.getInstance(this).saveAppLanguage(Constants.APP_DEFAULT_LANGUAGE);
                }

            }

        } else {
            Log.e("", " ### Licances NOT available set BOTH pref to >>> " + Constants.APP_DEFAULT_LANGUAGE);
            AppPreference.getInstance(this).saveAppLanguage(Constants.APP_DEFAULT_LANGUAGE);
            // Clearing the settings choice means that if languages are later enabled, the
            // device-language path is used.
            AppPreference.getInstance(this).setLanguageFromAppsetting("");
        }

    }

    /**
     * Forwards the same push extras as the onboarding path; NEW_TASK with CLEAR_TASK empties the
     * back stack, so Back from the main screen does not return here.
     */
    private void startMainActivity()
    {

        try {

            Intent in = new Intent(this, MainActivity.class);
            in.putExtra("message", (this.getIntent() != null) ? this.getIntent().getStringExtra("message") : "");
            in.putExtra("title", (this.getIntent() != null) ? this.getIntent().getStringExtra("title") : "");
            if (this.getIntent() != null && this.getIntent().hasExtra("extra_push_data"))
                in.putExtra("extra_push_data", this.getIntent().getSerializableExtra("extra_push_data"));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Print.printMessage("MainActivity", " start Main Activity called");
            startActivity(in);
            finish();
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    /**
     * Sets the web-login-required flag and the static WebLoginActivity.isStarted before opening
     * the web login screen, then closes the splash screen.
     */
    private void openWebLogin() {
        AppPreference.getInstance(this).setWebLoginRequired(true);
        Intent intent = new Intent(this, WebLoginActivity.class);
        // The profile page is requested exactly when a web login session is already stored.
        if(AppPreference.getInstance(this).isHasWebLoginSession()) {
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, true);
        } else {
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, false);
        }
        intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, true);
        intent.putExtra(WebLoginActivity.KEY_MENU_ID,"");
        intent.putExtra(WebLoginActivity.KEY_IS_DASHBOARD_MENU, false);
        WebLoginActivity.isStarted = true;
        startActivityForResult(intent, 101);
        finish();
    }

    /**
     * This method used to display Progress Dialog.
     */
    public void showProgressDialog() {
        // Whether the dialog is showing is checked on the caller's thread. The show itself is
        // posted to the UI thread and skipped if the activity is finishing or destroyed, since its
        // window is then going away.
        try {
            if (mDialog != null && !mDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (!isFinishing() && !isDestroyed()) {
                                mDialog.setContentView(R.layout.loader_dialog);
                                mDialog.show();
                            }
                        } catch (Exception e) {
                            Print.logMint("MainActivity", "ShowProgressDialog", e);
                        }

                    }
                });
            } else {
                Print.printMessage(TAG, "Dialog not showing.");
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "ShowProgressDialog exception", e);
        }

    }

    /**
     * This method used to hide Progress Dialog if showing.
     */
    public void dismissProgressDialog() {

        // Returns at once; the dismiss happens on a separate thread, and only when the dialog
        // exists and is showing.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }).start();

    }

    /**
     * Resets all city-specific state: web login data, cached background and placeholder files,
     * static list and map state, stored preferences, user details, the KML directory and the
     * database. It then closes this screen and opens the preview screen with the city-list action.
     */
    private void showCitySelectionPage()
    {
        try {
            AppPreference.getInstance(this).removeWebLoginData();
            Functions.removeFile(new File(Functions.hasBGImage(this)));
            Functions.removeFile(new File(Functions.hasPlaceHolder(this)));
            Constants.current_OpenCategory = 0;
            BusinessFragment.isMap=false;
            BusinessFragment.isAlphabeticSorting =false;
            BusinessFragment.selectedPage = 0;
            AppPreference.getInstance(this).removeCityLocationPermissionDenied();
            AppPreference.getInstance(this).removeNotiFicationList();
            AppPreference.getInstance(this).removeNotiFicationCount();
            AppPreference.getInstance(this).removeDBApiTimestamp();
            AppPreference.getInstance(this).setDBVersion("");
            AppPreference.getInstance(this).removeOfflineData();
            AppPreference.getInstance(this).clearFilterIssueTypeIds();
            MainActivity.onLogoutRemoveUserDetail(this);

            if (PlaceMapFragment.getKmlDirectory(this).exists()) {
                Functions.deleteDir(PlaceMapFragment.getKmlDirectory(this));
            }

            Utils.city_UDID = "";

            // The helper is closed and both references to it are cleared before the database file
            // is deleted, so the file is not removed while a helper still holds it open.
            UILApplication.application.getDbHelper().close();
            UILApplication.application.setDbHelper(null);
            DBHelper.setDbHelper(null);
            this.deleteDatabase(DBHelper.DATABASE_NAME);
            // With this flag false, checkDBStatus takes the download path on the next launch.
            AppPreference.getInstance(this).saveDBDownloadStatus(false);
            Print.printMessage("Delete DB and close helper");

            AppPreference.getInstance(this).saveCityName(getString(R.string.app_name));
            AppPreference.getInstance(this).saveCityId("");
            AppPreference.getInstance(this).setUnionLogin(false);

            finish();

            Intent in = new Intent(this, Preview_Class_Act.class);
            in.setAction("com.show.preview.cities");
            startActivity(in);

        }catch(Exception e){
            Print.printMessage(e);
        }
    }


    /**
     * Shows a full-screen white dialog with a single "retry" text that cannot be cancelled.
     * Tapping it is the only way out: it dismisses the dialog and runs the worker again with
     * progress shown.
     */
    public void showReCall_DBDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        // As with the activity window, the title feature must be removed before setContentView
        // below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(getResources().getColor(R.color.blue));
        // Each padding side is 8 scaled by Global.density, truncated to int; e.g. a density of 2.0
        // gives 16 on all four sides.
        textView.setPadding((int) (8 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density));
        textView.setText(getString(R.string.retry));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callNewMain_API(true);
            }

        });

        dialog.setContentView(textView);
        dialog.show();


    }
}
