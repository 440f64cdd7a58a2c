/*
 * Checks the seat-map path: the coach list opens a zoomable plan picture, and synthetic two-finger
 * pinches drive it. The scale is read from the image matrix, and each pinch scales by the ratio of
 * finger spacings, held between the fitted scale and four times it.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import videomaker.livetrainstatus.R;

public class SeatMapTest extends JobTest {

    @Test
    public void coachPlanOpensAsAPictureThatZoomsUpToFourTimes() throws Exception {
        SeatMap seatMap = start(SeatMap.class);
        ListView list = (ListView) seatMap.findViewById(R.id.list);
        // The list holds eight entries, and item 2 opens the AC two-tier plan checked below.
        assertEquals(8, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        assertTrue(SeatMap.fb_seatm_show);

        SeatMapImage plan = next(SeatMapImage.class);
        Zoom zoom = (Zoom) ((ViewGroup) plan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.ac_2tier, shadowOf(zoom.getDrawable()).getCreatedFromResId());
        // The fitted scale depends on the view's size, so layout must have run before it is read.
        await(() -> zoom.getWidth() > 0);
        float fitted = scaleOf(zoom.getImageMatrix());
        pinch(zoom, 200, 220);
        assertEquals(fitted * 1.1f, scaleOf(zoom.getImageMatrix()), fitted * 0.01f);
        // 200 to 2000 asks for ten times on top of 1.1, so 11 times fitted, which is held at 4
        // times.
        pinch(zoom, 200, 2000);
        assertEquals(fitted * 4, scaleOf(zoom.getImageMatrix()), fitted * 0.01f);
        // 2000 to 200 asks for a tenth, so 0.4 times fitted, which is held at the fitted scale.
        pinch(zoom, 2000, 200);
        assertEquals(fitted, scaleOf(zoom.getImageMatrix()), fitted * 0.01f);
    }

    static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers close in or spread apart, scaling by to / from once the pinch has begun. */
    static void pinch(Zoom zoom, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        // POINTER_DOWN and POINTER_UP carry the index of the finger that changes, and index 1 is
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Fingers land from + 60 apart and close to from first, so the pinch is under way before
        // the measured move from from to to; 200 then 220 gives 1.1.
        zoom.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, p, from + 60));
        zoom.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, 2, p, from + 60));
        zoom.onTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, 2, p, from));
        zoom.onTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, 2, p, to));
        zoom.onTouchEvent(event(t + 30, MotionEvent.ACTION_POINTER_UP | second, 2, p, to));
        zoom.onTouchEvent(event(t + 30, MotionEvent.ACTION_UP, 1, p, to));
    }

    static MotionEvent event(long t, int action, int count, MotionEvent.PointerProperties[] p, float apart) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The fingers sit symmetric about x = 150 on one row, so their distance is exactly apart.
        c[0].x = 150 - apart / 2;
        c[1].x = 150 + apart / 2;
        c[0].y = c[1].y = 150;
        return MotionEvent.obtain(t, t, action, count, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
