/*
 * Robolectric tests of the health record tab, its web pages and the meal photo screens, checked
 * against the stub server's store. recordTab opens the main screen, switches to the record tab and
 * returns its fragment's view. Tests then poll that view until the server's figures show. Tests
 * that change the store afterwards switch to the home tab and back, which makes the record tab
 * load again. The today string is used both for the rows written to the store and for the dates
 * expected in URLs and uploads, so both sides agree on the date.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.CustomCameraAc;
import com.oblatra.xwjk.activity.CustomCameraResultAc;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.mine.CantuActivity;
import com.oblatra.xwjk.view.ProcessLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.StubServer;

/** Today's summary, the record pages with the report and the plan, a meal photo, the meal photos. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
    private StubServer server;
    /**
     * Formatted once in the default time zone as yyyy-MM-dd, the form the store rows and page URLs
     * carry.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    private static View recordTab() {
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_health_record).performClick();
        // Gives the tab switch time to add the fragment before the fragment list is searched.
        AppRun.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HealthRecordFragment2)
                return f.getView();
        // Reached when no HealthRecordFragment2 has been added.
        throw new AssertionError("no health record tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView recy, int pos) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // measured and laid out 5000 pixels tall to lay out rows up to position 5.
        recy.measure(0, 0);
        recy.layout(0, 0, 1080, 5000);
        return ((TextView) recy.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void todaysSummary() {
        View v = recordTab();
        assertTrue(AppRun.until(() -> text(v, R.id.tvCurrent).equals("73.6"), 5000));
        assertEquals("75.0", text(v, R.id.tvCreate)); // the first weighing of the plan
        assertEquals("65.0", text(v, R.id.tvGlob));
        // Progress is (start − current) / (start − target): (75 − 73.6) / (75 − 65) = 1.4 / 10 =
        // 0.14, within 0.001.
        assertEquals((75 - 73.6) / (75 - 65), ((ProcessLineView) v.findViewById(R.id.viewProcess)).getProgress(), 0.001);
        assertEquals("还可吃 ", text(v, R.id.tv1));
        RecyclerView rows = v.findViewById(R.id.recordRecycler);
        // Waits for row 5's text, then reads rows 0 and 2 to 4 after it.
        assertTrue(AppRun.until(() -> row(rows, 5).equals("平均 7.5 小时"), 3000));
        assertEquals("连续测量2天", row(rows, 0));
        assertEquals("空腹 5.6mmol/L\n饭后两小时 7.2mmol/L", row(rows, 2));
        assertEquals("收缩压 125mmHg\n舒张压 82mmHg", row(rows, 3));
        assertEquals("还要喝 1200 毫升", row(rows, 4));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvJianYi).getVisibility());

        // Over the day's budget: the tab shows how much too much when it is shown again.
        server.store().add("healthRecords", JsonParser.parseString("{\"uid\":\"10001\",\"kind\":\"meal\",\"date\":\"" + today + "\",\"kcal\":5000}").getAsJsonObject());
        v.getRootView().findViewById(R.id.rb_main_home).performClick();
        v.getRootView().findViewById(R.id.rb_main_health_record).performClick();
        assertTrue(AppRun.until(() -> text(v, R.id.tv1).equals("多吃了 "), 3000));
    }

    @Test
    public void recordPagesReportAndPlanOpenWithTheSession() {
        View v = recordTab();
        // Every record page URL must carry this token and user id pair, built from the stored
        // token.
        String session = "token=" + com.oblatra.xwjk.tools.MyPreferences.getInstance(RuntimeEnvironment.getApplication()).getToken() + "&uid=10001";
        // The breakfast button opens the add-food page with type=1 and today's date.
        v.findViewById(R.id.tvZao).performClick();
        WebAc web = (WebAc) AppRun.next(3000);
        String url = HomeTest.loaded(web, R.id.wv_web);
        assertTrue(url, url.startsWith(server.base() + "/h5/index.html#/pages/tools/recordFood/addFood?"));
        assertTrue(url, url.contains(session + "&type=1&date=" + today));
        // The web screen is closed before the next click.
        web.finish();

        RecyclerView rows = v.findViewById(R.id.recordRecycler);
        // Called only to lay out the list, so the holder at position 2 exists to be clicked.
        row(rows, 2);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        url = HomeTest.loaded(AppRun.next(3000), R.id.wv_web);
        assertTrue(url, url.contains("/pages/tools/recordSugar/recordSugar?") && url.contains(session));

        v.findViewById(R.id.tvPot).performClick();
        url = HomeTest.loaded(AppRun.next(3000), R.id.wv_web);
        assertTrue(url, url.contains("/pages/project/summReport/summReport?") && url.contains(session));
        // The plan entry shows when a plan exists; it opens a page titled "我的方案" with the session
        // in its URL.
        assertTrue(AppRun.until(() -> v.findViewById(R.id.tvJianYi).getVisibility() == View.VISIBLE, 3000));
        v.findViewById(R.id.tvJianYi).performClick();
        Activity plan = AppRun.next(3000);
        assertEquals("我的方案", plan.getIntent().getStringExtra("title"));
        url = HomeTest.loaded(plan, R.id.wv_web);
        assertTrue(url, url.contains("/pages/project/proList/proList?") && url.contains(session));
    }

    /** The camera screen from the tab's photo button; the camera stand-in will hand back a plain frame. */
    private static CustomCameraAc camera(View tab) {
        // Granted through the shadow application so the camera screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The next picture the capture call hands back: a blank 64 × 48 bitmap.
        ImageCapture.setNextPicture(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        tab.findViewById(R.id.tvTake).performClick();
        CustomCameraAc cam = (CustomCameraAc) AppRun.next(3000);
        // Lets the camera screen bind and fill its meal slots before it is used.
        AppRun.idle(500);
        return cam;
    }

    private static boolean marked(Activity a, int pos) {
        RecyclerView recy = a.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder h = recy.findViewHolderForAdapterPosition(pos);
        // A slot counts as marked when its holder is laid out and its status view is visible;
        // false when there is no holder.
        return h != null && h.itemView.findViewById(R.id.status).getVisibility() == View.VISIBLE;
    }

    @Test
    public void photographAMealAndUploadIt() {
        View tab = recordTab();
        CustomCameraAc cam = camera(tab);
        // The first slot carries no mark before anything is uploaded.
        assertTrue(!marked(cam, 0));
        cam.findViewById(R.id.pic_take).performClick();
        CustomCameraResultAc result = (CustomCameraResultAc) AppRun.next(3000);
        result.findViewById(R.id.pic_ok).performClick();
        assertTrue(AppRun.toast("上传餐图成功", 8000));
        assertTrue(result.isFinishing());
        // receiveResult calls the camera screen's onActivityResult with the result screen's intent
        // and code, after which the camera screen is finishing.
        shadowOf(cam).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null); // the answer goes back
        assertTrue(cam.isFinishing());
        JsonObject f = server.store().find("foodImgs", "uid", "10001");
        assertNotNull(f);
        assertEquals("1", f.get("type").getAsString()); // breakfast, the carousel's first slot
        assertEquals(today, f.get("dateTime").getAsString());
        // s1 is the service id the app holds, which HomeTest waits for on the home tab.
        assertEquals("s1", f.get("serveId").getAsString());
        // The uploaded image is stored as a URL under the server's files path.
        assertTrue(f.get("img").getAsString().startsWith(server.base() + "/files/"));

        // Already uploaded: the slot carries its mark the next time, the others do not.
        CustomCameraAc again = camera(tab);
        // Opened again, the camera screen loads today's uploads and marks slot 0.
        assertTrue(AppRun.until(() -> marked(again, 0), 3000));
        assertTrue(!marked(again, 1));
    }

    @Test
    public void mealPhotosShowWithTheirMeal() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CantuActivity.class);
        // The TypeToken gives Gson the generic list type, so the JSON becomes a list of FoodImg
        // entries passed as the "cantu" extra.
        java.lang.reflect.Type t = new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.oblatra.xwjk.response.ChatHistoryResponse.ChatHistory.FoodImg>>() {
        }.getType();
        // One entry: meal type 4 at 18:30 today, with two image URLs.
        java.util.ArrayList<?> list = new com.google.gson.Gson().fromJson("[{\"type\":4,\"time\":\"18:30\",\"dateTime\":\"" + today
                + "\",\"foodImageList\":[\"" + server.base() + "/files/thumb.png\",\"" + server.base() + "/files/icon.png\"]}]", t);
        CantuActivity a = AppRun.open(i.putExtra("cantu", list));
        RecyclerView recy = a.findViewById(R.id.recy);
        // Measured and laid out so the holder at position 0 exists.
        recy.measure(0, 0);
        recy.layout(0, 0, 1080, 2000);
        View item = recy.findViewHolderForAdapterPosition(0).itemView;
        // Type 4 shows as "晚餐" followed by the time, and its two images fill the inner list.
        assertEquals("晚餐18:30", ((TextView) item.findViewById(R.id.tv_can_time)).getText().toString());
        assertEquals(2, ((RecyclerView) item.findViewById(R.id.recy_can_pic)).getAdapter().getItemCount());
    }

    @Test
    public void rules_noTargetWeightAndWeighingsBeforeAndWithoutAPlan() {
        // With the target weight removed, tvGlob shows 0.0.
        server.store().find("users", "uid", "10001").remove("targetWeight");
        // A weighing dated 2000, before the plan began.
        server.store().add("measurements", JsonParser.parseString("{\"uid\":\"10001\",\"weight\":80.0,\"createTime\":\"2000-01-01 07:30:00\"}").getAsJsonObject());
        View v = recordTab();
        // Progress then divides by the start alone: (75 − 73.6) / (75 − 0) = 1.4 / 75 ≈ 0.0187.
        assertTrue(AppRun.until(() -> text(v, R.id.tvGlob).equals("0.0"), 5000));
        assertEquals("75.0", text(v, R.id.tvCreate)); // a weighing before the plan is not its start
        assertEquals((75 - 73.6) / 75, ((ProcessLineView) v.findViewById(R.id.viewProcess)).getProgress(), 0.001);

        server.store().rows("userPlans").clear(); // no plan: the first weighing ever is the start, no plan entry
        v.getRootView().findViewById(R.id.rb_main_home).performClick();
        v.getRootView().findViewById(R.id.rb_main_health_record).performClick();
        // Without a plan the 80.0 weighing from 2000, the earliest, becomes the start, and the
        // plan entry is hidden.
        assertTrue(AppRun.until(() -> text(v, R.id.tvCreate).equals("80.0"), 3000));
        assertTrue(AppRun.until(() -> v.findViewById(R.id.tvJianYi).getVisibility() == View.GONE, 3000));
    }
}
