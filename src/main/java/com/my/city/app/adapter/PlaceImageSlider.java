/*
 * Feeds a ViewPager one full-size ImageView per URL. Each image is loaded asynchronously by Glide,
 * with a no_image placeholder shown until it arrives.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.my.city.app.R;

/**
 * One page per image URL, each loaded with Glide.
 */
public class PlaceImageSlider extends PagerAdapter {

    private final Context context;
    private final String[] urls;

    public PlaceImageSlider(Context context, String[] urls) {
        this.context = context;
        // A null array becomes empty, so getCount returns 0 and instantiateItem is never asked for
        // a page.
        this.urls = (urls != null) ? urls : new String[0];
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's own ImageView as its key, so identity decides which
        // view belongs to it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Glide ties the load to this context, and the placeholder shows until the image arrives.
        Glide.with(context)
                .load(urls[position])
                .placeholder(R.drawable.no_image)
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
