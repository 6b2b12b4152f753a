/*
 * Robolectric tests for family members: adding one from the scale screen, editing and
 * soft-deleting in the manage list, picking body data on the rulers of UserInfoDialog, and the add
 * form's checks. Each test logs in through AppRun and checks the stub server's scaleMembers rows
 * after driving the screens. click and dialog press a view and then idle 200 ms so posted work and
 * new dialogs settle before the next step. turn and drag build touch sequences that move the wheel
 * pickers and the horizontal rulers without a fling, and viewToast reads toasts that carry their
 * own view.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.UserInfoBean;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UserInfoDialog;
import com.oblatra.xwjk.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import server.Store;
import server.StubServer;

/** Adding a family member, managing members, body data in the ruler dialog, and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        app = RuntimeEnvironment.getApplication();
        // Granting these permissions lets the head-image picker and camera start without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The idle lets the click's posted work run and any dialog appear before the caller looks.
        AppRun.idle(200);
    }

    /** Presses a view of the latest dialog. */
    private static void dialog(int id) {
        // getLatestDialog is the most recently created dialog, so this must follow directly after
        // the click that opens it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.idle(200);
    }

    private JsonObject member(String name) {
        return server.store().find("scaleMembers", "name", name);
    }

    @Test
    public void theFirstMemberIsAddedFromTheScaleScreen() throws IOException {
        // With no members and a device selected, the scale screen goes straight to the add form.
        server.store().remove("scaleMembers", x -> true);
        MyPreferences.getInstance(app).setDeviceSelect("one");
        Activity scale = AppRun.open(FatCountActivity.class);
        Activity add = AppRun.next(3000);
        assertTrue(add instanceof AddMemberActivity);
        // The form is filled from the user's profile once it loads.
        assertTrue(AppRun.until(() -> text(add, R.id.et_add_member_name).equals("小健"), 3000)); // the profile fills the form
        assertTrue(((RadioButton) add.findViewById(R.id.rb_add_member_nan)).isChecked());
        assertTrue(text(add, R.id.tv_add_member_age).endsWith("岁"));

        click(add, R.id.iv_add_member_head);
        assertNotNull("the gallery opens", shadowOf(app).getNextStartedActivity());
        File f = new File(app.getCacheDir(), "member.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia m = new LocalMedia();
        m.setCutPath(f.getPath());
        // The picker's result is handed in directly; cutPath marks a cropped 30 by 30 PNG as the
        // chosen head image.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(m));
        AppRun.idle(1500);

        click(add, R.id.tv_add_member_height);
        // Pressing done without turning keeps the wheel's starting height, 160.
        dialog(R.id.tv_wheel_height_done);
        assertEquals("160cm", text(add, R.id.tv_add_member_height));
        click(add, R.id.btn_add_member_submit);
        assertTrue(AppRun.toast("添加成功", 5000));
        assertTrue(add.isFinishing());
        JsonObject x = member("小健");
        assertEquals("1", Store.text(x, "sex"));
        assertEquals("160", Store.text(x, "height"));
        assertEquals("1990-01-01", Store.text(x, "birth"));
        assertEquals(text(add, R.id.tv_add_member_age), Store.text(x, "age") + "岁");
        assertEquals("0", Store.text(x, "isdefault")); // the first member is the user's own
        assertTrue(Store.text(x, "img").startsWith(server.base() + "/files/"));

        // Robolectric does not pass results between activities by itself; receiveResult hands the
        // add screen's result code to the scale screen, which then shows the new member.
        shadowOf(scale).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null); // back on the scale screen
        assertTrue(AppRun.until(() -> text(scale, R.id.tv_fat_count_name).equals("小健"), 3000));
    }

    /** The member list's row that shows name, or null. */
    private static View row(Activity manage, String name) {
        // Only the children currently laid out are searched, so a member scrolled off screen also
        // reads as null.
        XListView list = manage.findViewById(R.id.xlv_member_manage_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_adapter_member_manage_name);
            if (tv != null && tv.getText().toString().equals(name))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void membersAreListedEditedAndDeleted() {
        Activity manage = AppRun.open(MemberManageActivity.class);
        assertTrue(AppRun.until(() -> row(manage, "张健") != null && row(manage, "妈妈") != null, 3000));
        // This field shows the member's age, 62.
        assertEquals("62", ((TextView) row(manage, "妈妈").findViewById(R.id.tv_adapter_member_manage_sex_age)).getText().toString());

        row(manage, "妈妈").findViewById(R.id.iv_adapter_member_manage_edit).performClick();
        Activity edit = AppRun.next(3000);
        assertTrue(edit instanceof EditMemberActivity);
        assertEquals("修改成员", text(edit, R.id.tv_view_title));
        assertEquals("62岁", text(edit, R.id.tv_add_member_age));
        assertEquals("158cm", text(edit, R.id.tv_add_member_height));
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_add_member_nv)).isChecked());
        ((EditText) edit.findViewById(R.id.et_add_member_name)).setText("母亲");
        click(edit, R.id.btn_add_member_submit);
        assertTrue(AppRun.toast("修改成功", 5000));
        assertTrue(edit.isFinishing());
        JsonObject c2 = server.store().find("scaleMembers", "id", "c2");
        assertEquals("母亲", Store.text(c2, "name"));
        assertEquals("2", Store.text(c2, "sex"));
        assertEquals("158", Store.text(c2, "height"));
        // As on the scale screen, the edit screen's result is passed back by hand so the list
        // reloads.
        shadowOf(manage).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertTrue(AppRun.until(() -> row(manage, "母亲") != null, 3000));

        row(manage, "母亲").findViewById(R.id.iv_adapter_member_manage_del).performClick();
        dialog(R.id.btn_confirm_confirm);
        assertTrue(AppRun.toast("删除成功", 5000));
        assertTrue(AppRun.until(() -> row(manage, "母亲") == null, 3000));
        // Deleting is soft: the stored row stays, with isdelete set to 1.
        assertEquals("1", Store.text(c2, "isdelete"));

        click(manage, R.id.btn_member_manage_add); // the add button opens the empty form
        Activity add = AppRun.next(3000);
        assertTrue(add instanceof AddMemberActivity);
        assertEquals("", text(add, R.id.et_add_member_name));
    }

    @Test
    public void bodyDataArePickedOnTheRulers() {
        UserInfoBean bean = new UserInfoBean();
        bean.userName = "小健";
        bean.birthday = "1990-01-01";
        bean.sex = "1"; // this dialog's female
        bean.weight = 75f;
        UserInfoBean[] got = new UserInfoBean[1];
        Activity host = AppRun.open(Activity.class); // nothing in the app opens it: any screen may hold it
        // The callback writes into a one-element array because a lambda cannot assign a local
        // variable.
        UserInfoDialog d = new UserInfoDialog(host, bean, b -> got[0] = b);
        d.show();
        AppRun.idle(500);
        TextView height = d.findViewById(R.id.tvHeight);
        assertEquals("150.0cm", height.getText().toString()); // no height yet: the ruler starts at 150
        assertTrue(((RadioButton) d.findViewById(R.id.sexWoMan)).isChecked());
        // A tick is 10 dp, and 20 ticks move the height by 2.0, so one tick is 0.1 cm: 150.0
        // becomes 152.0.
        drag(d.findViewById(R.id.recyclerHeight), 20 * tick(host)); // two whole centimetres to the right
        assertEquals("152.0cm", height.getText().toString());
        // At 0.1 per tick, 50 ticks move the target weight by 5.
        drag(d.findViewById(R.id.recyclerGlob), 50 * tick(host));
        // This dialog returns the male choice as sex "0".
        d.findViewById(R.id.sexMan).performClick();

        ((EditText) d.findViewById(R.id.etName)).setText("");
        d.findViewById(R.id.tvSure).performClick();
        // The refusal shows as a custom-view toast, so it is read through viewToast, and the
        // callback is not called.
        assertTrue(AppRun.until(() -> viewToast().equals("请填写姓名"), 2000)); // refused, still open
        assertNull(got[0]);
        ((EditText) d.findViewById(R.id.etName)).setText("小康");
        d.findViewById(R.id.tvSure).performClick();
        assertFalse(d.isShowing());
        assertEquals("小康", got[0].userName);
        assertEquals("1990-01-01", got[0].birthday);
        assertEquals("0", got[0].sex);
        assertEquals(152f, got[0].height, 0.01);
        assertEquals(75f, got[0].weight, 0.01);
        assertEquals(57f, got[0].targetWeight, 0.01); // 52 by default, five kilograms on
    }

    /** Turns a wheel of the latest dialog by rows (more is later) and lets it settle. */
    private static void turn(int wheel, int rows) {
        View v = ShadowDialog.getLatestDialog().findViewById(wheel);
        // The wheel shows seven rows, so one row is height / 7 pixels; positive rows give a
        // negative dy, an upward drag, which brings later values.
        float dy = -rows * v.getHeight() / 7f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, y + dy, 0));
        // A second move to the same point 850 ms later leaves no velocity, so the release does not
        // fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 20, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, y + dy, 0));
        View screen = v.getRootView(); // the wheel settles as frames are drawn
        // Drawing onto a bitmap-backed canvas runs the wheel's onDraw, which advances its
        // settling; ten frames, 100 ms apart, give it time to stop.
        Canvas c = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            screen.draw(c);
            AppRun.idle(100);
        }
    }

    @Test
    public void rules_theAddFormRefusesWhatItLacksAndTheServerAHeightOver250() {
        Activity manage = AppRun.open(MemberManageActivity.class);
        AppRun.idle(500);
        click(manage, R.id.btn_member_manage_add);
        Activity add = AppRun.next(3000);
        // Counted before any submit, to show at the end that no member was stored.
        int before = server.store().rows("scaleMembers").size();

        click(add, R.id.btn_add_member_submit);
        assertTrue(AppRun.toast("请选择出生日期", 2000)); // the age is looked at first
        click(add, R.id.tv_add_member_age);
        turn(R.id.wheel_year, -10); // ten years before last year
        dialog(R.id.tv_wheel_date_done);
        String age = text(add, R.id.tv_add_member_age);
        // Whether it reads 10 or 11 depends on whether the birthday has passed this year.
        assertTrue(age, age.equals("10岁") || age.equals("11岁"));

        click(add, R.id.btn_add_member_submit); // under 12: asked first; cancelled, nothing is sent
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog(R.id.cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(add, R.id.btn_add_member_submit);
        // Confirming the under-12 question lets the checks go on to the name, then to the height.
        dialog(R.id.sure);
        assertTrue(AppRun.toast("请输入姓名", 2000));
        ((EditText) add.findViewById(R.id.et_add_member_name)).setText("小宝");
        click(add, R.id.btn_add_member_submit);
        dialog(R.id.sure);
        assertTrue(AppRun.toast("请选择身高", 2000));

        click(add, R.id.tv_add_member_height);
        turn(R.id.wheel_height, 100); // the wheel offers up to 300cm, the server takes up to 250cm
        dialog(R.id.tv_wheel_height_done);
        // 160 plus 100 rows is 260, one centimetre per row.
        assertEquals("260cm", text(add, R.id.tv_add_member_height));
        click(add, R.id.btn_add_member_submit);
        dialog(R.id.sure);
        // Only the server refuses this height; the form stays open and no row is added.
        assertTrue(AppRun.toast("请选择50-250cm之间的身高", 5000));
        assertFalse(add.isFinishing());
        assertEquals(before, server.store().rows("scaleMembers").size());
        assertNull(member("小宝"));
    }

    @Test
    public void rules_theOwnMemberIsNotDeletedAndACancelledDeleteKeepsTheRow() {
        Activity manage = AppRun.open(MemberManageActivity.class);
        assertTrue(AppRun.until(() -> row(manage, "张健") != null, 3000));
        row(manage, "张健").findViewById(R.id.iv_adapter_member_manage_del).performClick();
        // The user's own member is refused with a toast before any confirm dialog.
        assertTrue(AppRun.toast("默认成员不可删除", 2000));
        row(manage, "妈妈").findViewById(R.id.iv_adapter_member_manage_del).performClick();
        // Cancelling the confirm dialog sends nothing, so the row stays and isdelete stays "0".
        dialog(R.id.btn_confirm_cancel);
        assertNotNull(row(manage, "妈妈"));
        assertEquals("0", Store.text(member("妈妈"), "isdelete"));
    }

    /** The text of the latest toast that shows its own view (the utility library's toasts). */
    private static String viewToast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns "" when there is no toast or it has no message view, so an until loop keeps
        // polling instead of failing on null.
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Pixels of one tick on a ruler. */
    private static float tick(Activity a) {
        // Converts 10 dp to pixels for the current display density.
        return 10 * a.getResources().getDisplayMetrics().density;
    }

    /** Drags a ruler by dx pixels (left is more), holds it still and lets go, so it does not fling. */
    private static void drag(View v, float dx) {
        // The first move goes one pixel past the touch slop, so the ruler takes the gesture as a
        // drag; dx is then measured from that point.
        float x = 200 - ViewConfiguration.get(v.getContext()).getScaledTouchSlop() - 1; // past the slop
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        // Holding still for 850 ms before the release leaves no velocity to fling with.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - dx, 10, 0));
        AppRun.idle(500);
    }
}
