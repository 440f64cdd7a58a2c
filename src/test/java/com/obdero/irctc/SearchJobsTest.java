/*
 * Tests the three station-to-station search flows under Robolectric. search fills a form and
 * submits it, loaded waits for the result list, and each row's buttons lead to live status, the
 * route, the seat-availability dialog and then SeatQueryResult. The seat query moves between date
 * pages with Next and Prev, and each page puts a new adapter on the list, which page waits for.
 * The error and paging tests write shared preferences and start the result screens directly. The
 * helpers at the bottom read rows back as strings: running days as a Monday-first 1/0 string,
 * fares in a fixed class order, and the departure line as shown.
 */
package com.obdero.irctc;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videomaker.livetrainstatus.R;

/** Fare Enquiry, Search Trains and Seat Availability: the search forms, their train lists and the seat query. */
public class SearchJobsTest extends JobTest {

    /**
     * Exact list entries in the form NAME - CODE; the forms refuse anything else, as
     * formsRefuseStationsOffTheListAndAMissingClass checks.
     */
    static final String BCT = "MUMBAI CENTRAL - BCT", BRC = "VADODARA JN - BRC", NDLS = "NEW DELHI - NDLS";
    static final int THIRD_AC = 3; // form spinner position: "Select Class" comes first
    /**
     * Format of the date cells in the seat list, used by both dates helpers so their lists compare
     * equal.
     */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy");

    @Test
    public void fareEnquiryListsTrainsWithFaresAndEachRowOpensItsScreens() throws Exception {
        TrainFare form = start(TrainFare.class);
        assertEquals("Fare Enquiry", text(form, R.id.header));
        search(form, BCT, BRC, THIRD_AC);
        ListView list = loaded(next(Trainresult.class), R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View rajdhani = row(list, 0), shatabdi = row(list, 1);
        assertEquals("MUMBAI RAJDHANI - 12951", text(rajdhani, R.id.trainname));
        assertEquals("1111111", days(rajdhani));
        assertEquals("1A 1655 2A 975 3A 710", fares(rajdhani)); // base + per km x 392 km, rounded to 5
        assertEquals("SHATABDI EXP - 12009", text(shatabdi, R.id.trainname));
        // The last digit is 0, so Shatabdi does not run on Sunday;
        // aPickedDateListsOnlyTheTrainsRunningThatWeekday relies on this.
        assertEquals("1111110", days(shatabdi));
        assertEquals("CC 895", fares(shatabdi));

        rajdhani.findViewById(R.id.Live_Status).performClick();
        Spinner stops = (Spinner) next(LiveStatusResult.class).findViewById(R.id.s1);
        // Only the adapter is awaited here before its count of four stops is read.
        await(() -> stops.getAdapter() != null);
        assertEquals(4, stops.getAdapter().getCount());
        rajdhani.findViewById(R.id.route).performClick();
        RouteResult route = next(RouteResult.class);
        assertEquals(4, loaded(route, R.id.list).getAdapter().getCount());
        assertEquals("MUMBAI RAJDHANI - 12951", text(route, R.id.trainname));

        rajdhani.findViewById(R.id.seat_availablity).performClick();
        AlertDialog query = dialogTitled("Seat Availability");
        ((Spinner) query.findViewById(R.id.spinnerclass)).setSelection(1); // SECOND AC
        ((Spinner) query.findViewById(R.id.quota)).setSelection(1); // Tatkal
        // Index 1 of the class and quota spinners picks 2A and Tatkal, which show below as Class -
        // 2A and a TQ waiting list.
        press(query);
        SeatQueryResult seats = next(SeatQueryResult.class);
        ListView dates = loaded(seats, R.id.list);
        assertEquals("MUMBAI RAJDHANI - 12951", text(seats, R.id.trainname));
        // The first page holds ten dates, starting today.
        assertEquals(dates(LocalDate.now(), 10), dates(dates));
        assertEquals("Class - 2A", text(row(dates, 0), R.id.class1));
        assertTrue(waitlisted("TQ", row(dates, 0)));

        // Fare of a class the train offers, picked from its classes, as the row showed it.
        click(seats, "Fare");
        AlertDialog fareQuery = dialogTitled("Fare Enquiry");
        Spinner classes = (Spinner) fareQuery.findViewById(R.id.spinnerclass);
        // Three classes, the ones this train lists fares for; the selection starts on the first,
        // 1A.
        assertEquals(3, classes.getAdapter().getCount());
        TextView fare = (TextView) fareQuery.findViewById(R.id.fare);
        // The fare text is filled later, so the test waits for it before comparing it with the
        // fare the list row showed.
        await(() -> fare.getText().toString().startsWith("Fare: Rs."));
        assertEquals("Fare: Rs. " + text(rajdhani, R.id.fare_1A), fare.getText().toString());
        classes.setSelection(1);
        // Changing the class fetches the fare again, so the test waits for the 2A text rather than
        // reading it at once.
        await(() -> fare.getText().toString().equals("Fare: Rs. " + text(rajdhani, R.id.fare_2A)));
    }

    @Test
    public void searchTrainsListsTrainsWhoseSeatQueryKeepsTheFormsClass() throws Exception {
        FindTrain form = start(FindTrain.class);
        search(form, BCT, BRC, THIRD_AC);
        assertTrue(FindTrain.fb_findt_show);
        ListView list = loaded(next(FindTrainresult.class), R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View rajdhani = row(list, 0), shatabdi = row(list, 1);
        assertEquals("MUMBAI RAJDHANI - 12951", text(rajdhani, R.id.trainname));
        assertEquals("1111111", days(rajdhani));
        assertEquals("1A 1655 2A 975 3A 710", fares(rajdhani));
        assertEquals("1111110", days(shatabdi));
        assertEquals("CC 895", fares(shatabdi));

        rajdhani.findViewById(R.id.seat_availablity).performClick();
        AlertDialog query = dialogTitled("Seat Availability");
        // The dialog hides the class picker here, so the query keeps the form's class, 3A, which
        // the result's first row shows.
        assertEquals(View.GONE, query.findViewById(R.id.spinnerclass).getVisibility());
        press(query);
        ListView dates = loaded(next(SeatQueryResult.class), R.id.list);
        assertEquals(dates(LocalDate.now(), 10), dates(dates));
        assertEquals("Class - 3A", text(row(dates, 0), R.id.class1));
        assertTrue(waitlisted("GN", row(dates, 0)));
    }

    @Test
    public void seatAvailabilityPagesDatesAndOffersRouteFareAndBooking() throws Exception {
        SeatAvailablity form = start(SeatAvailablity.class);
        search(form, BCT, BRC, THIRD_AC);
        // Seat Availability uses the same FindTrainresult list screen as Search Trains.
        ListView list = loaded(next(FindTrainresult.class), R.id.list);
        View rajdhani = row(list, 0);
        rajdhani.findViewById(R.id.seat_availablity).performClick();
        press(dialogTitled("Seat Availability"));
        SeatQueryResult seats = next(SeatQueryResult.class);
        ListView dates = loaded(seats, R.id.list);
        LocalDate today = LocalDate.now();
        assertEquals(dates(today, 10), dates(dates));

        // The first Next loads the eight dates from today + 10 on, and not today + 8, which was on
        // the first page.
        List<String> page = page(seats, "Next");
        assertTrue(page.containsAll(dates(today.plusDays(10), 8)));
        assertFalse(page.contains(today.plusDays(8).format(SHOWN)));
        for (int press = 0; press < 2; press++) { // the same route on every press
            // Route is pressed twice on the same seats screen, and each press must start a route
            // screen with the full four-stop route.
            click(seats, "Route");
            RouteResult route = next(RouteResult.class);
            assertEquals(4, loaded(route, R.id.list).getAdapter().getCount());
            assertEquals("MUMBAI RAJDHANI - 12951", text(route, R.id.trainname));
        }
        // A second Next reaches today + 19, and then Prev gives back the page that the first Next
        // loaded.
        assertTrue(page(seats, "Next").contains(today.plusDays(19).format(SHOWN)));
        assertEquals(page, page(seats, "Prev"));

        click(seats, "Fare");
        AlertDialog fareQuery = dialogTitled("Fare Enquiry");
        // In this flow the fare dialog offers only the searched class, and its fare matches the
        // row's 3A cell.
        assertEquals(1, ((Spinner) fareQuery.findViewById(R.id.spinnerclass)).getAdapter().getCount());
        TextView fare = (TextView) fareQuery.findViewById(R.id.fare);
        await(() -> fare.getText().toString().startsWith("Fare: Rs."));
        assertEquals("Fare: Rs. " + text(rajdhani, R.id.fare_3a), fare.getText().toString());

        click(seats, "Book");
        Loginpage login = next(Loginpage.class);
        // Book opens the login screen, whose WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf", shadowOf(web).getLastLoadedUrl());
    }

    // ---- rules ----

    @Test
    public void formsRefuseStationsOffTheListAndAMissingClass() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(FindTrain.class, SeatAvailablity.class)) {
            // Each form is checked on a new activity: an off-list source, an off-list destination,
            // then class position 0, and each refusal leaves only a toast.
            Activity form = start(screen);
            search(form, "MUMBAI", BRC, THIRD_AC);
            assertEquals("Please select a source from the list", ShadowToast.getTextOfLatestToast());
            search(form, BCT, "VADODARA", THIRD_AC);
            assertEquals("Please select a destination from the list", ShadowToast.getTextOfLatestToast());
            search(form, BCT, BRC, 0);
            assertEquals("Please select a Class", ShadowToast.getTextOfLatestToast());
            // No activity was queued after any of the three refused submissions.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void aStationTheServicesDoNotKnowShowsTheServerErrorDialog() throws Exception {
        // The forms offer listed stations only; a caller may still hand over another one.
        LocalDate today = LocalDate.now();
        // The date is stored as separate day, month and year strings, set to today.
        prefs().edit().putString("day", "" + today.getDayOfMonth()).putString("month", "" + today.getMonthValue())
                .putString("year", "" + today.getYear()).commit();
        // GOA - MAO is not offered by the forms, so the extras go straight to the result screen.
        Trainresult result = start(Trainresult.class, new Intent(app(), Trainresult.class)
                .putExtra("src", "GOA - MAO").putExtra("dst", BRC).putExtra("day", "ZZ").putExtra("month", "ZZ"));
        // A null adapter means no list was built, and the error dialog is shown instead.
        assertNull(loaded(result, R.id.list).getAdapter());
        assertEquals("Server Error", shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();

        // The seat query asks the backup service too, then gives up.
        prefs().edit().putString("traincode", "12951").putString("srccode", "MAO").putString("dstcode", "BRC")
                .putString("classopt", "3A").putString("quata", "GN").commit();
        // With no Intent extras, this screen is given its train, stations, class and quota through
        // the preferences just written.
        SeatQueryResult seats = start(SeatQueryResult.class);
        assertNull(loaded(seats, R.id.list).getAdapter());
        assertEquals("Server Error", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void aPickedDateListsOnlyTheTrainsRunningThatWeekday() throws Exception {
        // TemporalAdjusters.next gives the coming Sunday, never today; the day before it is the
        // Saturday.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        assertEquals(Arrays.asList("MUMBAI RAJDHANI - 12951"), trainsOn(sunday)); // SHATABDI EXP runs Mon-Sat
        assertEquals(Arrays.asList("MUMBAI RAJDHANI - 12951", "SHATABDI EXP - 12009"), trainsOn(sunday.minusDays(1)));
    }

    @Test
    public void withNoDateTheSeatQueryAsksForTheNextDayTheTrainRuns() throws Exception {
        // GARIB RATH leaves NEW DELHI on Tue, Thu and Sun, and VADODARA a day later: on any day one
        // of the two does not run, and the search has to find its next run.
        String[][] routes = {{NDLS, "0101001"}, {BRC, "1010100"}};
        for (String[] route : routes) {
            search(start(TrainFare.class), route[0], BCT, THIRD_AC);
            View garibRath = row(loaded(next(Trainresult.class), R.id.list), 0);
            assertEquals(route[1], days(garibRath));
            LocalDate runs = LocalDate.now();
            // Walks forward from today to the first day whose digit is 1; with 0101001 a Wednesday
            // (index 2) moves to Thursday. Each pattern has a 1, so the loop ends within seven
            // days.
            while (route[1].charAt(runs.getDayOfWeek().getValue() - 1) == '0') {
                runs = runs.plusDays(1);
            }
            garibRath.findViewById(R.id.seat_availablity).performClick();
            press(dialogTitled("Seat Availability"));
            SeatQueryResult seats = next(SeatQueryResult.class);
            ListView dates = loaded(seats, R.id.list);
            // The seat screen shows the date of that run in dd-MM-yyyy form, not today's date.
            assertEquals(runs.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(seats, R.id.traindate));
            assertTrue(waitlisted("GN", row(dates, 0))); // not "TRAIN NOT RUNNING"
        }
    }

    @Test
    public void bothListsShowEachFareUnderItsClassEachCodeBesideItsTimeAndEachTrainsDetails() throws Exception {
        // Each pair is a form and the list screen its search opens, and the same checks run on
        // both.
        Class<?>[][] screens = {{TrainFare.class, Trainresult.class}, {FindTrain.class, FindTrainresult.class}};
        for (Class<?>[] screen : screens) {
            search(start(screen[0].asSubclass(Activity.class)), NDLS, BCT, THIRD_AC);
            ListView list = loaded(next(screen[1].asSubclass(Activity.class)), R.id.list);
            assertEquals("GARIB RATH - 12910", text(row(list, 0), R.id.trainname));
            // Fares come in the order 1A 2A 3A 3E CC …: 150 + 1.1 x 1386 km, then 150 + 1.9 x 1386 km.
            assertEquals("3E 1675 CC 2785", fares(row(list, 0)));
            assertEquals("NDLS 15:35 BCT 08:05", times(row(list, 0))); // leaves New Delhi, reaches Mumbai

            // A train with no reserved class has no fares but shows its speed, distance and time;
            // its row view, used again for a train with fares, shows them and its details.
            search(start(screen[0].asSubclass(Activity.class)), "HOWRAH JN - HWH", "PATNA JN - PNBE", THIRD_AC);
            list = loaded(next(screen[1].asSubclass(Activity.class)), R.id.list);
            // Row 1 has no reserved class, so its fare block is hidden and its speed, distance and
            // time block is shown instead.
            View janSadharan = row(list, 1);
            assertEquals("JAN SADHARAN EXP - 13235", text(janSadharan, R.id.trainname));
            assertEquals(View.VISIBLE, janSadharan.findViewById(R.id.dts_ll).getVisibility());
            assertEquals("532 Km", text(janSadharan, R.id.distance));
            // Passing janSadharan as the convertView makes the adapter reuse it for row 0; the
            // checks below see its fare block visible again and filled like a fresh row 0.
            View reused = list.getAdapter().getView(0, janSadharan, list);
            assertEquals("HOWRAH RAJDHANI - 12301", text(reused, R.id.trainname));
            assertEquals(View.VISIBLE, reused.findViewById(R.id.fare_ll).getVisibility());
            assertEquals(fares(row(list, 0)), fares(reused));
            assertTrue(fares(reused).startsWith("1A "));
        }
    }

    @Test
    public void prevStopsAtTheFirstPageAndNextThenPrevReturnsToIt() throws Exception {
        LocalDate today = LocalDate.now();
        // Writing the preferences SeatQueryResult is given lets the test start on the first page
        // without a form.
        prefs().edit().putString("traincode", "12951").putString("trainname", "MUMBAI RAJDHANI")
                .putString("srccode", "BCT").putString("dstcode", "NDLS").putString("day", "" + today.getDayOfMonth())
                .putString("month", "" + today.getMonthValue()).putString("year", "" + today.getYear())
                .putString("classopt", "3A").putString("quata", "GN").commit();
        SeatQueryResult seats = start(SeatQueryResult.class);
        List<String> first = dates(loaded(seats, R.id.list));
        assertEquals(dates(today, 10), first);
        // A plain click is used here: Prev on the first page shows this toast and keeps the
        // adapter, while page would wait for a new one.
        click(seats, "Prev");
        assertEquals("Minimum Availability", ShadowToast.getTextOfLatestToast());
        assertFalse(page(seats, "Next").equals(first));
        // Next and then Prev must bring back exactly the first ten dates.
        assertEquals(first, page(seats, "Prev"));
    }

    // ---- helpers ----

    /** Fills a search form (FindTrain, TrainFare or SeatAvailablity) and submits it. */
    static void search(Activity form, String src, String dst, int classPosition) {
        // Both fields must match a list entry exactly; any other text is refused with a toast.
        type(form, R.id.src, src);
        type(form, R.id.dst, dst);
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(classPosition);
        click(form, "Submit");
    }

    /** The trains Fare Enquiry lists for Mumbai Central to Vadodara on a date picked in its form. */
    static List<String> trainsOn(LocalDate date) throws Exception {
        TrainFare form = start(TrainFare.class);
        form.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Pressing OK stores the date in the form before the search is submitted.
        press(picker);
        search(form, BCT, BRC, THIRD_AC);
        ListView list = loaded(next(Trainresult.class), R.id.list);
        List<String> trains = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects the name of each listed train, in list order.
            trains.add(text(row(list, i), R.id.trainname));
        }
        return trains;
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handling before the caller checks what it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Next or Prev of the seat query and returns the dates of the page it loads. */
    static List<String> page(SeatQueryResult seats, String button) throws Exception {
        ListView list = (ListView) seats.findViewById(R.id.list);
        Object shown = list.getAdapter();
        click(seats, button);
        // The adapter is compared by identity, so the wait ends only when the button has put a
        // different adapter object on the list.
        await(() -> list.getAdapter() != shown);
        return dates(list);
    }

    static List<String> dates(ListView list) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // One date per row, read from its date cell.
            dates.add(text(row(list, i), R.id.date));
        }
        return dates;
    }

    static List<String> dates(LocalDate from, int count) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // With count 10 the dates run from from to from + 9.
            dates.add(from.plusDays(i).format(SHOWN));
        }
        return dates;
    }

    /** Whether a seat row shows the quota's waiting list, as every train has on its first days. */
    static boolean waitlisted(String quota, View row) {
        // The whole text must match, for example GNWL12/WL5 for quota GN; the quota is put into
        // the pattern as it stands.
        return text(row, R.id.status1).matches(quota + "WL\\d+/WL\\d+");
    }

    /** The running days a row shows green, Monday first, as 1/0. */
    static String days(View row) {
        StringBuilder days = new StringBuilder();
        for (int id : new int[] {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun}) {
            // A green background counts as 1; any other drawable counts as 0.
            days.append(shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.ovel_green ? 1 : 0);
        }
        return days.toString();
    }

    /** The line of a row that holds the departure time, as it reads left to right. */
    static String times(View row) {
        // The departure view's parent is the line, and every child must be a TextView or the cast
        // fails; for GARIB RATH it reads NDLS 15:35 BCT 08:05.
        ViewGroup line = (ViewGroup) row.findViewById(R.id.dep).getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) {
            shown.append(' ').append(((TextView) line.getChildAt(i)).getText());
        }
        return shown.toString().trim();
    }

    /** The fares a row shows, each after the class it is shown under. */
    static String fares(View row) {
        // The three arrays run in parallel: class name, its block and its fare cell.
        String[] names = {"1A", "2A", "3A", "3E", "CC", "FC", "SL", "2S"};
        int[] blocks = {R.id.fare_1A_ll, R.id.fare_2A_ll, R.id.fare_3A_ll, R.id.fare_3e_ll, R.id.fare_cc_ll,
                R.id.fare_fc_ll, R.id.fare_sl_ll, R.id.fare_2s_ll};
        int[] fares = {R.id.fare_1A, R.id.fare_2A, R.id.fare_3a, R.id.fare_3e, R.id.fare_cc, R.id.fare_fc,
                R.id.fare_sl, R.id.fare_2s};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Only visible blocks are read, so a hidden class adds nothing and a train with no
            // fares gives an empty string.
            if (row.findViewById(blocks[i]).getVisibility() == View.VISIBLE) {
                shown.append(' ').append(names[i]).append(' ').append(text(row, fares[i]));
            }
        }
        return shown.toString().trim();
    }
}
