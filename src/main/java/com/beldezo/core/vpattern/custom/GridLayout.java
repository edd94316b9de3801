/*
 * Subclass of AbsoluteLayout that hands each constructor and the measure pass straight to the
 * parent class, so children are still placed by their absolute x and y layout parameters.
 */
package com.beldezo.core.vpattern.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class GridLayout extends AbsoluteLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument parent constructor exists only from API 21, hence the TargetApi marker.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setupLayout() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
