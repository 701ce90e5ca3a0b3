/*
 * Inflates the dialog layout that contains SliderSeekBar, then measures and lays the bar out at
 * 600×88 by hand, without attaching it to a window, so the thumb gets real bounds. It then feeds
 * synthetic touch sequences through dispatchTouchEvent. A drag that starts away from the thumb
 * must leave progress at 0, while one that starts on the thumb must reach the maximum.
 */
package com.work.facesdk.core.wight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.work.facesdk.uni.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderSeekBarTest {

    private static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime for both its down and event times, with no meta
        // state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        try {
            return v.dispatchTouchEvent(e);
        } finally {
            // The event goes back to MotionEvent's pool after dispatch, even if dispatch throws.
            e.recycle();
        }
    }

    /** A touch that starts off the thumb is ignored; a drag that starts on the thumb moves it to the end. */
    @Test
    public void onlyADragFromTheThumbMovesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.jjb_sdk_dialog_comm_view, null);
        SliderSeekBar bar = root.findViewById(R.id.sb_progress);
        // Exact measure specs give the bar a fixed 600×88 size without a parent, so the thumb
        // position can be worked out.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 88);
        Rect thumb = bar.getThumb().getBounds();
        // Without thumb bounds the later centerX touch would land anywhere, so this guard makes
        // that failure obvious.
        assertFalse("the thumb has bounds", thumb.isEmpty());
        // Half of the 88-pixel height, so every touch is on the bar's vertical middle.
        float y = 44;

        // x 590 is near the far end, away from the thumb at progress 0, so the DOWN must not be
        // consumed.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 590, y));
        touch(bar, MotionEvent.ACTION_MOVE, 595, y);
        touch(bar, MotionEvent.ACTION_UP, 595, y);
        assertEquals(0, bar.getProgress());

        // Pressing on the thumb's centre must be consumed.
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, thumb.centerX(), y));
        // The drag passes the middle before reaching the right edge, which is expected to give the
        // maximum progress.
        touch(bar, MotionEvent.ACTION_MOVE, 300, y);
        touch(bar, MotionEvent.ACTION_MOVE, 600, y);
        touch(bar, MotionEvent.ACTION_UP, 600, y);
        assertEquals(bar.getMax(), bar.getProgress());
    }
}
