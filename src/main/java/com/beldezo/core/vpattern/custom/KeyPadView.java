/*
 * Round keypad button that can draw its own digit over its image and dims while pressed. The digit
 * comes from the view's tag, which must be an Integer, and is drawn only while showNumber is true.
 * setShowNumber(true) posts the view itself as a Runnable, so run() hides the digit again five
 * seconds later. Touch handling lets the parent class process each event and then always consumes
 * it.
 */
package com.beldezo.core.vpattern.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.lockscreen.lucyagilar.lock.pattern.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class KeyPadView extends CircleImageView implements Runnable {
    private static final String TAG = KeyPadView.class.getSimpleName();

    private boolean showNumber;
    private Paint paint;
    /**
     * Five seconds, in milliseconds, before run() hides the digit.
     */
    private static final long HIDE_DELAY_MS = 5*1000;

    public KeyPadView(Context context) {
        super(context);

        initPaint();
    }

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public KeyPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Every call that leaves showNumber true restarts the hide timer.
     */
    public void setShowNumber(boolean newShowNumber) {
        boolean oldShowNumber = showNumber;
        showNumber = newShowNumber;
        if (oldShowNumber != showNumber) {
            Log.d(TAG, "invalidate keypadView");
            invalidate();
        }
        if (showNumber) {
            Log.d(TAG, "post delay this");
            // Without this removal, an earlier post could hide the digit before five seconds have
            // passed since this call.
            removeCallbacks(this);
            postDelayed(this, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getTag() != null && showNumber) {
            // A tag that is not an Integer would throw ClassCastException here.
            int position = (Integer) getTag();
            int xPos = canvas.getWidth()/2;
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down and centers the glyphs vertically. Example: ascent -60 and descent 15 on a
            // 200-pixel canvas give 100 + 22.5, cast to 122.
            int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

            canvas.drawText(String.valueOf(position), xPos, yPos, paint);
        }
    }

    private void initPaint() {
        setClickable(true);

        showNumber = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size comes from a dimension resource. Alpha 210 of 255 leaves the digit slightly
        // see-through, and centered alignment makes xPos the middle of the text.
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_huge));
        paint.setColor(Color.WHITE);
        paint.setAlpha(210);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Pressed look: the button stays at 60% opacity until the finger lifts or the gesture
            // is cancelled.
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.setAlpha(0.6f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                this.setAlpha(1.0f);
                break;
            }
        }
        super.onTouchEvent(event);
        // Returning true for every event keeps the rest of the gesture coming to this view, so the
        // up or cancel event always restores full opacity.
        return true;
    }


    @Override
    public void run() {
        Log.d(TAG, "runnable " + getTag());
        // postDelayed runs this on the view's UI thread. Passing false skips the repost in
        // setShowNumber.
        setShowNumber(false);
    }
}
