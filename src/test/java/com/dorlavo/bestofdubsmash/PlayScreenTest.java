/*
 * Builds PlayScreen under Robolectric from an intent carrying a video map, as ListAdapter sends
 * it. It checks the favourite controls against the file Transform reads, the share chooser, the
 * info dialog and the favourites menu. video() gives a minimal map with only id and source.
 * saved() rereads the file at every call, so each assertion sees what was written rather than a
 * copy held in memory.
 */
package com.dorlavo.bestofdubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    private static HashMap<String,String> video(String id) {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("id", id);
        map.put("source", "video/" + id + ".mp4");
        return map;
    }

    private static PlayScreen play(Intent intent) {
        return Robolectric.buildActivity(PlayScreen.class, intent).setup().get();
    }

    private static PlayScreen play(HashMap<String,String> map) {
        // The map goes under the same "hashmap" key that ListAdapter uses.
        return play(new Intent(RuntimeEnvironment.getApplication(), PlayScreen.class).putExtra("hashmap", map));
    }

    private static List<HashMap<String,String>> saved() {
        return new Transform(RuntimeEnvironment.getApplication()).toObject();
    }

    @Test
    public void favouriteByCheckBoxOrFrameIsStoredAndRemoved() {
        PlayScreen screen = play(video("7"));
        // A video that is not in the file opens unchecked.
        assertFalse(screen.favorite.isChecked());
        screen.favorite.performClick();
        // Checking saves one entry, and the stored map has checked set to "true", which Favorite's
        // rows show as is.
        assertEquals(1, saved().size());
        assertEquals("true", saved().get(0).get("checked"));
        screen.favorite.performClick();
        assertTrue(saved().isEmpty());

        // Clicking l_favorite toggles the checkbox too and saves again.
        screen.l_favorite.performClick();
        assertTrue(screen.favorite.isChecked());
        // A copy whose picture link has changed since it was saved is removed by its id.
        HashMap<String,String> refreshed = saved().get(0);
        refreshed.put("picture", "new.jpg");
        // The changed copy still opens checked, so the match goes by id and not by equal maps.
        PlayScreen again = play(refreshed);
        assertTrue(again.favorite.isChecked());
        again.l_favorite.performClick();
        // Unchecking removes the stored entry even though its picture no longer matches.
        assertTrue(saved().isEmpty());
    }

    @Test
    public void shareOffersTheVideoLink() {
        PlayScreen screen = play(video("7"));
        screen.share.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(screen.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with ?v= and the video id, 7 here.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?v=7"));
    }

    @Test
    public void infoMenuShowsDialogClosedByItsButton() {
        PlayScreen screen = play(video("7"));
        // clickMenuItem returns true when the activity handles the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.info));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Information", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is finished on the main looper, so the looper is idled before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favoritesMenuListsSavedVideosThatPlayAndLeaveWhenUnfavourited() {
        // 7 is saved directly and 8 through PlayScreen's checkbox, so the file holds two entries
        // in that order; 9 is never saved.
        new Transform(RuntimeEnvironment.getApplication(), video("7")).toJSON();
        play(video("8")).favorite.performClick();
        PlayScreen screen = play(video("9"));
        // The favourites item starts Favorite; the test takes the intent from the shadow and
        // builds the activity itself.
        shadowOf(screen).clickMenuItem(R.id.favorite);
        Intent favorites = shadowOf(screen).getNextStartedActivity();
        ActivityController<Favorite> controller = Robolectric.buildActivity(Favorite.class, favorites).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        assertEquals(2, list.getCount());

        // Row 1 is video 8, the second entry saved, and tapping it starts PlayScreen with the
        // stored map.
        list.getAdapter().getView(1, null, list).performClick();
        PlayScreen eight = play(shadowOf(controller.get()).getNextStartedActivity());
        // It opens checked, because 8 is in the file.
        assertTrue(eight.favorite.isChecked());
        eight.favorite.performClick();
        // Favorite rereads the file in onResume, so after a pause and resume only 7 is left.
        controller.pause().resume();
        assertEquals(1, list.getCount());
        assertEquals("7", ((HashMap<?,?>) list.getAdapter().getItem(0)).get("id"));
    }
}
