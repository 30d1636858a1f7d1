/*
 * Launches WebLoginActivity for a result when first created and, if it returns OK, starts
 * MainActivity with this screen's own extras. This screen finishes whatever the result.
 */
package com.my.city.app.login;

import android.content.Intent;
import android.os.Bundle;

import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.utils.AppPreference;

/**
 * Opens the web login and, when it succeeds, the main screen (with the extras this screen got).
 */
public class LoginActivity extends BaseActivity {

    /**
     * Lets onActivityResult tell the web login's answer apart from any other result.
     */
    private static final int REQUEST_WEB_LOGIN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the web login is already open.
        if (savedInstanceState == null) {
            openWebLogin();
        }
    }

    private void openWebLogin() {
        try {
            AppPreference pref = AppPreference.getInstance(this);
            pref.setWebLoginRequired(true);
            Intent intent = new Intent(this, WebLoginActivity.class);
            // IS_PROFILE_PAGE is true exactly when a web-login session id is already saved.
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, pref.isHasWebLoginSession());
            intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, true);
            intent.putExtra(WebLoginActivity.KEY_MENU_ID, "");
            intent.putExtra(WebLoginActivity.KEY_IS_DASHBOARD_MENU, false);
            WebLoginActivity.isStarted = true;
            startActivityForResult(intent, REQUEST_WEB_LOGIN);
        } catch (Exception e) {
            // If the launch fails the screen closes, since no result would come back to it.
            Print.printMessage(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and do not close the screen.
        if (requestCode != REQUEST_WEB_LOGIN) {
            return;
        }
        try {
            if (resultCode == RESULT_OK) {
                Intent in = new Intent(this, MainActivity.class);
                // Every extra from the intent that opened this screen is copied, such as the
                // message and title passed on from OnboardActivity.
                in.putExtras(getIntent());
                startActivity(in);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        finish();
    }
}
