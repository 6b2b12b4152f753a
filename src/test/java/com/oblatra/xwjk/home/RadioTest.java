/*
 * Sets the login token and user id in the app's preferences directly instead of using
 * AppRun.logIn, then opens MainAc2 on its home tab. It plays and pauses the first episode through
 * the shared MediaPlayerManager singleton, opens the radio list and then the first episode's
 * detail screen. Finally it checks that the server stored one listen for that episode and raised
 * its listenTotal by one.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.find.RadioDetailActivity;
import com.oblatra.xwjk.find.RadioListActivity;
import com.oblatra.xwjk.tools.MediaPlayerManager;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.Store;
import server.StubServer;

/** An episode played and paused from the home tab, the radio list, an episode opened, its listen count rising. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Test
    public void anEpisodeFromTheRadioListCountsTheListen() {
        StubServer server = AppRun.server();
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
        MainAc2 main = AppRun.open(MainAc2.class);
        // Stays null if no visible HomeFragment2 is found, and the test then fails on the next
        // findViewById.
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment2 && f.isVisible())
                home = f.getView();
        // The play icon of an episode plays it inline, and a second tap pauses it.
        RecyclerView dian = home.findViewById(R.id.dianRecycler);
        // Waits for the first view holder as well as the items, because
        // findViewHolderForAdapterPosition returns null until that row is laid out.
        assertTrue(AppRun.until(() -> dian.getAdapter().getItemCount() > 0 && dian.findViewHolderForAdapterPosition(0) != null, 5000));
        View pay = dian.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPay);
        // The play icon's tag holds the audio source. ShadowMediaPlayer needs media info
        // registered for that source, here a 3000 ms duration with no preparation delay, before
        // the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) pay.getTag()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Releases whatever the singleton held before, so the first click starts playback of this
        // source.
        MediaPlayerManager.INSTANCE.releasePlayer();
        pay.performClick();
        assertEquals(pay.getTag(), MediaPlayerManager.INSTANCE.getSourse());
        assertEquals(MediaPlayerManager.Status.PLAY, MediaPlayerManager.INSTANCE.getPlayStatus());
        pay.performClick();
        assertEquals(MediaPlayerManager.Status.PAUSE, MediaPlayerManager.INSTANCE.getPlayStatus());
        home.findViewById(R.id.dianLookAll).performClick();
        RadioListActivity list = (RadioListActivity) AppRun.next(3000);
        RecyclerView recy = list.findViewById(R.id.recy);
        assertTrue(AppRun.until(() -> recy.getAdapter() != null && recy.getAdapter().getItemCount() == 4, 5000));
        // Measuring and laying out at 1080x1920 makes the list create its view holders, which the
        // click on position 0 below needs.
        recy.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recy.layout(0, 0, 1080, 1920);
        // listenTotal is recorded per radio id before the detail opens, since opening it raises
        // the count.
        java.util.Map<String, Integer> seeded = new java.util.HashMap<>();
        for (com.google.gson.JsonObject r : server.store().rows("radios"))
            seeded.put(Store.text(r, "id"), r.get("listenTotal").getAsInt());
        recy.findViewHolderForAdapterPosition(0).itemView.performClick();
        RadioDetailActivity detail = (RadioDetailActivity) AppRun.next(3000);
        String id = null;
        // The detail screen's title is matched against the store's radios to find which id was
        // opened. id stays null if no title matches.
        for (com.google.gson.JsonObject r : server.store().rows("radios"))
            if (((android.widget.TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals(Store.text(r, "title"))) {
                id = Store.text(r, "id");
            }
        String rid = id;
        // Exactly one listen row is expected, for that radio, and its total must be one above the
        // recorded value.
        assertTrue(AppRun.until(() -> server.store().rows("radioListens").size() == 1, 5000));
        assertEquals(rid, Store.text(server.store().rows("radioListens").get(0), "rid"));
        assertEquals(seeded.get(rid) + 1, server.store().find("radios", "id", rid).get("listenTotal").getAsInt());
    }
}
