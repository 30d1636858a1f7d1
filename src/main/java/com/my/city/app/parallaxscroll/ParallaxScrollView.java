package com.my.city.app.parallaxscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView that stretches a header image when the user pulls down while already at the top,
 * and gives the image its original height back when the finger is lifted.
 */
public class ParallaxScrollView extends ScrollView {

    // The stretched image is never taller than this many times its original height.
    private static final int MAX_STRETCH = 3;

    private ImageView imageView;
    private int originalHeight;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageViewToParallax(ImageView imageView) {
        if (this.imageView == imageView) {
            return;
        }
        this.imageView = imageView;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        originalHeight = (params != null && params.height > 0) ? params.height : imageView.getHeight();
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && imageView != null && originalHeight > 0) {
            int height = imageView.getLayoutParams().height;
            if (deltaY < 0 && scrollY == 0) {
                // pulling down at the top: stretch the image by the pull distance
                setImageHeight(Math.min(height - deltaY, originalHeight * MAX_STRETCH));
                return true;
            } else if (deltaY > 0 && height > originalHeight) {
                // pushing back up: shrink the stretched image before scrolling
                setImageHeight(Math.max(height - deltaY, originalHeight));
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restoreImageHeight();
        }
        return handled;
    }

    private void restoreImageHeight() {
        if (imageView != null && originalHeight > 0 && imageView.getLayoutParams().height != originalHeight) {
            setImageHeight(originalHeight);
        }
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
