/*
 * Drives ListFragment inside MainActivity under Robolectric against the local Graph server,
 * holding its background load on a paused executor so a test can check the screen before and after
 * a page arrives. start() must run before adapter(), which finishes pending work and unwraps the
 * ListAdapter. favour() writes a favourite through Transform directly. Ids in the served group run
 * from 1001 upward, so id 1001+k is row k.
 */
package com.dorlavo.bestofdubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import graph.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    // LoadList runs on this executor, so that a test finishes it with finishLoad().
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Built but not yet created; start() runs setup only after the executor override is in place.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private ListView list;

    @BeforeClass
    public static void startGraph() throws Exception {
        // Runs once per class: one server on a free port serves all tests, and its base address is
        // set before any activity is built.
        System.setProperty("graph.url", new GraphServer(0).url + "v2.2/");
    }

    private void finishLoad() {
        // runAll runs the queued load, then idling the main looper delivers what it posted back.
        // Both steps are needed, because the result is applied on the main thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // Must come before setup, so the AsyncTask started during creation waits on the paused
        // executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        controller.setup();
        list = (ListView) controller.get().findViewById(R.id.listView2);
    }

    private ListAdapter adapter() {
        finishLoad();
        // A footer makes ListView wrap its adapter in HeaderViewListAdapter, so the ListAdapter is
        // taken from inside it.
        return (ListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void favour(String id) {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("id", id);
        // Uses Transform's map constructor, so each call appends to what is already saved.
        new Transform(RuntimeEnvironment.getApplication(), map).toJSON();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Reflection reads private fields with no getter, such as the refresh listener and the
        // interstitial.
        return field.get(owner);
    }

    @Test
    public void firstPageShowsAfterProgressDialogWithSavedMarksAndFooter() {
        // Saved before start, so the first load already finds it; id 1002 is row 1.
        favour("1002");
        start();
        // The progress dialog is up while the load waits on the executor, and it is closed once
        // adapter() has finished the load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListAdapter adapter = adapter();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The group holds 30 videos, so the first page is capped at 25.
        assertEquals(25, adapter.getListSize());
        View row = adapter.getView(1, null, list);
        assertEquals("Bo Chen", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("15.37", ((TextView) row.findViewById(R.id.length)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.checked)).isChecked());
        assertFalse(((CheckBox) adapter.getView(0, null, list).findViewById(R.id.checked)).isChecked());
        // The first page carries a next link, because 30 rows is more than 25, and one footer is
        // shown.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void pullToRefreshReloadsFirstPage() throws Exception {
        start();
        ListAdapter first = adapter();
        // Saved after the first load, so only a reload can mark row 0.
        favour("1001");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) controller.get().findViewById(R.id.activity_main_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertTrue(layout.isRefreshing());
        ListAdapter reloaded = adapter();
        // A refresh builds a new adapter instead of updating the old one.
        assertNotSame(first, reloaded);
        assertEquals(25, reloaded.getListSize());
        assertEquals("true", reloaded.getItem(0).get("checked"));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void moreShowsInterstitialAppendsLastPageAndDropsFooter() throws Exception {
        start();
        ListAdapter adapter = adapter();
        ListFragment fragment = (ListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        Object loadedAd = field(fragment, ListFragment.class, "interstitial");
        // Position 25 is the footer in the wrapped adapter, just after the 25 rows, and its button
        // asks for the next page.
        list.getAdapter().getView(25, null, list).findViewById(R.id.button).performClick();
        // The shown interstitial closes at once, and ListFragment loads a new one.
        assertNotSame(loadedAd, field(fragment, ListFragment.class, "interstitial"));
        // The second page goes into the same adapter: 25 + 5 = 30 rows, ending with id 1030.
        assertEquals(adapter, adapter());
        assertEquals(30, adapter.getListSize());
        assertEquals("1030", adapter.getItem(29).get("id"));
        // Selection stays on 24, the last row of the earlier page.
        assertEquals(24, list.getSelectedItemPosition());
        // The last page has no next link, since only 5 rows were left, so the footer is gone.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void tappedRowPlaysItsSource() {
        start();
        ListAdapter adapter = adapter();
        adapter.getView(3, null, list).performClick();
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        // The extra is the tapped row's own map, compared with equals.
        assertEquals(adapter.getItem(3), play.getSerializableExtra("hashmap"));
        VideoView video = (VideoView) Robolectric.buildActivity(PlayScreen.class, play).setup().get().findViewById(R.id.videoView2);
        // PlayScreen plays the source value taken from that map.
        assertEquals(adapter.getItem(3).get("source"), shadowOf(video).getVideoURIString());
    }

    @Test
    public void marksFollowFavouritesOnResume() {
        start();
        ListAdapter adapter = adapter();
        favour("1003");
        // A pause and resume alone makes the existing adapter's marks follow the file: id 1003 is
        // row 2.
        controller.pause().resume();
        assertEquals("true", adapter.getItem(2).get("checked"));
        assertEquals("false", adapter.getItem(0).get("checked"));
        // Saving an empty list clears the file, so the next resume unmarks row 2.
        new Transform(controller.get(), new ArrayList<HashMap<String,String>>()).toJSON();
        controller.pause().resume();
        assertEquals("false", adapter.getItem(2).get("checked"));
    }

    @Test
    public void emptyOrFailedGroupShowsNoRowsAndNoFooter() {
        start();
        // The first group's load is completed here, so only the replacing fragment's load is
        // pending below.
        finishLoad();
        // The stand-in answers 404 for an unknown group, so that load fails before any row.
        for (String group : new String[] {"empty", "unknown"}) {
            controller.get().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ListFragment.newInstance(group)).commitNow();
            list = (ListView) controller.get().findViewById(R.id.listView2);
            finishLoad();
            // "empty" is a group with no videos, so its page has an empty data array. Both groups
            // end with no rows and no footer.
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(0, list.getFooterViewsCount());
        }
    }
}
