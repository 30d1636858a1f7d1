/*
 * Shows the welcome layout and, on either button, starts the chosen screen with the message, title
 * and push-data extras copied over, then finishes itself.
 */
package com.my.city.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;

/**
 * The welcome page: Log in opens {@link LoginActivity}, Skip the main screen. The notification
 * extras are passed on to either.
 */
public class OnboardActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_onboard);
            findViewById(R.id.onboard_login).setOnClickListener(this);
            findViewById(R.id.onboard_skip).setOnClickListener(this);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any id other than the login button, which here is Skip, leads to MainActivity.
            Intent in = new Intent(this, view.getId() == R.id.onboard_login ? LoginActivity.class : MainActivity.class);
            in.putExtra("message", getIntent().getStringExtra("message"));
            in.putExtra("title", getIntent().getStringExtra("title"));
            // The push data is copied only when present, while message and title are copied even
            // when absent, as null.
            if (getIntent().hasExtra("extra_push_data")) {
                in.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
            }
            startActivity(in);
            // Finishing drops this page from the back stack, so Back from the next screen does not
            // return here.
            finish();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
