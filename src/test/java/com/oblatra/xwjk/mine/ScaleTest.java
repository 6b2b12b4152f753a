/*
 * Exercises the scale choice screen and the two scale screens, FatCountActivity and
 * FatCountActivity2, under Robolectric. Each vendor's Bluetooth SDK is driven through its simulate
 * methods: a device comes in range, connect is pressed and a reading or notify is injected. The
 * test then checks the toast, the shown weight and the weighings the server stored. The chosen
 * scale is a MyPreferences string ("one", "two" or "three") set before a screen opens; one test
 * instead picks an SDK through an intent bundle. The seeded data gives member 张健 a latest weight
 * of 73.6 and member c1 two earlier weighings. setUp grants permissions and switches Bluetooth and
 * GPS on. Resetting before and after each test keeps simulated devices and open screens from
 * leaking between tests.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lifesense.android.ble.core.application.BleDeviceManager;
import com.lifesense.android.ble.core.serializer.WeightData;
import com.lifesense.android.ble.core.valueobject.DeviceInfo;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.home.HealthRecordFragment2;
import com.oblatra.xwjk.tools.MyPreferences;
import com.vtrump.vtble.VTDeviceManager;
import com.vtrump.vtble.VTDeviceScale;
import com.vtrump.vtble.VTModelIdentifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.com.drasalor.scalelib.BleManager;
import server.StubServer;

/** Choosing my scale, weighing myself on each scale FatCountActivity drives; members switched. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /**
     * Its store holds the scaleData and scaleMembers records the tests read and add to.
     */
    private StubServer server;
    private MyPreferences prefs;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        // The singleton preferences the screens read, so values set here reach them.
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Bluetooth scans need location permission on older platform levels and BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT on newer ones, so all four are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Location services are switched on as well as the adapter.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Also run here, so a test starts clean even when the state before it came from elsewhere.
        resetScales();
    }

    /** No scale left in range, and no scan or screen of this test still running into the next one. */
    @org.junit.After
    public void resetScales() {
        // Screens are closed first, then each of the four SDKs drops its simulated devices and
        // scans.
        AppRun.closeScreens();
        VTDeviceManager.simulateReset();
        BleDeviceManager.simulateReset();
        BleManager.simulateReset();
        com.yolanda.health.qnblesdk.out.QNBleApi.simulateReset();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The scale screen for the chosen scale, showing the own member's latest weighing. */
    private FatCountActivity scale(String device) {
        // Written before the screen opens, so the screen starts with this scale.
        prefs.setDeviceSelect(device);
        FatCountActivity a = AppRun.open(FatCountActivity.class);
        // Polls up to 5000 ms for both values, since member and latest weighing arrive from the
        // server.
        assertTrue(AppRun.until(() -> "张健".equals(text(a, R.id.tv_fat_count_name)) && "73.6".equals(text(a, R.id.tv_fat_count_weight)), 5000));
        return a;
    }

    /** Connect pressed: the screen waits for a reading. */
    private static void connect(FatCountActivity a) {
        // The tip layout becoming visible is how the screen shows it is waiting for a reading.
        a.findViewById(R.id.btn_fat_count_connect).performClick();
        AppRun.idle(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_fat_count_tip).getVisibility());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null. It is
     * used on dialogs, whose list has no id the test relies on.
     */
    private static android.widget.ListView list(View v) {
        if (v instanceof android.widget.ListView)
            return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = list(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /**
     * Every stored weighing of one member, matched on its cid as a string.
     */
    private List<JsonObject> weighings(String cid) {
        return server.store().where("scaleData", w -> cid.equals(w.get("cid").getAsString()));
    }

    @Test
    public void chooseMyScaleFromTheHealthRecord() {
        // Clears any chosen scale so the test starts with none.
        prefs.setDeviceSelect("");
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_health_record).performClick();
        AppRun.idle(300);
        View tab = null;
        // The fragment is found by type; if it is absent, tab stays null and the click below
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HealthRecordFragment2)
                tab = f.getView();
        tab.findViewById(R.id.tvCheng).performClick();
        SelectDeviceActivity select = (SelectDeviceActivity) AppRun.next(3000);
        // Submitting with nothing chosen only shows the toast and keeps the chooser open.
        select.findViewById(R.id.btn_select_device_submit).performClick();
        assertTrue(AppRun.toast("请选择体脂秤", 1000));
        // Choosing the third entry stores "three", opens FatCountActivity and finishes the
        // chooser.
        select.findViewById(R.id.layout_select_device_three).performClick();
        select.findViewById(R.id.btn_select_device_submit).performClick();
        assertEquals("three", prefs.getDeviceSelect());
        assertTrue(AppRun.next(3000) instanceof FatCountActivity);
        assertTrue(select.isFinishing());
    }

    @Test
    public void weighOnTheVTrumpScale() {
        FatCountActivity a = scale("two");
        // Label and value share one view, split by a newline.
        assertEquals("BMI\n25.5", text(a, R.id.tv_fat_count_bmi));
        android.widget.GridView grid = a.findViewById(R.id.mgv_fat_count_data);
        assertEquals(6, grid.getAdapter().getCount()); // fat, skeletal muscle, muscle, water, fat mass, obesity level
        // Item 0 is fat percentage and item 5 the obesity level, in the order listed above.
        assertEquals("29.0%", ((com.oblatra.xwjk.response.FatDataResponse) grid.getAdapter().getItem(0)).value);
        assertEquals("肥胖", ((com.oblatra.xwjk.response.FatDataResponse) grid.getAdapter().getItem(5)).value);
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.ll_chart)).getChildCount()); // the weight history
        a.findViewById(R.id.tv_fat_count_details).performClick();
        android.app.Activity details = AppRun.next(3000);
        assertEquals("体脂详情", details.getIntent().getStringExtra("title"));
        // The details page gets the scale id and the user id as query parameters.
        assertTrue(details.getIntent().getStringExtra("url").contains("scaleId=z2&userid=10001"));
        VTDeviceScale vt = new VTDeviceScale("C8:FD:19:00:00:02", new VTModelIdentifier((byte) 3, (byte) 3, (byte) 14, (byte) 15));
        VTDeviceManager.simulateDeviceInRange(vt);
        connect(a);
        AppRun.idle(200);
        assertEquals("蓝牙已连接", text(a, R.id.tv_fat_count_blue));
        assertTrue(VTDeviceManager.simulateScaleData(vt.getMacAddress(), "{\"code\":200}")); // the scale asks who stands on it
        AppRun.idle(100);
        // A code 0 message carries the weighing itself.
        assertTrue(VTDeviceManager.simulateScaleData(vt.getMacAddress(),
                "{\"code\":0,\"details\":{\"weight\":72.9,\"bmi\":25.2,\"fatPercentage\":28.4,\"fatWeight\":20.7,\"muscleWeight\":49.1}}"));
        assertTrue(AppRun.toast("测量成功", 3000));
        assertTrue(AppRun.until(() -> "72.9".equals(text(a, R.id.tv_fat_count_weight)), 3000));
        assertEquals(View.GONE, a.findViewById(R.id.layout_fat_count_tip).getVisibility());
        // The two earlier weighings plus this one.
        assertEquals(3, weighings("c1").size());
    }

    @Test
    public void weighOnTheLifeSenseScale() {
        FatCountActivity a = scale("three");
        DeviceInfo scale = new DeviceInfo("A4:C1:38:00:00:03", "LS202", -60);
        BleDeviceManager.simulateDeviceInRange(scale); // found and bound by the screen's search
        AppRun.idle(300);
        connect(a);
        // 72.4 is the weight and 520 the impedance the fat figure is worked from.
        assertTrue(BleDeviceManager.simulateMeasureData(new WeightData(scale.getMac(), 72.4, 520)));
        assertTrue(AppRun.toast("测量成功", 3000));
        assertTrue(AppRun.until(() -> "72.4".equals(text(a, R.id.tv_fat_count_weight)), 3000));
        // Index 2 is the new weighing, after the two earlier ones.
        JsonObject w = weighings("c1").get(2);
        double fat = w.get("fatPercentage").getAsDouble(); // worked out from weight and impedance
        // Checked as a range, since the exact figure depends on the formula.
        assertTrue("fat " + fat, fat > 10 && fat < 40);
    }

    /** The M1 scale ("VScale") found and connected; the screen waits for a reading. */
    private FatCountActivity m1(String mac) {
        // The "one" choice drives this scale, found by the name VScale.
        FatCountActivity a = scale("one");
        BleManager.simulateDeviceInRange("VScale", mac);
        AppRun.idle(300);
        // The screen connects on finding the device, before connect is pressed.
        assertEquals("蓝牙已连接", text(a, R.id.tv_fat_count_blue));
        connect(a);
        return a;
    }

    @Test
    public void weighOnTheM1Scale() {
        String mac = "D0:39:72:00:00:01";
        FatCountActivity a = m1(mac);
        assertTrue(BleManager.simulateNotify(mac, new byte[]{0x10, 1, 0, 0, 0x02, (byte) 0xD5})); // 72.5 kg, settling
        AppRun.idle(200);
        // The first write after the settling notify is the screen's answer to the scale.
        byte[] who = BleManager.simulatedWrites(mac).get(0); // the screen tells the scale who stands on it
        assertEquals(0, who[2]); // male
        assertEquals(36, who[3]);
        assertEquals((byte) 170, who[4]);
        // This notify, with impedance, completes the measurement.
        assertTrue(BleManager.simulateNotify(mac, new byte[]{0x10, 1, 1, 0, 0x02, (byte) 0xD5, 0x01, (byte) 0xF4})); // 500 ohm
        assertTrue(AppRun.toast("测量成功", 3000));
        assertTrue(AppRun.until(() -> "72.5".equals(text(a, R.id.tv_fat_count_weight)), 3000));
        // Waits on, so a second save would show up as a fourth weighing.
        AppRun.idle(500);
        assertEquals("the weighing is saved once", 3, weighings("c1").size());
        JsonObject w = weighings("c1").get(2);
        assertTrue(w.get("fatPercentage").getAsDouble() > 10 && w.get("fatPercentage").getAsDouble() < 40);
        assertTrue(w.has("bmr") && w.has("muscleWeight"));
        AppRun.closeScreens(); // leaving the screen lets the scale go
        // Once the screen is gone, the simulated scale has nothing to deliver the notify to, so it
        // returns false.
        assertFalse(BleManager.simulateNotify(mac, new byte[]{0x10, 1, 0, 0, 0x02, (byte) 0xD5}));
    }

    @Test
    public void rules_aReadingForAMemberWithNoHeightFails() {
        // A default member c3 with height "0", which the reading below must refuse.
        server.store().add("scaleMembers", com.google.gson.JsonParser.parseString("{\"id\":\"c3\",\"uid\":\"10001\",\"name\":\"爸爸\",\"sex\":\"1\",\"age\":\"64\",\"height\":\"0\",\"isdelete\":\"0\",\"isdefault\":\"1\"}").getAsJsonObject());
        String mac = "D0:39:72:00:00:01";
        FatCountActivity a = m1(mac);
        a.findViewById(R.id.tv_fat_count_back).performClick(); // leave the tip to pick the member
        a.findViewById(R.id.layout_fat_count_member).performClick();
        // Position 2 is the third member, the one just added; the list's two other members come
        // first.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        assertTrue(AppRun.until(() -> "爸爸".equals(text(a, R.id.tv_fat_count_name)), 3000));
        connect(a);
        BleManager.simulateNotify(mac, new byte[]{0x10, 1, 1, 0, 0x02, (byte) 0xD5, 0x01, (byte) 0xF4});
        // The failed reading shows "测试失败" and saves nothing for c3.
        assertTrue(AppRun.toast("测试失败", 3000));
        assertEquals(0, weighings("c3").size());
    }

    @Test
    public void theSecondScaleScreenWeighsWithItsTip() {
        // The second screen shows its tip as a FatCountTipAc dialog instead of a layout.
        prefs.setDeviceSelect("two");
        FatCountActivity2 a = AppRun.open(FatCountActivity2.class);
        assertTrue(AppRun.until(() -> "73.6".equals(text(a, R.id.tv_fat_count_weight)), 5000));
        VTDeviceScale vt = new VTDeviceScale("C8:FD:19:00:00:02", new VTModelIdentifier((byte) 3, (byte) 3, (byte) 14, (byte) 15));
        VTDeviceManager.simulateDeviceInRange(vt);
        a.findViewById(R.id.btn_fat_count_connect).performClick();
        AppRun.idle(200);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof FatCountTipAc && tip.isShowing());
        assertEquals("上秤测量", ((TextView) tip.findViewById(R.id.tv_view_title)).getText().toString());
        assertTrue(VTDeviceManager.simulateScaleData(vt.getMacAddress(), "{\"code\":0,\"details\":{\"weight\":71.8,\"bmi\":24.8}}"));
        assertTrue(AppRun.toast("测量成功", 3000));
        assertTrue(AppRun.until(() -> "71.8".equals(text(a, R.id.tv_fat_count_weight)), 3000));
        // The tip is dismissed once the reading is shown.
        assertTrue(!tip.isShowing());
    }

    @Test
    public void theSecondScaleScreenSaysAFailedConnectionAndTellsTheMiniScaleWhoStandsOnIt() {
        prefs.setDeviceSelect("one");
        FatCountActivity2 a = AppRun.open(FatCountActivity2.class);
        assertTrue(AppRun.until(() -> "73.6".equals(text(a, R.id.tv_fat_count_weight)), 5000));
        String mac = "D0:39:72:00:00:03";
        BleManager.simulateDeviceInRange("BodyMini1", mac);
        a.findViewById(R.id.btn_fat_count_connect).performClick();
        // The device is gone after connect was pressed, so linking fails and the toast says so.
        BleManager.simulateOutOfRange(mac); // found, then gone before the link is made
        assertTrue(AppRun.toast("设备连接失败请重试", 3000));

        // A second attempt with the device back in range succeeds.
        BleManager.simulateDeviceInRange("BodyMini1", mac);
        a.findViewById(R.id.btn_fat_count_connect).performClick();
        assertTrue(AppRun.until(() -> !BleManager.simulatedWrites(mac).isEmpty(), 3000));
        assertEquals("蓝牙已连接", text(a, R.id.tv_fat_count_blue));
        // Byte 2 of the first write holds the sex, 0 for male.
        assertEquals(0, BleManager.simulatedWrites(mac).get(0)[2]); // male, in the scale's coding
    }

    @Test
    public void theYolandaScaleConnects() {
        prefs.setDeviceSelect("one");
        android.os.Bundle b = new android.os.Bundle();
        // NEW_SDK under SDK_TYPE in the CHENG_BUNDLE extra picks the QN SDK instead of the default
        // for "one".
        b.putString(FatCountActivity2.SDK_TYPE, FatCountActivity2.NEW_SDK);
        FatCountActivity2 a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FatCountActivity2.class).putExtra(FatCountActivity2.CHENG_BUNDLE, b));
        assertTrue(AppRun.until(() -> "73.6".equals(text(a, R.id.tv_fat_count_weight)), 5000));
        a.findViewById(R.id.btn_fat_count_connect).performClick();
        // The device appears only after connect is pressed, while the scan runs.
        com.yolanda.health.qnblesdk.out.QNBleApi.simulateDeviceInRange("F0:FE:6B:00:00:04", "QN-Scale", "0000");
        // A connected screen turns its button into a disconnect button.
        assertTrue(AppRun.until(() -> "断开连接".equals(text(a, R.id.btn_fat_count_connect)), 3000));
    }

    @Test
    public void rules_switchingMembers() {
        FatCountActivity a = scale("two");
        a.findViewById(R.id.layout_fat_count_member).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView members = list(d.getWindow().getDecorView());
        // The user has two members.
        assertEquals(2, members.getAdapter().getCount());
        members.performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> "妈妈".equals(text(a, R.id.tv_fat_count_name)), 3000));
        // A member with no weighing shows 0.0.
        assertTrue(AppRun.until(() -> "0.0".equals(text(a, R.id.tv_fat_count_weight)), 3000)); // never weighed
    }
}
