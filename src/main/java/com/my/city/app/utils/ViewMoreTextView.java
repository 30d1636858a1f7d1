/*
 * A CustomTextView subclass that only forwards its constructor arguments and adds no behaviour of
 * its own.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;

public class ViewMoreTextView extends CustomTextView {

    public ViewMoreTextView(Context context) {
        super(context);
    }

    public ViewMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
