/*
 * Checks that the launcher entry is the splash screen, that the splash moves on to the tile menu,
 * and that each of the fourteen tiles opens its own screen.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import videomaker.livetrainstatus.MainActivity;
import videomaker.livetrainstatus.R;

public class StartTest extends JobTest {

    @Test
    public void launcherOpensTheMenuWhoseTilesOpenEachScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(RailwaySplash.class.getName(), launch.getComponent().getClassName());
        start(RailwaySplash.class, launch);
        // peek leaves the splash's intent queued, so next can take it and start the menu.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SelectionTab menu = next(SelectionTab.class);

        // tiles and screens are matched by index, so an entry added to one must go at the same
        // place in the other.
        int[] tiles = {R.id.timt_table, R.id.live_sta, R.id.pnr_sta, R.id.fare_enq, R.id.search_tra,
                R.id.seat_ava, R.id.station_sta, R.id.route_check, R.id.platform_loc, R.id.coach_loc,
                R.id.train_can, R.id.train_resc, R.id.train_div, R.id.seat_map};
        Class<?>[] screens = {TimeTable_Activity.class, LiveStatus.class, PnrStatus.class, TrainFare.class,
                FindTrain.class, SeatAvailablity.class, StationStatus.class, RouteSchedule.class,
                PlatformEnquiry.class, CoachLocator.class, Traincancelled_pager.class, TrainRescheduled.class,
                TrainDiverted.class, SeatMap.class};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            // next consumes each started intent, so each click is checked only against the screen
            // it started.
            next(screens[i].asSubclass(Activity.class));
        }
        // Both interstitials are asked for and never fill, so the one-time flag stays set.
        await(() -> true);
        assertTrue(MainActivity.fb_main_show);
    }
}
