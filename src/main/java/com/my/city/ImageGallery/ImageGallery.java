/*
 * Shows a titled, swipeable image gallery. The title comes from the CONTENT_NAME extra and the
 * pages from the IMG_URLS string array, which go to PlaceImageSlider. A missing array gives no
 * pages. Any failure while building the screen is only logged, so the screen stays as far as it
 * got.
 */
package com.my.city.ImageGallery;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.PlaceImageSlider;
import com.my.city.app.utils.CustomTextView;

/**
 * Pages through the images of a record (extras IMG_URLS and CONTENT_NAME).
 */
public class ImageGallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.image_gallery);
            ((CustomTextView) findViewById(R.id.gallery_title)).setText(getIntent().getStringExtra("CONTENT_NAME"));
            ViewPager pager = findViewById(R.id.gallery_pager);
            pager.setAdapter(new PlaceImageSlider(this, getIntent().getStringArrayExtra("IMG_URLS")));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
