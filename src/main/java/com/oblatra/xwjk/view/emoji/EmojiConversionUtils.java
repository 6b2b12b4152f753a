package com.oblatra.xwjk.view.emoji;

import android.content.Context;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Turns message text from the server into what a TextView shows. Emojis are shown as the Unicode
 * characters themselves (there are no emoji images in the app):
 * <ul>
 * <li>getExpressionString: text typed in the app (the emoji panel inserts Unicode, which passes
 * through unchanged); the "&lt;br /&gt;" tags the callers put for line breaks become new lines.</li>
 * <li>getExpressionString2: chat text holding WeChat-style face codes such as "/::)" or
 * "/:rose"; each known code becomes its Unicode emoji, unknown text is kept.</li>
 * </ul>
 * Used from Java as {@code EmojiConversionUtils.INSTANCE}.
 */
public final class EmojiConversionUtils {

    public static final EmojiConversionUtils INSTANCE = new EmojiConversionUtils();

    private static final Pattern BR = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

    /** WeChat face code -> Unicode emoji, in the order the emoji panel shows them. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** The same codes, longest first, so "/::-|" wins over "/::-". */
    private final List<String> codesByLength = new ArrayList<>();

    private EmojiConversionUtils() {
    }

    /** Builds the code table; later calls do nothing (getExpressionString2 calls it itself). */
    public synchronized void init(Context context) {
        if (!codes.isEmpty()) {
            return;
        }
        put("/::)", "\uD83D\uDE42");      // 微笑
        put("/::~", "\uD83D\uDE16");      // 撇嘴
        put("/::B", "\uD83D\uDE0D");      // 色
        put("/::|", "\uD83D\uDE33");      // 发呆
        put("/:8-)", "\uD83D\uDE0E");     // 得意
        put("/::<", "\uD83D\uDE2D");      // 流泪
        put("/::$", "\uD83D\uDE0A");      // 害羞
        put("/::X", "\uD83E\uDD10");      // 闭嘴
        put("/::Z", "\uD83D\uDE34");      // 睡
        put("/::'(", "\uD83D\uDE2D");     // 大哭
        put("/::-|", "\uD83D\uDE05");     // 尴尬
        put("/::@", "\uD83D\uDE21");      // 发怒
        put("/::P", "\uD83D\uDE1B");      // 调皮
        put("/::D", "\uD83D\uDE01");      // 呲牙
        put("/::O", "\uD83D\uDE2E");      // 惊讶
        put("/::(", "\uD83D\uDE41");      // 难过
        put("/:--b", "\uD83D\uDE13");     // 冷汗
        put("/::Q", "\uD83D\uDE2B");      // 抓狂
        put("/::T", "\uD83E\uDD2E");      // 吐
        put("/:,@P", "\uD83E\uDD2D");     // 偷笑
        put("/:,@-D", "\uD83D\uDE0A");    // 愉快
        put("/::d", "\uD83D\uDE44");      // 白眼
        put("/:|-)", "\uD83D\uDE2A");     // 困
        put("/::!", "\uD83D\uDE31");      // 惊恐
        put("/::>", "\uD83D\uDE04");      // 憨笑
        put("/:,@f", "\uD83D\uDCAA");     // 奋斗
        put("/:?", "\u2753");             // 疑问
        put("/:,@x", "\uD83E\uDD2B");     // 嘘
        put("/:,@@", "\uD83D\uDE35");     // 晕
        put("/:bye", "\uD83D\uDC4B");     // 再见
        put("/:handclap", "\uD83D\uDC4F"); // 鼓掌
        put("/:B-)", "\uD83D\uDE0F");     // 坏笑
        put("/::*", "\uD83D\uDE18");      // 亲亲
        put("/:rose", "\uD83C\uDF39");    // 玫瑰
        put("/:fade", "\uD83E\uDD40");    // 凋谢
        put("/:heart", "\u2764\uFE0F");   // 爱心
        put("/:break", "\uD83D\uDC94");   // 心碎
        put("/:cake", "\uD83C\uDF82");    // 蛋糕
        put("/:coffee", "\u2615");        // 咖啡
        put("/:beer", "\uD83C\uDF7A");    // 啤酒
        put("/:sun", "\u2600\uFE0F");     // 太阳
        put("/:moon", "\uD83C\uDF19");    // 月亮
        put("/:gift", "\uD83C\uDF81");    // 礼物
        put("/:hug", "\uD83E\uDD17");     // 拥抱
        put("/:strong", "\uD83D\uDC4D");  // 强
        put("/:weak", "\uD83D\uDC4E");    // 弱
        put("/:share", "\uD83E\uDD1D");   // 握手
        put("/:v", "\u270C\uFE0F");       // 胜利
        put("/:@)", "\uD83D\uDE4F");      // 抱拳
        put("/:ok", "\uD83D\uDC4C");      // OK
        codesByLength.addAll(codes.keySet());
        Collections.sort(codesByLength, (a, b) -> b.length() - a.length());
    }

    private void put(String code, String emoji) {
        codes.put(code, emoji);
    }

    /** The distinct emojis of the table, in table order; the emoji panel offers these. */
    public synchronized List<String> getEmojis() {
        init(null);
        List<String> emojis = new ArrayList<>();
        for (String emoji : codes.values()) {
            if (!emojis.contains(emoji)) {
                emojis.add(emoji);
            }
        }
        return emojis;
    }

    /** Plain or Unicode-emoji text, with "&lt;br /&gt;" line breaks; null gives "". */
    public SpannableString getExpressionString(Context context, String text) {
        if (text == null) {
            return new SpannableString("");
        }
        return new SpannableString(BR.matcher(text).replaceAll("\n"));
    }

    /** Text with WeChat face codes ("/::)", "/:rose", ...) shown as Unicode emojis; null gives "". */
    public SpannableString getExpressionString2(Context context, String text) {
        if (text == null) {
            return new SpannableString("");
        }
        init(context);
        text = BR.matcher(text).replaceAll("\n");
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            String match = null;
            if (text.startsWith("/:", i)) {
                for (String code : codesByLength) {
                    if (text.startsWith(code, i)) {
                        match = code;
                        break;
                    }
                }
            }
            if (match != null) {
                sb.append(codes.get(match));
                i += match.length();
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return new SpannableString(sb.toString());
    }
}
