package com.my.city.app;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.my.city.app.utils.Utils;

/**
 * Opened by the city reset (action "com.show.preview.cities"): asks the user to select a city.
 */
public class Preview_Class_Act extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(Utils.lable_1);
            setContentView(textView);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
