/*
 * Checks smaller helpers with JobTest's screen and wait utilities and the railway server that
 * JobTest starts. It covers HttpHandler's get, post and upload calls and how each reports a failed
 * request, AlertDialogManager's title, message and status icon, SeatResultListData's rows, and
 * ScrollDisableListView's handling of drags and taps.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import videomaker.livetrainstatus.R;

public class HelpersTest extends JobTest {

    /**
     * The schedule endpoint prefix; each call appends a train number.
     */
    static final String SCHEDULE = "http://api.indianrails.in/newtrainschedule?trainNum=";

    @Test
    public void httpHandlerGetsPostsAndUploadsAndTellsFailures() throws Exception {
        assertTrue(HttpHandler.get(app(), SCHEDULE + "12951").contains("\"stationName\":\"MUMBAI CENTRAL\""));
        // The instance call hits the same endpoint as the static get and returns the same
        // schedule.
        assertTrue(new HttpHandler().makeServiceCall(SCHEDULE + "12951").contains("\"stationName\":\"NEW DELHI\""));
        // The server reads a posted form field before the query: this train's stops prove the form went.
        HashMap<String, String> form = new HashMap<>();
        form.put("trainNum", "12009");
        assertTrue(HttpHandler.post(app(), SCHEDULE + "12951", form).contains("AHMEDABAD JN"));
        File dir = app().getCacheDir();
        // Three bytes are enough, because the check is only that the upload succeeds and returns
        // the schedule.
        Files.write(new File(dir, "photo.png").toPath(), new byte[] {1, 2, 3});
        // The folder, with a trailing slash, and the file name are passed separately.
        assertTrue(HttpHandler.upload(app(), SCHEDULE + "12951", dir + "/", "photo.png").contains("MUMBAI CENTRAL"));
        // An unknown train is a 404.
        assertEquals("", HttpHandler.get(app(), SCHEDULE + "99999"));
        // The two calls report a failure differently: get gives an empty string, and
        // makeServiceCall gives null.
        assertNull(new HttpHandler().makeServiceCall(SCHEDULE + "99999"));
    }

    @Test
    public void alertDialogShowsTitleMessageAndTheIconOfItsStatus() {
        Activity screen = start(SeatMap.class);
        // Each case pairs the status passed in with the icon expected. A null status expects no
        // icon, marked by 0, and the icon view gone.
        Object[][] cases = {{true, R.drawable.success}, {false, R.drawable.fail}, {null, 0}};
        for (Object[] c : cases) {
            new AlertDialogManager().showAlertDialog(screen, "Login", "Wrong password", (Boolean) c[0]);
            AlertDialog shown = dialog();
            assertTrue(shown.isShowing());
            assertEquals("Login", shadowOf(shown).getTitle().toString());
            assertEquals("Wrong password", shadowOf(shown).getMessage().toString());
            ImageView icon = (ImageView) shown.findViewById(android.R.id.icon);
            if (c[1].equals(0)) {
                assertEquals(View.GONE, icon.getVisibility());
            } else {
                assertEquals(c[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            // The dialog closes only after the main looper runs the dismissal.
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void seatResultRowsShowDateStatusAndTheClass() {
        HashMap<String, String> day = new HashMap<>();
        day.put("date", "05 Mar 2027");
        day.put("class1", "RAC 12");
        // The empty first day checks that a row without data still counts, and row 1 carries the
        // data. "3A" is the class that every row shows.
        SeatResultListData rows = new SeatResultListData(start(SeatMap.class), Arrays.asList(new HashMap<>(), day), "3A", "");
        assertEquals(2, rows.getCount());
        View row = rows.getView(1, null, null);
        assertEquals("05 Mar 2027", text(row, R.id.date));
        assertEquals("RAC 12", text(row, R.id.status1));
        assertEquals("3A", text(row, R.id.class1));
    }

    @Test
    public void scrollDisableListNeitherScrollsNorClicksOnADragButClicksATappedRow() throws Exception {
        Activity screen = start(SeatMap.class); // any screen can host the list
        ScrollDisableListView list = new ScrollDisableListView(screen);
        // Sixty rows overflow the window, so an ordinary list could scroll.
        String[] names = new String[60];
        Arrays.fill(names, "coach");
        list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, names));
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        screen.setContentView(list);
        await(() -> list.getChildCount() > 3);
        int h = list.getChildAt(0).getHeight();

        // Press in the middle of row 3, drag up in quarter-row steps, and release over row 0. An
        // ordinary list would scroll and drop the click, and this list must do neither.
        touch(list, MotionEvent.ACTION_DOWN, h * 3 + h / 2);
        for (int y = h * 3; y > 0; y -= h / 4) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, h / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(0, list.getChildAt(0).getTop());
        assertTrue(clicked.isEmpty());

        List<Integer> seen = new ArrayList<>();
        // The listener returns false, so every event still reaches the list, and seen records each
        // action once.
        list.setOnTouchListener((view, event) -> seen.add(event.getActionMasked()) && false);
        // A tap at height 1.5 rows lands on row 1.
        touch(list, MotionEvent.ACTION_DOWN, h + h / 2);
        touch(list, MotionEvent.ACTION_UP, h + h / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen); // the release once
    }

    /**
     * Sends a single-pointer event at x = 40 with its down time equal to its event time. The 20 ms
     * idle lets the list act on each step before the next one.
     */
    static void touch(View view, int action, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 40, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
