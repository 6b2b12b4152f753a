/*
 * Robolectric tests for the birthday picker dialog, the emoji text converter and the city picker
 * dialog, all run on one activity. The birthday tests show a dialog and then take its views from
 * ShadowDialog.getLatestDialog, so each show must come before the lookup. The city test lays the
 * list out at a fixed size, clicks the row whose text matches, and repeats this for each level.
 */
package com.oblatra.xwjk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.oblatra.xwjk.view.wheeltime.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity,
     * already taken through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the day wheel of the dialog just shown; this holds only because show runs right
     * before getLatestDialog.
     */
    private WheelView dayWheel(String birthday) {
        new SelectBirthdayDialog(activity, birthday).show();
        return ShadowDialog.getLatestDialog().findViewById(R.id.wheel_day);
    }

    @Test
    public void birthdayDayWheelHasTheDaysOfTheMonth() {
        // 2000 is divisible by 400, so it is a leap year and February has 29 days; 2001 is not, so
        // it has 28.
        assertEquals(29, dayWheel("2000-02-10").getViewAdapter().getItemsCount());
        assertEquals(28, dayWheel("2001-02-10").getViewAdapter().getItemsCount());
        assertEquals(30, dayWheel("2001-11-10").getViewAdapter().getItemsCount());
        assertEquals(31, dayWheel("2001-10-10").getViewAdapter().getItemsCount());
        WheelView day = dayWheel("1990-03-05");
        // Items are zero-based and start at day 01, so day 05 sits at index 4, padded to two
        // digits.
        assertEquals(4, day.getCurrentItem());
        assertEquals("05", day.getViewAdapter().getItemText(4).toString());
    }

    @Test
    public void birthdayDoneRefusesAnAgeUnderOneYear() {
        // A one-element array lets the lambda store the result, since lambdas may only capture
        // effectively final locals.
        final String[] got = new String[1];
        SelectBirthdayDialog old = new SelectBirthdayDialog(activity, "1990-03-05");
        old.setOnDateListener(time -> got[0] = time);
        old.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        assertEquals("1990-03-05", got[0]);

        got[0] = null;
        // Today's date gives an age of zero years; Locale.US keeps the formatted digits ASCII,
        // matching yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SelectBirthdayDialog young = new SelectBirthdayDialog(activity, today);
        young.setOnDateListener(time -> got[0] = time);
        young.show();
        // Kept so the test can check afterwards that the refusal also closes the dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.tv_wheel_date_done).performClick();
        assertNull(got[0]);
        assertEquals("成员年龄必须大于等于一岁", ShadowToast.getTextOfLatestToast());
        assertFalse(shown.isShowing());
    }

    @Test
    public void emojiCodesBecomeEmojisAndBreaksBecomeNewLines() {
        // The emoji code must be replaced, the text around it kept, and "<br />" turned into a
        // newline.
        String shown = EmojiConversionUtils.INSTANCE.getExpressionString2(activity, "好/::)<br />再见").toString();
        assertFalse(shown.contains("/::)"));
        assertTrue(shown.startsWith("好"));
        assertTrue(shown.endsWith("\n再见"));
        assertEquals("a\nb", EmojiConversionUtils.INSTANCE.getExpressionString(activity, "a<br />b").toString());
        // A null input gives empty text rather than an exception.
        assertEquals("", EmojiConversionUtils.INSTANCE.getExpressionString2(activity, null).toString());
    }

    @Test
    public void cityDialogListsEachLevelAndReportsThePath() {
        final String[] picked = new String[1];
        SelectCityDialog dialog = new SelectCityDialog(activity);
        dialog.setListener(city -> picked[0] = city);
        dialog.toggleDialog();
        RecyclerView recy = (RecyclerView) dialog.getView(R.id.recy);
        tap(recy, "广东省");
        tap(recy, "深圳市");
        // Picking a province and then a city opens the next level without reporting anything; only
        // the district completes the path.
        assertNull(picked[0]);
        tap(recy, "南山区");
        assertEquals("广东省-深圳市-南山区", picked[0]);
    }

    /**
     * Measures the list at a fixed 720 by 5000 size so it lays out its rows, and idles the main
     * looper to run pending posts first. Only rows that are laid out are searched, so a name
     * beyond the first 5000 pixels is reported as not listed.
     */
    private static void tap(RecyclerView recy, String name) {
        recy.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recy.layout(0, 0, 720, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < recy.getChildCount(); i++) {
            View row = recy.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_city)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
