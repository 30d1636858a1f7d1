/*
 * Runs a web-based sign-in or profile page in a WebView for the city stored first in the local
 * database, and turns the page's special redirects into a local login session. onCreate reads the
 * intent flags, loads the city rows, builds the header and then calls initUI. initUI sets up the
 * WebView and loads either a logout URL followed by the main URL, or the main URL alone. Each
 * navigation goes through webShouldOverrideUrlLoading, which launches external apps, saves login
 * data (directly or after a create-session API call) or handles sign-out. Results reach the caller
 * through onBackPressed's result intent and reach other screens through local broadcasts.
 */
package com.my.city.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CreateSessionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {

    private String mLoginURL;
    private WebView mWebView;
    private ImageView backBt;
    /**
     * Gates onBackPressed; it starts true and this class only ever sets it to true, so every back
     * press finishes the screen.
     */
    private boolean isUserBack = true;
    /**
     * Chooses the result code in onBackPressed: RESULT_OK when true, RESULT_CANCELED otherwise.
     */
    private boolean isLoginSuccess = false;
    private Toast toast = null;
    private FrameLayout menuOpener;
    private CustomTextView actionbar_tv_title;
    private RelativeLayout topbar_rl_bg;

    private boolean mShowHeader;
    public static final String KEY_IS_SHOW_HEADER = "show_header";
    public static final String KEY_IS_DASHBOARD_MENU = "is_dashboard_menu";
    private String HEADER_COLOR = "";
    private String FONT_COLOR = "";
    /**
     * Filled from the database in identityFontBackTopBarColor; only the element at index 0 is ever
     * read.
     */
    private List<CityInfo> cityInfos;

    private LinearLayout ll_main;
    private View mStayAnonymous;
    private View mRAIContinue;

    private String mLogoutUrl;
    public static final String KEY_MENU_ID = "key_menu_id";

    public static final String KEY_OPEN_PAGE_ID = "key_open_page_id";

    private boolean mIsProfilePage;
    public static final String IS_PROFILE_PAGE = "is_profile_page";
    public static final String IS_PROFILE_PAGE_DELETE_AC = "is_profile_page_delete_ac";
    private boolean mIsProfilePageDeleteAc;
    /**
     * Cleared to false when the screen finishes through onBackPressed.
     */
    public static boolean isStarted;
    public static final String KEY_USE_AS_DIALOG = "use_as_dialog";
    public static final String KEY_ACTION = "key_action";
    private boolean mUseAsDialog;
    /**
     * Action of the local broadcast sent after a successful login; it defaults to "WEB_LOGIN" and
     * is replaced by the caller's KEY_ACTION extra in dialog mode.
     */
    private String ACTION = "WEB_LOGIN";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_login);
        mShowHeader = getIntent().getBooleanExtra(KEY_IS_SHOW_HEADER, true);
        mIsProfilePage = getIntent().getBooleanExtra(IS_PROFILE_PAGE, false);
        mIsProfilePageDeleteAc = getIntent().getBooleanExtra(IS_PROFILE_PAGE_DELETE_AC, false);
        mUseAsDialog = getIntent().getBooleanExtra(KEY_USE_AS_DIALOG, false);
        ACTION = "WEB_LOGIN";
        // Only dialog-mode callers choose the broadcast action; other callers always get
        // "WEB_LOGIN".
        if (mUseAsDialog) {
            ACTION = getIntent().getStringExtra(KEY_ACTION);
        }
        // The city rows must be loaded before initUI, because initUI takes the login, logout and
        // profile URLs from cityInfos.
        identityFontBackTopBarColor();
        initHeader();
        // A failure inside initUI is only printed, so the screen stays open but may show no page.
        try {
            initUI();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void identityFontBackTopBarColor() {

        try {

            // Any database error is logged and leaves cityInfos null and both colour strings
            // empty.
            SQLiteDatabase db_read = UILApplication.application.getDbHelper().getReadableDatabase();
            DBParser dbParser = new DBParser(db_read);

            cityInfos = dbParser.getCityInfo(this);
            if (cityInfos != null && !cityInfos.isEmpty()) {
                FONT_COLOR = cityInfos.get(0).getFont_color();
                HEADER_COLOR = cityInfos.get(0).getCi_header_color();
            }


        } catch (Exception e) {
            Print.logMint("","",e);
        }
    }

    private void initHeader() {
        try {
            ll_main = findViewById(R.id.ll_main);
            Utils.applyDisplayCutouts(ll_main);

            actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
            // A profile page gets the profile title; every other use gets the web login title.
            if (mIsProfilePage) {
                actionbar_tv_title.setText(getString(R.string.profile));
            } else {
                actionbar_tv_title.setText(getString(R.string.title_web_login));
            }
            // The header colours come from the global Constants values, not from the city row read
            // above.
            actionbar_tv_title.setTextColor(Constants.font_color);
            topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            backBt = findViewById(R.id.actionbar_left_phone);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);
            menuOpener = findViewById(R.id.linear);
            // INVISIBLE rather than GONE, so the menu opener keeps its place in the header layout.
            menuOpener.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI() {

        mStayAnonymous = findViewById(R.id.rai_stay_anonymous);
        mRAIContinue = findViewById(R.id.rai_continue);
        mStayAnonymous.setOnClickListener(this);
        mRAIContinue.setOnClickListener(this);

        mStayAnonymous.setVisibility(View.GONE);
        mRAIContinue.setVisibility(View.VISIBLE);
        Utils.applyDisplayCutouts(findViewById(R.id.ll_main));

        // Both branches of each check below set GONE, so neither the anonymous nor the continue
        // button is visible on this screen.
        if (AppPreference.getInstance(this).isUserInfoRequired()) {
            mStayAnonymous.setVisibility(View.GONE);
        } else {
            mStayAnonymous.setVisibility(View.GONE);
        }

        if (mIsProfilePage) {
            mRAIContinue.setVisibility(View.GONE);
        } else {
            mRAIContinue.setVisibility(View.GONE);
        }


        mWebView = findViewById(R.id.webView);
        //Enable JS Setting for Webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Multiple windows, file and content access and DOM storage are turned on for the hosted
        // sign-in pages, and Utils.USER_AGENT is sent as the user agent.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString(Utils.USER_AGENT);
        // URL choice: the web login URL by default; on a profile page the profile URL; on a
        // profile page with the delete-account flag, the account URL. With no city row, mainURL
        // stays null.
        if (cityInfos != null && cityInfos.size() > 0) {
            mainURL = cityInfos.get(0).getWebloginURL();
            mLogoutUrl = cityInfos.get(0).getLogoutUrl();
            if (mIsProfilePage) {
                mainURL = cityInfos.get(0).getWebProfilePageURL();
                if(mIsProfilePageDeleteAc) {
                    mainURL = cityInfos.get(0).getTidc_profile_account_url();
                }
            }
        }
        // The client has to be installed before the first loadUrl so the progress dialog and the
        // redirect handling cover the first page.
        setWebViewClient();


        // A logged-in user is logged out first; the main URL is loaded once that page finishes.
        if (!mIsProfilePage && mLogoutUrl != null && mLogoutUrl.length() > 0 && AppPreference.getInstance(this).isUserLogin()) {
            // The flag makes onPageFinished load mainURL after the logout page finishes, instead
            // of dismissing the loader.
            isMainURLCallPending = true;
            mWebView.loadUrl(mLogoutUrl);
        } else {
            mWebView.loadUrl(mainURL);
        }
    }

    /**
     * Removes session cookies only; the callback ignores whether any cookies were removed.
     */
    private void clearCache() {
        try {
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);

        }
    }

    private void setWebViewClient() {
        // One loader is shown when the client is installed and stays up until a page finishes with
        // no main-URL load pending.
        final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // While the logout page is loading, the dialog stays up so one loader covers
                    // both loads.
                    if (!isMainURLCallPending && pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Clearing the flag before loadUrl makes sure the finish of the main page
                    // dismisses the dialog instead of loading it again.
                    if (isMainURLCallPending) {
                        isMainURLCallPending = false;
                        mWebView.loadUrl(mainURL);

                    }
                    // Cookies are written to storage after each page so the web session survives
                    // the app being closed.
                    CookieManager.getInstance().flush();

                } catch (Exception e) {
                    Print.printMessage(e);
                }


            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                try {
                    super.onReceivedError(webView, request, error);
                    // Errors are passed on to onWebReceivedError, which only logs them and shows a
                    // toast; the page is not reloaded.
                    onWebReceivedError(webView, request, error);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Print.printMessage(url);
                try {
                    // The helper throws for any URL it does not claim; the catch then falls
                    // through to the default WebViewClient handling, so the WebView loads that URL
                    // itself.
                    return webShouldOverrideUrlLoading(view, url);
                } catch (Exception ex) {
                    // unhandled URL: default handling
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Returns true for each URL it handles and throws for all others. The prefix checks come
     * first, and the broad "/profile/signout" substring check comes last.
     */
    private boolean webShouldOverrideUrlLoading(WebView view, String url) throws Exception {
        if (url.startsWith("intent://")) {
            try {
                // The browsable category plus a cleared component and selector mean the launch can
                // only reach activities that accept browsable intents, never a component named in
                // the URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // When no installed app can take the intent, a fixed store page is opened
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
            return true;
        } else if (url.startsWith("fb://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ex) {
                Print.log(ex);
            }
            return true;

        } else if (url.startsWith("app://success?response=")) {
            try {
                url = url.replace("app://success?response=", "");
                JSONObject out = new JSONObject(URLDecoder.decode(url, "UTF-8"));
                // A reply from the profile page only reloads mainURL and saves nothing.
                if (out.has("from") && out.getString("from").equalsIgnoreCase("profile_page")) {
                    mWebView.loadUrl(mainURL);
                } else {
                    String storeType = null;
                    if (out.has("store_type")) {
                        storeType = out.optString("store_type", null);
                    }

                    // A reply is accepted when status is "1" and userinfo is present, or when
                    // store_type is "1". When both hold, store_type wins and the create-session
                    // API path runs. Any other reply is ignored and the screen stays open.
                    if ((out.has("status") && out.getString("status").equalsIgnoreCase("1") && out.has("userinfo"))
                            || (storeType != null && storeType.equalsIgnoreCase("1"))) {
                        /**
                         * Retain user session from TIDC to our side
                         */
                        if (storeType != null && storeType.equalsIgnoreCase("1")) {
                            callCreateSessionAPI(out);
                            Analytics.logEvent(this, "TIDC_LOGIN", null);
                        } else {
                            saveLoginUserInfo(out);
                            Analytics.logEvent(this, "WEB_LOGIN", null);
                        }
                    }
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
            return true;
        } else if (url.startsWith("app://success?singout")) {
            // The screen is finished first; then the local login flag is cleared and listeners
            // receive "WEB_LOG_OUT".
            onBackPressed();

            Intent browserBroadCast = new Intent();
            browserBroadCast.setAction("WEB_LOG_OUT");
            AppPreference.getInstance(this).setUserLogin(false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(browserBroadCast);
            return true;
        } else if (url.contains("/profile/signout")) {
            onBackPressed();
            if (MainActivity.instance != null) {
                MainActivity.instance.onSideMenuLogoutCall();
            }
            return true;
        }

        // Tells shouldOverrideUrlLoading to fall back to default handling.
        throw new Exception("Call Super");

    }

    private void onWebReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

        // This callback can fire for sub-resources as well as the main page, so one failed asset
        // also brings up the internet toast.
        if (error != null) {
            try {
                Print.printMessage(error.toString());
                Functions.showToast(this, getString(R.string.plz_chk_internet));
            } catch (Exception e) {
                Print.log(e);
            }

        }

    }

    /**
     * Builds a UserInfo from the reply's userinfo object, with each missing field set to an empty
     * string. After the four setters run, info.getData() is saved to preferences, and the main
     * screen's user icon is refreshed.
     */
    private void saveUserInfo(JSONObject out) {
        // A store-type (TIDC) answer may come without userinfo: its fields are then empty.
        JSONObject userinfo = out.optJSONObject("userinfo") != null ? out.optJSONObject("userinfo") : new JSONObject();
        String name = userinfo.optString("first_name", "");
        String lastName = userinfo.optString("last_name", "");
        String email = userinfo.optString("email", "");
        String phone = userinfo.optString("phone", "");

        UserInfo info = new UserInfo();
        info.setData(new JSONObject());
        info.setEmail(email);
        info.setFirstName(name);
        info.setLastName(lastName);
        info.setPhoneNumber(phone);

        // saved user info to session.
        AppPreference.getInstance(this).saveUserData(info.getData());
        // MainActivity.instance is null when the main screen is not alive; the icon refresh is
        // then skipped.
        if (MainActivity.instance != null) {
            MainActivity.instance.addUserIcon();
        }
    }


    @Override
    public void onBackPressed() {
        // The result echoes the caller's own extras: the dashboard flag (default true), the menu
        // id and the page id (default -1).
        if (isUserBack) {
            Intent intent = new Intent();
            intent.putExtra(KEY_IS_DASHBOARD_MENU, getIntent().getBooleanExtra(KEY_IS_DASHBOARD_MENU, true));
            intent.putExtra(KEY_MENU_ID, getIntent().getStringExtra(KEY_MENU_ID));
            intent.putExtra(KEY_OPEN_PAGE_ID, getIntent().getIntExtra(KEY_OPEN_PAGE_ID, -1));

            if (isLoginSuccess) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, intent);
            }

            // Cleared before finish so that any later check of isStarted sees this screen as
            // closed.
            isStarted=false;
            finish();

        }
    }

    @Override
    public void onClick(View view) {

        try {
            // The header back button cancels: it clears the anonymous flag and the
            // web-login-required preference, and returns RESULT_CANCELED.
            if (view.getId() == R.id.actionbar_left_phone) {
                isLoginSuccess = false;
                Constants.isReportIssueAnonymously = false;
                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();
                return;
            } else if (view.getId() == R.id.rai_stay_anonymous) {
                // Staying anonymous still counts as success, so the caller gets RESULT_OK with the
                // anonymous flag set.
                Constants.isReportIssueAnonymously = true;
                isLoginSuccess = true;
                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();

            } else if (view.getId() == R.id.rai_continue) {
                // Continue returns RESULT_OK with the anonymous flag cleared.
                Constants.isReportIssueAnonymously = false;
                isLoginSuccess = true;

                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();
                return;
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Set only in initUI when the logout page is loaded first, and cleared in onPageFinished.
     */
    private boolean isMainURLCallPending = false;
    /**
     * Null when no city row was found.
     */
    private String mainURL;

    /**
     * Stores the raw reply and the user fields. Outside a profile page it also marks the user as
     * logged in with a valid biometric session and finishes the screen. isLoginSuccess is set
     * before onBackPressed, so the caller receives RESULT_OK. On a profile page the data is saved
     * but the screen stays open.
     */
    private void saveLoginUserInfo(JSONObject out) {
        AppPreference.getInstance(this).saveWebLoginData(out);
        saveUserInfo(out);
        isUserBack = true;
        isLoginSuccess = true;
        if (!mIsProfilePage) {
            AppPreference.getInstance(this).setUserLogin(true);
            AppPreference.getInstance(this).setIsBiometricSessionValid(true);
            onBackPressed();
            Intent browserBroadCast = new Intent();
            browserBroadCast.setAction(ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(browserBroadCast);

            // Always notify the default web login listeners as well.
            if (!ACTION.equalsIgnoreCase("WEB_LOGIN")) {
                Intent bcast = new Intent();
                bcast.setAction("WEB_LOGIN");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bcast);
            }
        }
    }

    /**
     * Posts the tokens from the redirect reply; fields that are missing are sent as empty strings.
     * Only postSuccess saves a login. Failure, network error and token expiry just close the
     * loader and leave the screen open.
     */
    private void callCreateSessionAPI(final JSONObject out) {
        try {
            CreateSessionAPIController controller = CreateSessionAPIController.getController(this);
            controller.postData(
                    out.optString("access_token", ""),
                    out.optString("user_id"),
                    out.optString("expire_in", ""),
                    out.optString("refresh_token", "")
            );
            controller.startWebService(new WebControllerCallback<JSONObject>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(JSONObject response) {

                    // out is the redirect reply captured above; saveSession adds the session to it
                    // before the login is saved.
                    saveSession(response, out);
                    dismissProgressDialog();
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
            return;
        }

    }

    /**
     * Copies session_data and its session_id into the original reply so the stored login data
     * carries both. If the session_data object or its session_id is missing, a JSONException is
     * caught and nothing is saved.
     */
    private void saveSession(JSONObject response, JSONObject oldResponse) {
        try {
            JSONObject sessionData = response.getJSONObject("session_data");
            oldResponse.put("session_id", sessionData.getString("session_id"));
            oldResponse.put("session_data", sessionData);
            saveLoginUserInfo(oldResponse);

        } catch (Exception e) {
            Print.printMessage(e);
            return;
        }
    }

    /**
     * Created once on first use and reused for later API calls.
     */
    private ProgressDialog mDialog;

    public void showProgressDialog() {
        try {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(false);
            }
            // Returns early when the dialog is already visible, so repeated pre() calls never
            // stack dialogs.
            if (mDialog != null && mDialog.isShowing()) {
                Print.printMessage(getClass().getSimpleName(), "Dialog already showing.");
                return;
            }
            // show runs on the UI thread because the controller callback may arrive on another
            // thread. The custom loader layout is set after show(), replacing the default progress
            // content.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDialog.show();
                        mDialog.setContentView(R.layout.loader_dialog);
                    } catch (Exception e) {
                        Print.logMint("WebLoginActivity","WebLoginActivity:-> ShowProgressDialog ",e);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    public void dismissProgressDialog() {
        new Thread(new Runnable() {
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }).start();
    }
}
