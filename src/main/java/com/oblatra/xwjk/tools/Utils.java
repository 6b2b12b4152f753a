/*
 * Stateless helpers used across screens: toasts and logging, list paging, image loading, keyboard
 * and screen metrics, package and device queries, a verification-code countdown, request parameter
 * joining and MD5 signing, H5 link filling, and date, number and text formatting. The only shared
 * mutable state is TIMERS, which keys each running countdown to its button so that a restart
 * cancels the earlier one. Signing and GET parameters both go through joinSorted, so a signature
 * covers exactly the key order and null handling of the query text.
 */
package com.oblatra.xwjk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblatra.xwjk.view.XListView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 公共静态方法
 */
public final class Utils {

    private static final String TAG = "xwjk";

    /**
     * 列表一页的条数下限：一页返回少于这个数就是最后一页，关闭加载更多
     * （列表每页 10 或 20 条）
     */
    public static final int PAGE_SIZE = 10;

    /** 验证码倒计时秒数 */
    private static final int COUNT_SECONDS = 60;

    /** 每个按钮当前的倒计时，再次开始时先取消旧的 */
    private static final Map<TextView, CountDownTimer> TIMERS = new WeakHashMap<>();

    /**
     * Matches one character in the range U+4E00 to U+9FA5; isContainChinese needs only one match
     * anywhere in the string.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * Private so that no instance is made; every member is static.
     */
    private Utils() {
    }

    // ***************************** 提示、日志 *****************************

    /**
     * 显示短时间的 Toast，可在子线程调用
     */
    public static void showToast(final Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // A Toast needs a looper thread, so calls from other threads are posted to the main
        // looper. The application context keeps the toast from holding on to an activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void loge(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * null 和 "" 都算空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    // ***************************** 列表 *****************************

    /**
     * 列表请求结束：停止下拉刷新和加载更多。
     *
     * @param isSuccess 请求是否成功；成功时按本页条数决定是否还能加载更多，失败时保持原样以便重试
     * @param count     本页返回的条数（不是列表总数）
     * @param xListView 列表，可为 null
     */
    public static void onLoad(boolean isSuccess, int count, XListView xListView) {
        if (xListView == null) {
            return;
        }
        // Both indicators are stopped on every result, success or failure, so neither the header
        // nor the footer keeps spinning.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // With PAGE_SIZE 10, a page of 7 turns load-more off and a page of 10 leaves it on. A full
        // last page therefore needs one more request that returns 0 before load-more is turned
        // off.
        if (isSuccess) {
            // 一页不满，说明没有更多了
            xListView.setPullLoadEnable(count >= PAGE_SIZE);
        }
    }

    // ***************************** 图片 *****************************

    /**
     * 用 Glide 加载网络图片，加载中、失败和地址为空时显示 resId
     */
    public static void showImage(Context context, String url, int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (context == null) {
            // With no context passed, the view's own context is used for Glide and for the
            // finishing check.
            context = imageView.getContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 页面已销毁时 Glide 会抛异常
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // One resource is used as the placeholder while loading, the error image on failure, and
        // the fallback when the model is null.
        RequestOptions options = new RequestOptions()
                .placeholder(resId)
                .error(resId)
                .fallback(resId);
        // A null or zero-length url is passed to Glide as null, so the fallback image is shown and
        // no request is made.
        Glide.with(context)
                .load(isEmpty(url) ? null : url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Bitmap 转 PNG 字节（微信分享缩略图）
     *
     * @param needRecycle 转完后回收 bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            // A null bitmap yields an empty array instead of null, so callers can pass the result
            // on without a check.
            return new byte[0];
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap is recycled only after compress has finished writing. The caller must not
            // use it afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    // ***************************** 屏幕、键盘 *****************************

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Read from the resources' current display metrics, so width and height swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 隐藏软键盘
     */
    public static void dismissInputPad(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token identifies the window, so any view attached to that window
            // works. Flag 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软键盘，输入框获得焦点
     */
    public static void showInputPad(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view is made focusable and focused first, because showSoftInput needs a focused
        // target to open the keyboard.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ***************************** 应用、设备 *****************************

    /**
     * 当前应用的版本名，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            // Any failure, including a null versionName, is logged where thrown and mapped to an
            // empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * 微信是否可用于登录/绑定（以安装了微信为准）
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        // Only installation is checked, with no version or capability test.
        return isWeixinAvilible(context);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the return means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 跳转拨打电话界面（不直接拨出）
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed. A null phone gives a bare tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task to start into, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The catch covers a device with no dialer and shows a toast. A null context also lands
        // here, and showToast then does nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "无法拨打电话");
        }
    }

    /**
     * 本机 wlan0 的 MAC 地址；系统不给时为 "02:00:00:00:00:00"
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read; all others are skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A missing or empty hardware address ends the search and falls through to the
                    // fallback value.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is printed as two upper-case hex digits joined by colons.
                    // Formatting a negative byte with %02X prints its unsigned value, so byte -1
                    // becomes FF.
                    sb.append(String.format(Locale.US, "%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when wlan0 is absent, has no address, or the enumeration throws.
        return "02:00:00:00:00:00";
    }

    // ***************************** 验证码、密码、手机号 *****************************

    /**
     * 获取验证码按钮 60 秒倒计时：期间不可点，显示剩余秒数，结束后恢复可点并显示“重新获取”
     *
     * @param type 调用处的标记（reset/login/three），倒计时对各处相同
     */
    public static void timerCount(Context context, TextView button, String type) {
        if (button == null) {
            return;
        }
        final Context ctx = context;
        final TextView btn = button;
        // Any earlier timer for the same button is cancelled first, so two timers never write its
        // text at once. The WeakHashMap lets a discarded button be collected together with its
        // entry.
        CountDownTimer old = TIMERS.remove(btn);
        if (old != null) {
            old.cancel();
        }
        btn.setEnabled(false);
        btn.setText(COUNT_SECONDS + "s");
        // The total is 60 s with ticks every 1000 ms, and the long literal keeps the product in
        // long arithmetic.
        CountDownTimer timer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When the activity is finishing, the timer stops itself and drops its entry. The
                // button is left disabled because the screen is going away.
                if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                    cancel();
                    TIMERS.remove(btn);
                    return;
                }
                // The remaining time is rounded up so the label counts down from 60s to 1s: 59,400
                // ms left gives (59,400 + 999) / 1000 = 60.
                btn.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                TIMERS.remove(btn);
                btn.setEnabled(true);
                btn.setText("重新获取");
            }
        };
        // The timer is stored before start, so a call that arrives before its first tick still
        // finds and cancels it.
        TIMERS.put(btn, timer);
        timer.start();
    }

    public static void timerCount(Context context, TextView button) {
        // Passes an empty type, which has no effect because the countdown never reads type.
        timerCount(context, button, "");
    }

    /**
     * 密码不是 6-15 位时为 true
     */
    public static boolean isPwdWrong(String pwd) {
        // Both bounds are inclusive: 6 and 15 characters pass, 5 and 16 fail, and null counts as
        // wrong.
        return pwd == null || pwd.length() < 6 || pwd.length() > 15;
    }

    /**
     * 手机号中间四位换成 *，如 138****5678
     */
    public static String getStarPhoneStr(String phone) {
        if (isEmpty(phone)) {
            return "";
        }
        // Strings shorter than 11 characters are returned unmasked.
        if (phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7: 13812345678 becomes 138 +
        // **** + 5678. Any extra tail on a longer string is kept.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    // ***************************** 请求参数、签名 *****************************

    /**
     * 请求签名：参数按 key 排序拼成 k=v&k=v 后取 MD5（32 位小写）
     */
    public static String getSign2(Map<String, ?> params) {
        // Hashes the same sorted text that getParams returns; a null map signs an empty string.
        return md5(joinSorted(params));
    }

    /**
     * JSONObject 请求的签名，规则同 getSign2
     */
    public static String getSign3(JSONObject params) {
        // The TreeMap sorts the keys, and values stay as JSON objects. JSONObject.NULL is turned
        // into an empty value later, and nested objects or arrays are appended through their
        // toString.
        Map<String, Object> map = new TreeMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, params.opt(key));
            }
        }
        return md5(joinSorted(map));
    }

    /**
     * 拼成 GET 参数 k=v&k=v（按 key 排序，不做编码，null 值为空）
     */
    public static String getParams(Map<String, ?> params) {
        return joinSorted(params);
    }

    private static String joinSorted(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Copying into a TreeMap sorts keys in natural String order, which is case-sensitive, so Z
        // comes before a. A null key throws NullPointerException.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=');
            // Both null and JSONObject.NULL give an empty value, so {b=null, a=1} joins to a=1&b=.
            if (value != null && value != JSONObject.NULL) {
                // Values are appended raw with no URL encoding, so a value containing & or =
                // changes how the string splits.
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The UTF-8 bytes are hashed, so non-ASCII values sign the same on every device.
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0–255, so %02x always writes two lower-case
                // digits, and 16 digest bytes give 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty signature on failure, after printing the stack trace.
            return "";
        }
    }

    // ***************************** 链接 *****************************

    /**
     * H5 链接填入用户信息：
     * 链接里有占位符时替换 #USERID#（用户 id）、#TOKEN#（token）、#SOURCE#（app）；
     * 没有占位符时在后面拼上 from=app&SOURCE=APP&token=..&uid=..&zfg_id=..
     */
    public static String getJumpUrl(String url, MyPreferences preferences) {
        if (isEmpty(url) || preferences == null) {
            // A null or empty url, or missing preferences, returns the url exactly as passed.
            return url;
        }
        String userId = nonNull(preferences.getUserId());
        String token = nonNull(preferences.getToken());
        // Any one of these five placeholders switches to replace mode. Only these exact spellings
        // are replaced.
        if (url.contains("#USERID#") || url.contains("#userid#")
                || url.contains("#TOKEN#") || url.contains("#token#") || url.contains("#SOURCE#")) {
            // Each replace swaps every occurrence; nonNull turns a missing id or token into empty
            // text.
            return url.replace("#USERID#", userId)
                    .replace("#userid#", userId)
                    .replace("#TOKEN#", token)
                    .replace("#token#", token)
                    .replace("#SOURCE#", "app");
        }
        StringBuilder sb = new StringBuilder(url);
        // Chooses ? or & depending on whether a query is already present, so page?a=1 becomes
        // page?a=1&from=app&SOURCE=APP&token=T&uid=U&zfg_id=U.
        sb.append(url.contains("?") ? "&" : "?");
        // The user id is sent twice, as uid and zfg_id, and neither it nor the token is encoded.
        sb.append("from=app&SOURCE=APP&token=").append(token)
                .append("&uid=").append(userId)
                .append("&zfg_id=").append(userId);
        return sb.toString();
    }

    /**
     * 取链接中参数 name 的值（# 后的 H5 路由参数也算），没有时为 ""
     */
    public static String getValueByName(String url, String name) {
        if (isEmpty(url) || isEmpty(name)) {
            return "";
        }
        // The last ? is used, so in a hash route such as page#/detail?id=5 the route's parameters
        // are read.
        int index = url.lastIndexOf('?');
        if (index < 0) {
            return "";
        }
        String query = url.substring(index + 1);
        // Splitting on both & and # lets a fragment end the value before it: ?id=5#top gives the
        // pairs id=5 and top.
        for (String pair : query.split("[&#]")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no = or with an empty name. The first match wins, and its
            // value is returned undecoded.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // ***************************** 时间、日期 *****************************

    /**
     * 毫秒时间按 pattern 格式化，如 initTime(t, "yyyy-MM-dd")
     */
    public static String initTime(long millis, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 日期 yyyy-MM-dd 不晚于今天（今天已经到了或过了这一天）时为 true；
     * 用于检查生日，格式不对也为 false
     */
    public static boolean isNotAfterToday(String date) {
        if (isEmpty(date)) {
            return false;
        }
        try {
            Date day = parse(date);
            // The parsed date is midnight at the start of that day, so today counts as not after
            // now.
            return !day.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * yyyy-MM-dd 转 Date
     */
    public static Date parse(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("date is null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Strict parsing rejects impossible values, such as day 30 of month 02, instead of rolling
        // them into the next month.
        format.setLenient(false);
        // parse reads from the start of the text and ignores anything after a valid date.
        return format.parse(date.trim());
    }

    /**
     * 按生日算周岁，生日在今天之后时为 0
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A birthday later than now yields 0 instead of a negative age.
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is taken off when this year's month and day have not yet come: born on day 20
        // of month 6, checked on day 10 of month 6 with a year difference of 30, gives 29.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转 Date，格式不对时为 null
     */
    public static Date strToDateLong(String str) {
        if (isEmpty(str)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The ParsePosition form returns null on bad input instead of throwing. Leniency is left
        // at its default here.
        return format.parse(str.trim(), new ParsePosition(0));
    }

    /**
     * 发布时间显示成：刚刚、N分钟前、N小时前、N天前，超过 30 天显示 yyyy-MM-dd
     */
    public static String timeUtile(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives a negative diff, which is under a minute and shows as just now.
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            // Integer division floors the result: 119 minutes is over one hour and shows as 1
            // hour.
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            // 29 full days is the largest day count shown; 30 days or more shows the date.
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 聊天消息时间：今天显示 HH:mm，今年显示 MM-dd HH:mm，其余 yyyy-MM-dd HH:mm；
     * sendTime 可以是 yyyy-MM-dd HH:mm:ss，也可以是毫秒或秒的时间戳
     */
    public static String getTimeStr(String sendTime) {
        if (isEmpty(sendTime)) {
            return "";
        }
        Date date;
        String s = sendTime.trim();
        // An all-digit string is read as a timestamp. Up to 10 digits is taken as seconds and
        // multiplied by 1000; longer is taken as milliseconds.
        if (s.matches("\\d+")) {
            long t = Long.parseLong(s);
            date = new Date(s.length() <= 10 ? t * 1000 : t);
        } else {
            date = strToDateLong(s);
            if (date == null) {
                // Text that cannot be parsed is shown as given.
                return s;
            }
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String pattern;
        // The year is checked first, because the same DAY_OF_YEAR also occurs in other years.
        if (now.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    // ***************************** 数字、文字 *****************************

    /**
     * 保留一位小数（四舍五入），如 65.35 -> 65.4
     */
    public static String getNum(double value) {
        // String.valueOf gives the shortest decimal text for the double, so 65.35 is rounded as
        // written and not as its binary expansion. NaN or an infinity throws
        // NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保留两位小数（四舍五入）的文字，如体脂秤的体重 65.456 -> 65.46
     */
    public static String getRate(double value) {
        // Works like getNum with two places; toPlainString keeps very small or large values out of
        // exponent notation.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        return !isEmpty(str) && CHINESE.matcher(str).find();
    }

    /**
     * value（如 "160"、"160cm"、"160.5"）在 array（如 "160cm"）里的下标，按去掉 unit 后的数字比较，
     * 取最接近的一项；无法比较时为 0
     */
    public static int getIndex(String[] array, String value, String unit) {
        if (array == null || array.length == 0 || isEmpty(value)) {
            return 0;
        }
        String u = unit == null ? "" : unit;
        // The unit is removed wherever it occurs and the text is trimmed, so 160cm with unit cm
        // becomes 160.
        String target = value.replace(u, "").trim();
        for (int i = 0; i < array.length; i++) {
            // An exact text match wins first; 160 and 160.0 do not match here and go on to the
            // numeric step.
            if (array[i] != null && array[i].replace(u, "").trim().equals(target)) {
                return i;
            }
        }
        try {
            // A target that is not a number ends in the outer catch and returns 0.
            double v = Double.parseDouble(target);
            int best = 0;
            double bestDiff = Double.MAX_VALUE;
            for (int i = 0; i < array.length; i++) {
                try {
                    // Null or non-numeric entries throw and are skipped. Only a strictly smaller
                    // difference replaces best, so on a tie the earlier index wins: 160.5 against
                    // 160cm and 161cm picks 160cm.
                    double diff = Math.abs(Double.parseDouble(array[i].replace(u, "").trim()) - v);
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        best = i;
                    }
                } catch (Exception ignored) {
                }
            }
            // If no entry parses, best keeps its starting value of 0.
            return best;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
