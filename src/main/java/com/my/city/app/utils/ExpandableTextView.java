/*
 * Looks up its header and body children once inflation ends, hides the body, and makes each header
 * click flip the body between visible and gone. If either child is missing, that part is skipped
 * rather than failing.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.my.city.app.R;

/**
 * A vertical section whose header (R.id.expand_collapse) shows or hides its text (R.id.expandable_text).
 * The text starts collapsed. A caller can stop the toggling by clearing the header's click listener.
 */
public class ExpandableTextView extends LinearLayout {

    private View header;
    private View body;

    public ExpandableTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookup cannot run in a constructor; toggle
        // relies on body being set here.
        header = findViewById(R.id.expand_collapse);
        body = findViewById(R.id.expandable_text);
        if (body != null) {
            body.setVisibility(View.GONE);
        }
        if (header != null) {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    /**
     * A null body (a layout without R.id.expandable_text) makes clicks do nothing; otherwise
     * VISIBLE becomes GONE, and anything else, including INVISIBLE, becomes VISIBLE.
     */
    private void toggle() {
        if (body == null) {
            return;
        }
        body.setVisibility(body.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
