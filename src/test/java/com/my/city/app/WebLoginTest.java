package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.my.city.app.login.LoginActivity;
import com.my.city.app.login.OnboardActivity;
import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebLoginTest extends AppTestBase {
    /**
     * Set by openLoginPage and read by finishLogin, so a test must open the page before finishing
     * the login.
     */
    private LoginActivity login;

    /** From the onboarding's Log in to the web-login page, whose form the user fills in. */
    private WebLoginActivity openLoginPage() throws Exception {
        OnboardActivity onboard = launch(OnboardActivity.class);
        onboard.findViewById(R.id.onboard_login).performClick();
        login = next(onboard, LoginActivity.class);
        WebLoginActivity web = next(login, WebLoginActivity.class);
        assertEquals(server.baseUrl() + "login", webView(web).getLastLoadedUrl());
        return web;
    }

    private static ShadowWebView webView(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView));
    }

    /** Sends the page's form to the stand-in and follows its answer in the activity's WebView. */
    private static void submitForm(WebLoginActivity web) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(webView(web).getLastLoadedUrl()
                + "?first_name=Ann&last_name=Lee&email=ann%40example.com&phone=3175550199").openConnection();
        // Redirects stay off so the 302 and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        follow(web, form.getHeaderField("Location"));
    }

    private static void follow(Activity web, String url) {
        WebView view = web.findViewById(R.id.webView);
        // True means the app's client takes the address itself instead of the WebView loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    private MainActivity finishLogin(WebLoginActivity web) throws Exception {
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Robolectric doesn't deliver activity results, so the web page's result intent is passed
        // to LoginActivity against the intent it started for result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(web).getResultIntent());
        return next(login, MainActivity.class);
    }

    @Test
    public void webLoginSavesTheUserAndProfileSignOutForgetsIt() throws Exception {
        startServer("\"insite_login_enable\": false", "\"insite_login_enable\": true");
        WebLoginActivity web = openLoginPage();
        submitForm(web);
        AppPreference pref = AppPreference.getInstance(web);
        assertTrue(pref.isUserLogin());
        // The form sent the address as ann%40example.com, so this also checks that it arrives
        // decoded.
        assertEquals("ann@example.com", pref.getUserData().getEmail());

        MainActivity main = finishLogin(web);
        View userIcon = main.findViewById(R.id.actionbar_user_icon);
        assertEquals(View.VISIBLE, userIcon.getVisibility());
        userIcon.performClick();
        WebLoginActivity profile = next(main, WebLoginActivity.class);
        assertEquals(server.baseUrl() + "profile", webView(profile).getLastLoadedUrl());
        follow(profile, server.baseUrl() + "profile/signout");
        // Signing out on the profile page clears the stored user and hides the icon on the same
        // MainActivity without restarting it.
        assertNull(pref.getUserData());
        assertEquals(View.GONE, userIcon.getVisibility());
    }

    @Test
    public void tidcLoginGetsASessionAndThePagesAppSignOutEndsIt() throws Exception {
        startServer("\"tidc_login_enable\": false", "\"tidc_login_enable\": true");
        WebLoginActivity web = openLoginPage();
        submitForm(web);
        AppPreference pref = AppPreference.getInstance(web);
        // The session is stored only after a later create_session call, so the test waits for it
        // before comparing it with the id the server recorded.
        await(pref::isHasWebLoginSession);
        assertEquals(server.records("create_session").get(0).get("session_id").getAsString(), pref.getWebLoginSession());
        assertTrue(pref.checkUserLogin(MainActivity.cityInfo.get(0)));

        MainActivity main = finishLogin(web);
        View userIcon = main.findViewById(R.id.actionbar_user_icon);
        userIcon.performClick();
        follow(next(main, WebLoginActivity.class), "app://success?singout");
        await(() -> userIcon.getVisibility() == View.GONE);
        assertNull(pref.getUserData());
        assertFalse(pref.checkUserLogin(MainActivity.cityInfo.get(0)));
    }
}
