/*
 * Opens the home screen, clicks each grid cell in turn, and checks which screen or intent each
 * cell starts. It then builds the options menu directly and checks its share action and each
 * numbered item's result: a store page, a dialog, a chooser or the policy page.
 */
package com.obdero.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import videomaker.livetrainstatus.MainActivity;
import videomaker.livetrainstatus.R;

public class HomeGridTest extends JobTest {

    @Test
    public void gridCellsOpenTheScreensAndTheMenuOffersItsActions() throws Exception {
        MainActivity home = start(MainActivity.class);
        // The fragment gives its view, the grid, the id of its tag.
        GridView grid = (GridView) home.findViewById(R.id.grid_fragment);
        // Fourteen cells open screens, and the fifteenth opens a store page.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("Seat Map", text(grid.getAdapter().getView(13, null, grid), R.id.text));
        // This array's order is the grid's order: cell i must start screens[i].
        Class<?>[] screens = {TimeTable_Activity.class, LiveStatus.class, PnrStatus.class, TrainFare.class,
                FindTrain.class, SeatAvailablity.class, RouteSchedule.class, StationStatus.class,
                PlatformEnquiry.class, CoachLocator.class, Traincancelled_pager.class, TrainRescheduled.class,
                TrainDiverted.class, SeatMap.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            // next checks that the started intent targets screens[i], then starts that screen, so
            // the cells are checked in order.
            next(screens[i].asSubclass(Activity.class));
        }
        shadowOf(grid).performItemClick(14);
        assertStarted(Intent.ACTION_VIEW, "play.google.com/store/apps/details");

        // The menu is built here, without an action bar, so the items are looked up by their ids 1
        // to 5.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.menu_item_share_action_provider_action_bar));
        assertTrue(share != null);
        home.onOptionsItemSelected(menu.findItem(1));
        assertStarted(Intent.ACTION_VIEW, "play.google.com/store/apps/developer");
        home.onOptionsItemSelected(menu.findItem(2));
        assertStarted(Intent.ACTION_VIEW, "details?id=videomaker.livetrainstatus");
        home.onOptionsItemSelected(menu.findItem(3));
        assertTrue(dialog().isShowing());
        assertEquals("About Us", shadowOf(dialog()).getTitle().toString());
        home.onOptionsItemSelected(menu.findItem(4));
        // The empty URI part matches any data, so only the chooser action is checked.
        assertStarted(Intent.ACTION_CHOOSER, "");
        home.onOptionsItemSelected(menu.findItem(5));
        assertStarted(Intent.ACTION_VIEW, "policy.html");
    }

    /**
     * Takes the oldest activity start that has not yet been checked, so each call checks the start
     * made just before it.
     */
    static void assertStarted(String action, String uriPart) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertTrue(String.valueOf(intent.getData()).contains(uriPart));
    }
}
