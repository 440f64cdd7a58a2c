/*
 * Drives the train-schedule screens end to end under Robolectric. Each test starts a form, types
 * an exact train-list entry and submits, then picks up the started activity with next and reads
 * its views. The static helpers at the bottom turn views into comparable strings (cells,
 * runningDays) or wait for lists that fill later (filled, stops) before a test reads them. stop
 * builds a time-table row through the adapter itself, and the time-table and route tests share
 * assertLiveStatusOf to follow their Live Status link. The error test puts its input straight into
 * shared preferences or the starting Intent instead of going through a form.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdero.db.DataAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import videomaker.livetrainstatus.R;

/** Jobs 2, 3, 9, 10, 11 and the schedule search of job 17, with the rules they rest on. */
public class ScheduleJobsTest extends JobTest {

    /**
     * Parses and formats the live-status start dates; the fixed English locale keeps three-letter
     * month names the same whatever the machine's default locale.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    @Test
    public void timeTableShowsTheListedTrainsDaysAndStopsAndLinksToLiveStatus() throws Exception {
        TimeTable_Activity form = start(TimeTable_Activity.class);
        // The database list, by name, each entry "NAME - NUMBER" from a cursor already on its first row.
        AutoCompleteTextView field = (AutoCompleteTextView) form.findViewById(R.id.trainname);
        // Seven trains are listed, and entry 0 is the text typed below, so the typed text equals
        // an adapter item exactly, as the forms require.
        assertEquals(7, field.getAdapter().getCount());
        assertEquals("GARIB RATH - 12910", field.getAdapter().getItem(0));
        type(form, R.id.trainname, "GARIB RATH - 12910");
        click(form, "Submit");

        TimeTable table = next(TimeTable.class);
        RecyclerView stops = stops(table);
        assertEquals("GARIB RATH - 12910", text(table, R.id.trainname));
        assertEquals("TUE THU SUN", runningDays(table));
        // Four stops: index 1 is Kota, and index 3 is the last stop, whose departure cell reads
        // Destination.
        assertEquals(4, stops.getAdapter().getItemCount());
        View kota = stop(stops, 1);
        // Cells are joined by single spaces, so a multi-word name such as KOTA JN reads like two
        // cells; the order is station, arrival, departure, distance, platform, day.
        assertEquals("KOTA JN 20:20 20:30 465 2 1", cells(kota, R.id.station, R.id.arr, R.id.dep, R.id.dist,
                R.id.platform, R.id.day));
        assertEquals("MUMBAI CENTRAL 08:05 Destination 2", cells(stop(stops, 3), R.id.station, R.id.arr, R.id.dep,
                R.id.day));

        // Follows the link and checks that the live-status station picker runs from this table's
        // first stop to its last.
        assertLiveStatusOf(table, "NEW DELHI", "MUMBAI CENTRAL");
    }

    @Test
    public void liveStatusFillsTheCardForThePickedStationAndStartDate() throws Exception {
        LiveStatus form = start(LiveStatus.class);
        type(form, R.id.livestatus, "MUMBAI RAJDHANI - 12951");
        click(form, "Submit");

        LiveStatusResult live = next(LiveStatusResult.class);
        // Both spinners are filled later, so filled waits for a non-empty adapter before their
        // counts are read.
        Spinner stations = filled((Spinner) live.findViewById(R.id.s1));
        Spinner dates = filled((Spinner) live.findViewById(R.id.s2));
        // A daily train: the runs of the last three start dates, each with its four stops by name.
        assertEquals(3, dates.getCount());
        assertEquals(4, stations.getCount());
        assertEquals("NEW DELHI", stations.getItemAtPosition(3));
        // Station index 3 is the last stop, and date index 1 is the middle one of the three start
        // dates.
        pick(stations, 3);
        pick(dates, 1);
        click(live, "Submit");

        assertEquals(View.VISIBLE, live.findViewById(R.id.carddetail).getVisibility());
        // Yesterday's run reaches New Delhi today and, at 07:00, has last passed Kota.
        LocalDate start = LocalDate.parse((String) dates.getItemAtPosition(1), DAY);
        // The journey date shown is the day the run reaches the picked station: for this stop, the
        // start date plus one day.
        assertEquals(start.plusDays(1).format(DAY), text(live, R.id.Journey_Date));
        assertEquals("MUMBAI RAJDHANI - 12951", text(live, R.id.trainNumber));
        assertEquals("NEW DELHI 08:32 DST DST 3", cells(live.getWindow().getDecorView(), R.id.Journey_Station,
                R.id.Scheduled_Arrival, R.id.Scheduled_Departure, R.id.Expected_Departure, R.id.Exp_Platform_No));
        // The first figure depends on the current time, so only the shape of the text is checked.
        assertTrue(text(live, R.id.delay).matches("\\d+ mins / 0 mins"));
        assertEquals("KOTA JN", text(live, R.id.Last_Location));
    }

    @Test
    public void routeShowsTheStopsAndRunningDaysAndLinksToLiveStatus() throws Exception {
        RouteSchedule form = start(RouteSchedule.class);
        type(form, R.id.trainname, "SEWAGRAM EXP - 12139");
        click(form, "Submit");

        RouteResult route = next(RouteResult.class);
        ListView stops = loaded(route, R.id.list);
        assertEquals("SEWAGRAM EXP - 12139", text(route, R.id.trainname));
        assertEquals("MON THU SAT", runningDays(route));
        assertEquals(2, stops.getCount());
        // Row 0 is the source: its arrival cell reads Source and its distance is 0, while the days
        // column starts at 1.
        assertEquals("MUMBAI CENTRAL Source 21:15 0 5 1", cells(row(stops, 0), R.id.station, R.id.arr, R.id.dep,
                R.id.dist, R.id.platform, R.id.days));
        assertEquals("NAGPUR 12:05 Destination 837 2 2", cells(row(stops, 1), R.id.station, R.id.arr, R.id.dep,
                R.id.dist, R.id.platform, R.id.days));

        assertLiveStatusOf(route, "MUMBAI CENTRAL", "NAGPUR");
    }

    @Test
    public void platformLocatorListsTheStationsThenShowsThePlatformAtTheChosenOne() throws Exception {
        PlatformEnquiry form = start(PlatformEnquiry.class);
        type(form, R.id.pe_train_no, "KARNATAKA EXP - 12627");
        click(form, "Submit");

        // Submit keeps the user on this form and fills the station spinner in place, so there is
        // no next screen to wait for.
        Spinner stations = filled((Spinner) form.findViewById(R.id.pe_train_stations));
        assertEquals(4, stations.getCount());
        pick(stations, 2);
        // Entry 2 is BHOPAL JN, and picking it fills the detail line with the train number,
        // platform and station.
        assertEquals("Train No. 12627 is expected on Platform No. 2 at BHOPAL JN",
                text(form, R.id.platform_details_trainname));
        // trim makes the check ignore any whitespace around the title text.
        assertEquals("KARNATAKA EXP", text(form, R.id.platform_details_title).trim());
        assertEquals("BENGALURU CITY NEW DELHI", cells(form.getWindow().getDecorView(), R.id.platform_details_from,
                R.id.platform_details_to));
        // The placeholder entry asks for a station and hides the answer again.
        pick(stations, 0);
        assertEquals("Please select a Station", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.platform_details).getVisibility());
    }

    @Test
    public void coachLocatorShowsTheEndStationsAndTheCoachOrder() throws Exception {
        CoachLocator form = start(CoachLocator.class);
        type(form, R.id.coach_no, "SHATABDI EXP - 12009");
        click(form, "Submit");

        CoachLocatorDetails details = next(CoachLocatorDetails.class);
        ListView coaches = filled((ListView) details.findViewById(R.id.coach_list_view));
        // The header views are read from the window's decor view: train number, name, first
        // station and last station.
        assertEquals("12009 SHATABDI EXP MUMBAI CENTRAL AHMEDABAD JN", cells(details.getWindow().getDecorView(),
                R.id.text_head1, R.id.coach_title, R.id.coach_from, R.id.coach_to));
        StringBuilder order = new StringBuilder();
        // Collects each row's coach name in adapter order, so the whole composition is compared as
        // one string.
        for (int i = 0; i < coaches.getCount(); i++) {
            order.append(text(row(coaches, i), R.id.coach_list_name)).append(' ');
        }
        assertEquals("ENG EOG C1 C2 C3 C4 C5 C6 C7 C8 EOG", order.toString().trim());
        // Row 2 is C1, and its position cell reads 2.
        assertEquals("2", text(row(coaches, 2), R.id.coach_list_position));
    }

    @Test
    public void scheduleSearchListsTheMatchingTrainsAndARowLoadsThatTrainsSchedule() throws Exception {
        // The search text comes in the trainname extra rather than from a form; with no flag
        // extra, a row opens TimeTable.
        Intent search = new Intent(app(), RouteScheduleResult.class).putExtra("trainname", "RAJDHANI");
        RouteScheduleResult result = start(RouteScheduleResult.class, search);
        ListView trains = loaded(result, R.id.list);
        assertEquals(2, trains.getCount());
        View howrah = row(trains, 1);
        // The trainname cell holds number and name, while from and to each hold a station code and
        // a time.
        assertEquals("12301 HOWRAH RAJDHANI HWH 06:00 NDLS 22:00", cells(howrah, R.id.trainname, R.id.from, R.id.to));
        howrah.performClick();
        TimeTable table = next(TimeTable.class);
        RecyclerView stops = stops(table);
        assertEquals("HOWRAH RAJDHANI - 12301", text(table, R.id.trainname));
        assertEquals("HOWRAH JN", text(stop(stops, 0), R.id.station));

        // With flag false a row opens the route screen instead.
        search.putExtra("flag", false);
        // A second screen is started from the same Intent, which now carries flag false; the first
        // screen, result, is kept for the Up press below.
        row(loaded(start(RouteScheduleResult.class, search), R.id.list), 0).performClick();
        RouteResult route = next(RouteResult.class);
        ListView routeStops = loaded(route, R.id.list);
        assertEquals("MUMBAI RAJDHANI - 12951", text(route, R.id.trainname));
        assertEquals("NEW DELHI", text(row(routeStops, 3), R.id.station));

        shadowOf(result).clickMenuItem(android.R.id.home); // Up returns to the menu
        next(SelectionTab.class);
    }

    @Test
    public void formsRefuseAnEntryThatIsNotInTheTrainList() {
        Class<?>[] forms = {TimeTable_Activity.class, LiveStatus.class, RouteSchedule.class, PlatformEnquiry.class,
                CoachLocator.class};
        // fields[i] is the train field of forms[i], so the two arrays must keep the same length
        // and order.
        int[] fields = {R.id.trainname, R.id.livestatus, R.id.trainname, R.id.pe_train_no, R.id.coach_no};
        // A bare number or an empty field: only an exact list entry opens the next screen.
        for (int i = 0; i < forms.length; i++) {
            Activity form = start(forms[i].asSubclass(Activity.class));
            // Even indexes (time table, route, coach) get the bare number; odd ones (live status,
            // platform) get an empty field.
            type(form, fields[i], i % 2 == 0 ? "12951" : "");
            click(form, "Submit");
            // Toasts add up across the loop, so after form i exactly i + 1 have been shown: each
            // refusal shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Please select a train from the list", ShadowToast.getTextOfLatestToast());
            // No activity was queued, so each refusal happens before any Intent is sent.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void aTrainTheServerDoesNotKnowEndsInEachScreensErrorDialog() throws Exception {
        // Started as their forms start them, for a number the server answers with its error.
        prefs().edit().putString("traincode", "GHOST EXP - 99999").commit();
        // TimeTable and RouteResult are started with no extras, so the preference just written is
        // their only input here.
        start(TimeTable.class);
        // Each dialog is dismissed before the next screen starts, so only one error dialog is open
        // at a time.
        dialogTitled("Server Error").dismiss();
        start(RouteResult.class);
        dialogTitled("Server Error").dismiss();
        start(LiveStatusResult.class, new Intent(app(), LiveStatusResult.class).putExtra("src", "GHOST EXP - 99999"));
        dialogTitled("Server Error").dismiss();
        start(CoachLocatorDetails.class, new Intent(app(), CoachLocatorDetails.class)
                .putExtra("coach_no", "99999").putExtra("coach_name", "GHOST EXP - 99999"));
        // The coach screen gives its error dialog a different title from the other screens.
        dialogTitled("Server Error 3").dismiss();
        start(RouteScheduleResult.class, new Intent(app(), RouteScheduleResult.class).putExtra("trainname", "GHOST"));
        dialogTitled("Server Error").dismiss();
    }

    @Test
    public void stationLookupGivesTheCodeBackWhenTheCodeIsUnknown() {
        // Known codes give their names: see the live status pickers.
        DataAdapter db = new DataAdapter(app()).createDatabase().open();
        // An unknown code comes back unchanged, rather than as null or an empty name.
        assertEquals("XYZ", db.getStationnameByCode("XYZ"));
        db.close();
    }

    /** The Live Status link opens the live status of the same train, its stations from first to last. */
    static void assertLiveStatusOf(Activity schedule, String first, String last) throws Exception {
        View link = schedule.findViewById(R.id.Live_Status);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The picker fills later, so filled waits first; then index 0 and index count - 1 are its
        // two ends.
        Spinner stations = filled((Spinner) next(LiveStatusResult.class).findViewById(R.id.s1));
        assertEquals(first, stations.getItemAtPosition(0));
        assertEquals(last, stations.getItemAtPosition(stations.getCount() - 1));
    }

    /** The day marks shown green (with white text); the others keep their red mark and black text. */
    static String runningDays(Activity schedule) {
        StringBuilder days = new StringBuilder();
        for (int id : new int[] {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun}) {
            TextView day = (TextView) schedule.findViewById(id);
            int mark = shadowOf(day.getBackground()).getCreatedFromResId();
            // Any mark other than green is expected to be red, so a third drawable fails the
            // assertion that follows.
            boolean runs = mark == R.drawable.ovel_green;
            assertEquals(runs ? R.drawable.ovel_green : R.drawable.ovel_red, mark);
            assertEquals(runs ? Color.WHITE : Color.BLACK, day.getCurrentTextColor());
            if (runs) {
                // Only running days are collected, in Monday-to-Sunday id order, so a train marked
                // green on Tue, Thu and Sun gives TUE THU SUN.
                days.append(day.getText()).append(' ');
            }
        }
        return days.toString().trim();
    }

    /**
     * Reads each id's text inside row, in the order given, joined by one space. trim removes only
     * the outer spaces, so an empty cell in the middle leaves a double space.
     */
    static String cells(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(text(row, id)).append(' ');
        }
        return texts.toString().trim();
    }

    /** Picks entry i; the spinner tells its listener from the main looper. */
    static void pick(Spinner spinner, int i) throws Exception {
        spinner.setSelection(i);
        await(() -> true);
    }

    static <T extends AdapterView<?>> T filled(T view) throws Exception {
        // The condition holds only once an adapter is set and has at least one item; a view that
        // stays empty never meets it.
        await(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    static RecyclerView stops(Activity table) throws Exception {
        RecyclerView list = (RecyclerView) table.findViewById(R.id.list);
        // Waits only for the adapter to be attached, not for it to have items, unlike filled.
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Stop i of the time table, made by its adapter as the list would make it. */
    @SuppressWarnings("unchecked")
    static View stop(RecyclerView list, int i) {
        // Unchecked: the adapter is taken as one over the base ViewHolder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // View type 0 is passed, which fits an adapter with a single kind of row. The row is made
        // and bound off-screen, so it does not depend on which rows the list has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }
}
