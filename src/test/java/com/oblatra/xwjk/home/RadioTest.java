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
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.StubServer;

/** Job 25: the radio list from the home tab, an episode opened, its listen count rising. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Test
    public void anEpisodeFromTheRadioListCountsTheListen() {
        StubServer server = AppRun.server();
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
        MainAc2 main = AppRun.open(MainAc2.class);
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment2 && f.isVisible())
                home = f.getView();
        home.findViewById(R.id.dianLookAll).performClick();
        RadioListActivity list = (RadioListActivity) AppRun.next(3000);
        RecyclerView recy = list.findViewById(R.id.recy);
        assertTrue(AppRun.until(() -> recy.getAdapter() != null && recy.getAdapter().getItemCount() == 4, 5000));
        recy.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recy.layout(0, 0, 1080, 1920);
        java.util.Map<String, Integer> seeded = new java.util.HashMap<>();
        for (com.google.gson.JsonObject r : server.store().rows("radios"))
            seeded.put(Store.text(r, "id"), r.get("listenTotal").getAsInt());
        recy.findViewHolderForAdapterPosition(0).itemView.performClick();
        RadioDetailActivity detail = (RadioDetailActivity) AppRun.next(3000);
        String id = null;
        for (com.google.gson.JsonObject r : server.store().rows("radios"))
            if (((android.widget.TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals(Store.text(r, "title"))) {
                id = Store.text(r, "id");
            }
        String rid = id;
        assertTrue(AppRun.until(() -> server.store().rows("radioListens").size() == 1, 5000));
        assertEquals(rid, Store.text(server.store().rows("radioListens").get(0), "rid"));
        assertEquals(seeded.get(rid) + 1, server.store().find("radios", "id", rid).get("listenTotal").getAsInt());
    }
}
