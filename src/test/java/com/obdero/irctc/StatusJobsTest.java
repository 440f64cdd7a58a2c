/*
 * Checks the status screens against the railway server that JobTest starts: PNR status, the
 * station board, the cancelled, rescheduled and diverted lists, and the older cancelled screen
 * with its toolbar menu. Each test fills a form or starts a result screen directly, waits for the
 * server's answer and follows the screens it starts. The route helper checks the route screen that
 * several of these open.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import videomaker.livetrainstatus.R;

public class StatusJobsTest extends JobTest {

    @Test
    public void pnrShowsTheBookingAndOffersLiveStatusRouteRefundAndShare() throws Exception {
        PnrStatus form = start(PnrStatus.class);
        type(form, R.id.pnr, "4419876543");
        click(form, "Submit");
        PnrStatusResult pnr = next(PnrStatusResult.class);
        // The options row turns visible only once the booking has loaded, so this is the wait for
        // the server.
        await(() -> pnr.findViewById(R.id.option).getVisibility() == View.VISIBLE);
        // A journey already made (10-12-2026): its chart was prepared 4 hours before departure.
        String[] shown = {"SHATABDI EXP (12009)", "BCT (MUMBAI CENTRAL)", "ADI (AHMEDABAD JN)", "10-12-2026", "CC",
                "CNF/C3/41", "CNF", "5", "Chart prepared"};
        // shown and ids are matched by index.
        int[] ids = {R.id.trainname, R.id.from, R.id.to, R.id.date, R.id.cl, R.id.booking, R.id.current, R.id.coach,
                R.id.chart};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(pnr, ids[i]));
        }
        // The header (Mytextview_header) is drawn in the Lato font asset.
        TextView header = (TextView) byText(pnr.getWindow().getDecorView(), "PNR Status");
        assertEquals(Typeface.create(Typeface.createFromAsset(pnr.getAssets(), "LatoLatin-Regular.ttf"), Typeface.BOLD),
                header.getTypeface());

        // Each click starts a screen while pnr stays open, and next takes that intent before the
        // following click.
        pnr.findViewById(R.id.Live_Status).performClick();
        LiveStatusResult live = next(LiveStatusResult.class);
        Spinner stations = (Spinner) live.findViewById(R.id.s1);
        await(() -> stations.getAdapter() != null);
        // The first entry of the station spinner is the boarding station, from the PNR's from
        // field.
        assertEquals("MUMBAI CENTRAL", stations.getAdapter().getItem(0));

        pnr.findViewById(R.id.Route).performClick();
        // The route screen titles the train as NAME - NUMBER, whereas the PNR shows NAME (NUMBER).
        route("SHATABDI EXP - 12009", "AHMEDABAD JN");

        pnr.findViewById(R.id.Refund).performClick();
        RefundBookTicket refund = next(RefundBookTicket.class);
        WebView page = (WebView) ((ViewGroup) refund.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.irctc.co.in/eticketing/refund.jsf", shadowOf(page).getLastLoadedUrl());

        pnr.findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps the send intent, whose EXTRA_TEXT holds the booking
        // summary.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        for (String part : new String[] {"SHATABDI EXP (12009)", "CNF/C3/41", "Chart prepared"}) {
            assertTrue(message, message.contains(part));
        }
    }

    @Test
    public void chartIsNotPreparedUntilFourHoursBeforeDeparture() throws Exception {
        // Today's 12951 leaves MUMBAI CENTRAL at 17:00; the server's clock says 07:00.
        PnrStatusResult pnr = start(PnrStatusResult.class,
                new Intent(app(), PnrStatusResult.class).putExtra("pnr", "2451234567"));
        await(() -> pnr.findViewById(R.id.option).getVisibility() == View.VISIBLE);
        // 07:00 is ten hours before the 17:00 departure, outside the four-hour window.
        assertEquals("Chart not prepared", text(pnr, R.id.chart));
    }

    @Test
    public void pnrFormWantsTwoCharactersAndAWrongPnrGetsTheServerError() throws Exception {
        PnrStatus form = start(PnrStatus.class);
        // A single character counts as empty.
        type(form, R.id.pnr, "1");
        click(form, "Submit");
        assertEquals("PNR NO. field must not be empty", ShadowToast.getTextOfLatestToast());
        // No result screen is started when the form rejects the input.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(form, R.id.pnr, "12");
        click(form, "Submit");
        // Two characters pass the form's check, and only the server rejects this PNR.
        PnrStatusResult pnr = next(PnrStatusResult.class);
        await(() -> dialog() != null);
        assertEquals("Server Error", shadowOf(dialog()).getTitle().toString());
        // On the error the options row stays hidden.
        assertEquals(View.INVISIBLE, pnr.findViewById(R.id.option).getVisibility());
    }

    @Test
    public void stationBoardListsTheTrainsDueAndARowOpensItsRoute() throws Exception {
        StationStatus form = start(StationStatus.class);
        // A tap on the Clear mark, near its left edge, empties the field (which the form's padding
        // sets off its parent's edge).
        type(form, R.id.livestatus, "NEW");
        TextView field = (TextView) form.findViewById(R.id.livestatus);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                field.getWidth() - field.getCompoundDrawables()[2].getBounds().width() + 2, field.getHeight() / 2f, 0));
        assertEquals("", text(form, R.id.livestatus));
        type(form, R.id.livestatus, "NEW DELHI");
        click(form, "Submit");
        StationStatusResult board = next(StationStatusResult.class);
        // loaded returns once rows arrive or an error dialog shows.
        ListView list = loaded(board, R.id.list);
        // The title joins the typed name with the station code the server matched.
        assertEquals("Trains at NEW DELHI (NDLS) in next 4 hours", text(board, R.id.title));
        // The daily 12951 reaches NEW DELHI at 08:32 on platform 3.
        View row = row(list, 0);
        assertEquals("12951 MUMBAI RAJDHANI", text(row, R.id.trainNumber));
        // The scheduled time starts with the arrival, followed by " - " and more.
        assertTrue(text(row, R.id.scheduledTime).startsWith("08:32 - "));
        assertEquals("3", text(row, R.id.platformNo));
        row.findViewById(R.id.route).performClick();
        route("MUMBAI RAJDHANI - 12951", "NEW DELHI");
    }

    @Test
    public void unknownStationGetsTheServerError() throws Exception {
        StationStatus form = start(StationStatus.class);
        type(form, R.id.livestatus, "NOWHERE");
        click(form, "Submit");
        StationStatusResult board = next(StationStatusResult.class);
        // The list never fills here, so loaded returns on the dialog instead.
        loaded(board, R.id.list);
        assertEquals("Server Error", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR") // the day is still asked for in the server's English month words
    public void cancelledRescheduledAndDivertedTrainsListTodaysTrainAndOpenItsRoute() throws Exception {
        Class<?>[] screens = {Traincancelled_pager.class, TrainRescheduled.class, TrainDiverted.class};
        String[] tabs = {"Fully", "Rescheduled", "Diverted"};
        String[] titles = {"Fully Cancelled Trains on ", "Rescheduled Trains on ", "Diverted Trains on "};
        Set<String> trains = new HashSet<>();
        for (int i = 0; i < screens.length; i++) {
            Activity screen = start(screens[i].asSubclass(Activity.class));
            assertTrue(byText(screen.getWindow().getDecorView(), tabs[i]) != null);
            // The list sits in a pager page that is built later, so it may not exist yet when the
            // screen starts.
            await(() -> screen.findViewById(R.id.list) != null);
            ListView list = loaded(screen, R.id.list);
            assertTrue(text(screen, R.id.title).startsWith(titles[i]));
            View row = row(list, 0);
            String train = text(row, R.id.trainNumber);
            // Rows read as five digits, a space, then the name in brackets, such as 12345 (ABC
            // EXP).
            assertTrue(train, train.matches("\\d{5} \\(.+\\)"));
            trains.add(train);
            row.findViewById(R.id.route).performClick();
            // For 12345 (ABC EXP), number is 12345 and name is ABC EXP, from index 7 up to the
            // closing bracket, giving ABC EXP - 12345.
            String number = train.substring(0, 5), name = train.substring(7, train.length() - 1);
            // Passing null skips the last-stop check, since the stops of these trains are not
            // fixed here.
            route(name + " - " + number, null);
        }
        // Each list asks for its own exception type, and the server names a different train for each.
        assertEquals(3, trains.size());
    }

    @Test
    public void olderCancelledScreenHasItsToolbarMenuAndList() throws Exception {
        TrainCancelled screen = start(TrainCancelled.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Only the adapter is awaited, not a row count, before row 0 is built.
        await(() -> list.getAdapter() != null);
        assertTrue(text(screen, R.id.title).startsWith("Fully Cancelled Trains on "));
        View row = row(list, 0);
        assertTrue(text(row, R.id.trainNumber).matches("\\d{5} \\(.+\\)"));
        assertTrue(text(row, R.id.Source).matches("[A-Z]+"));
        assertTrue(text(row, R.id.starttime).matches("\\d\\d:\\d\\d"));

        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertEquals("Train Cancelled", toolbar.getTitle().toString());
        // The toolbar menu is filled after the screen starts, so the share item is awaited.
        await(() -> toolbar.getMenu().findItem(R.id.action_share) != null);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                toolbar.getMenu().findItem(R.id.action_share));
        assertTrue(share != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals("About Us", shadowOf(dialog()).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_feedback, 0);
        // Feedback starts a chooser wrapping a mail intent of type message/rfc822.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        toolbar.getMenu().performIdentifierAction(R.id.action_moreapps, 0);
        assertEquals("market://search?q=pub:Example+Studio", startedUri());
        toolbar.getMenu().performIdentifierAction(R.id.action_rate, 0);
        assertEquals("market://details?id=videomaker.livetrainstatus", startedUri());
    }

    /**
     * Takes the next started intent, checks that it is a view action and returns its URI as text.
     */
    static String startedUri() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The route screen that was opened loads this train's stops (its last one, when given). */
    static void route(String train, String lastStop) throws Exception {
        // The screen that opened it must have started RouteResult last, and its intent is consumed
        // here.
        RouteResult route = next(RouteResult.class);
        ListView stops = loaded(route, R.id.list);
        assertEquals(train, text(route, R.id.trainname));
        if (lastStop != null) {
            // The last stop is the adapter's last row, built as the list would build it.
            assertEquals(lastStop, text(row(stops, stops.getAdapter().getCount() - 1), R.id.station));
        }
    }
}
