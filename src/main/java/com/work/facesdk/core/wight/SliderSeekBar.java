package com.work.facesdk.core.wight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide-to-verify bar. A touch counts only when it goes down on the thumb: a touch that starts
 * anywhere else on the track is ignored, so tapping the track cannot move the thumb to the end.
 * Once a touch has started on the thumb, it drags as in a plain {@link SeekBar}.
 */
public class SliderSeekBar extends SeekBar {
    /** Extra room around the thumb, in dp, that still counts as touching it. */
    private static final float TOUCH_SLOP_DP = 8f;

    private boolean mDragging;

    public SliderSeekBar(Context context) {
        super(context);
    }

    public SliderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = isOnThumb(event.getX(), event.getY());
                if (!mDragging) {
                    return false;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                return super.onTouchEvent(event);
            default:
                return mDragging && super.onTouchEvent(event);
        }
    }

    /** Whether (x, y), in this view's coordinates, lies on the thumb (with a small slop). */
    private boolean isOnThumb(float x, float y) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            return false;
        }
        Rect bounds = thumb.getBounds();
        if (bounds.isEmpty()) {
            return false;
        }
        // AbsSeekBar draws the thumb translated by (paddingLeft - thumbOffset, paddingTop).
        int slop = (int) (TOUCH_SLOP_DP * getResources().getDisplayMetrics().density + 0.5f);
        int left = getPaddingLeft() - getThumbOffset() + bounds.left;
        int top = getPaddingTop() + bounds.top;
        Rect hit = new Rect(left - slop, top - slop, left + bounds.width() + slop, top + bounds.height() + slop);
        return hit.contains((int) x, (int) y);
    }
}
