/*
 * Builds a paged emoji keyboard from EmojiConversionUtils.getEmojis. The constructor cuts the list
 * into pages of 20 emojis, pads the last page with blank cells and ends each page with a delete
 * cell, then wires a ViewPager adapter and the page dots. Taps go through send, which posts a
 * Message to the caller's Handler, or handles it at once when no Handler was given;
 * refreshWidgetUI then edits the EditText. The pages list is built once and never changed, so the
 * adapter's count stays fixed.
 */
package com.oblatra.xwjk.view.emoji;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel of an input bar. It fills the ViewPager with pages of emojis (3 rows of 7, the last
 * cell of each page deletes) and the cursor LinearLayout with one dot per page. A tap sends a
 * Message with the caller's "what" to the caller's Handler; the caller hands it back to
 * refreshWidgetUI, which inserts the emoji at the EditText's cursor (or deletes one character).
 */
public class EmojiWidget {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /** Cells per page: the emojis plus the delete cell. */
    private static final int PAGE_SIZE = COLUMNS * ROWS;
    /**
     * Shown as the delete cell's text; send also recognises that cell by this text and sends a
     * null obj in place of it.
     */
    private static final String DELETE = "\u232B";

    private final Context context;
    private final int what;
    private final Handler handler;
    private final EditText editText;
    private final LinearLayout cursor;
    private final List<List<String>> pages = new ArrayList<>();

    public EmojiWidget(Context context, int what, Handler handler, EditText editText, ViewPager viewPager, LinearLayout cursor) {
        this.context = context;
        this.what = what;
        this.handler = handler;
        this.editText = editText;
        this.cursor = cursor;

        List<String> emojis = EmojiConversionUtils.INSTANCE.getEmojis();
        // One of the 21 cells is delete, so each page holds 20 emojis. For example, 45 emojis give
        // starts 0, 20 and 40, and so three pages; the last has 5 emojis, 15 blanks and delete.
        int perPage = PAGE_SIZE - 1;
        // An empty emoji list gives no pages, so the pager shows nothing and no dots are made.
        for (int start = 0; start < emojis.size(); start += perPage) {
            List<String> page = new ArrayList<>(emojis.subList(start, Math.min(start + perPage, emojis.size())));
            // Blank padding keeps delete in the last cell of every page; onItemClick ignores blank
            // cells.
            while (page.size() < perPage) {
                page.add("");
            }
            page.add(DELETE);
            pages.add(page);
        }

        // A null ViewPager is allowed: the pages are still built and the dots drawn, but nothing
        // shows the pages.
        if (viewPager != null) {
            viewPager.setAdapter(new EmojiPagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }
            });
        }
        initDots();
    }

    /** Handles a Message this widget sent: obj is the emoji to insert, or null to delete. */
    public void refreshWidgetUI(Message msg) {
        // Messages with a different what are ignored, so a caller can pass every message of a
        // shared Handler through here.
        if (msg == null || msg.what != what || editText == null) {
            return;
        }
        if (msg.obj instanceof String) {
            Editable editable = editText.getText();
            // A selection index of -1 is clamped to 0, so the emoji then goes at the start. The
            // min and max below order a backward selection, and a selected range is replaced by
            // the emoji.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editable.replace(Math.min(start, end), Math.max(start, end), (String) msg.obj);
        } else {
            // Same as the keyboard's delete key, so a whole emoji (surrogate pair) goes at once.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    private void send(String emoji) {
        // obj is the emoji, or null for the delete cell; refreshWidgetUI tells the two apart by
        // checking for a String.
        Message msg = Message.obtain(handler, what, DELETE.equals(emoji) ? null : emoji);
        // Without a Handler the edit happens synchronously, inside the grid's click.
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            refreshWidgetUI(msg);
        }
    }

    private void initDots() {
        if (cursor == null) {
            return;
        }
        cursor.removeAllViews();
        // A single page gets no dots; removeAllViews has already cleared any old ones from a
        // reused layout.
        if (pages.size() < 2) {
            return;
        }
        // Square 6dp dots with 3dp margins on each side, so neighbouring dots sit 6dp apart.
        int size = dp(6);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            cursor.addView(dot, lp);
        }
        // Page 0 starts highlighted; onPageSelected moves the highlight after that.
        selectDot(0);
    }

    private void selectDot(int position) {
        if (cursor == null) {
            return;
        }
        for (int i = 0; i < cursor.getChildCount(); i++) {
            cursor.getChildAt(i).setBackgroundColor(i == position ? 0xFF666666 : 0xFFCCCCCC);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the key, so a plain identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final List<String> page = pages.get(position);
            // A fresh GridView is built each time the pager asks for the page, and destroyItem
            // removes it again; no grid is cached here.
            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setVerticalSpacing(dp(8));
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return page.size();
                }

                @Override
                public Object getItem(int i) {
                    return page.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    // Recycled cells are reused when they are TextViews; every property is set
                    // again below, so nothing stale from an earlier cell remains.
                    TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    tv.setPadding(0, dp(4), 0, dp(4));
                    tv.setText(page.get(i));
                    return tv;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // Blank padding cells hold "" and are skipped, so tapping one sends nothing.
                    String emoji = page.get(i);
                    if (!emoji.isEmpty()) {
                        send(emoji);
                    }
                }
            });
            container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
