/*
 * Binds a list of question chat messages to ListView rows, where each row holds both a left bubble
 * for the other party and a right bubble for the user, and the message's type picks which one is
 * visible. Within a bubble, non-empty content wins over imagelist, which wins over voice, so a
 * message shows only the first of these that is set. On position 0, a right-side message also
 * shows a profile block with sex, age, tags and up to five comma-separated pictures. Taps on link
 * text and on single pictures are passed to listeners the host sets through the setters.
 * ViewHolder caches the child views in each row's tag, so every field is set again each time a row
 * is bound.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.QuestionDetailsResponse;
import com.blankj.utilcode.util.RegexUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.List;

/**
 * 问题详情
 */
public class AdapterQuestionDetails extends BaseAdapter {

    /**
     * Used for image loading, emoji conversion and reading colour resources.
     */
    private Context context;
    /**
     * The caller's list is kept by reference; getCount and getItem read it directly, so the caller
     * can change it and then refresh the adapter.
     */
    private List<QuestionDetailsResponse.QuestionChat> list;
    private LayoutInflater inflater;
    /**
     * Receives the raw message text when a bubble whose whole content is a URL is tapped; it can
     * be set through the public field or the setter.
     */
    public UrlClickListener urlClickListener;

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    /**
     * Receives the whole message when a single-picture bubble is tapped; while it is null, picture
     * taps do nothing.
     */
    public CheckImageListener checkImageListener;

    public void setCheckImageListener(CheckImageListener checkImageListener) {
        this.checkImageListener = checkImageListener;
    }

    /**
     * The inflater is taken once from the context and reused for every new row.
     */
    public AdapterQuestionDetails(Context context, List<QuestionDetailsResponse.QuestionChat> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QuestionDetailsResponse.QuestionChat getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View v;
        // With no recycled row, a new one is inflated and every child is looked up once. A
        // recycled row brings its holder back from the tag, so the code below must reset
        // visibility, text and listeners for every position.
        if (view == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_question_details, null);
            viewHolder.layoutLeft = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_left);
            viewHolder.ivHeadLeft = (CircularImage) v.findViewById(R.id.iv_adapter_question_details_left_head);
            viewHolder.tvNameLeft = (TextView) v.findViewById(R.id.tv_adapter_question_details_left_name);
            viewHolder.tvContentLeft = (TextView) v.findViewById(R.id.tv_adapter_question_details_left_content);
            viewHolder.tvTimeLeft = (TextView) v.findViewById(R.id.tv_adapter_question_details_left_time);
            viewHolder.ivPicLeft = (ImageView) v.findViewById(R.id.iv_adapter_question_details_left_pic);
            viewHolder.layoutVoiceLeft = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_left_voice);
            viewHolder.ivVoiceLeft = (ImageView) v.findViewById(R.id.iv_adapter_question_details_left_voice);
            viewHolder.tvVoiceTimeLeft = (TextView) v.findViewById(R.id.tv_adapter_question_details_left_voice_time);
            viewHolder.layoutRight = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_right);
            viewHolder.ivHeadRight = (CircularImage) v.findViewById(R.id.iv_adapter_question_details_right_head);
            viewHolder.tvNameRight = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_name);
            viewHolder.tvContentRight = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_content);
            viewHolder.tvTimeRight = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_time);
            viewHolder.ivPicRight = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_pic);
            viewHolder.layoutVoiceRight = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_right_voice);
            viewHolder.ivVoiceRight = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_voice);
            viewHolder.tvVoiceTimeRight = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_voice_time);
            viewHolder.layoutRightFive = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_right_five);
            viewHolder.ivRightOne = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_one);
            viewHolder.ivRightTwo = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_two);
            viewHolder.ivRightThree = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_three);
            viewHolder.ivRightFour = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_four);
            viewHolder.ivRightFive = (ImageView) v.findViewById(R.id.iv_adapter_question_details_right_five);
            viewHolder.layoutRightInfo = (LinearLayout) v.findViewById(R.id.layout_adapter_question_details_right_info);
            viewHolder.tvRightSex = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_sex);
            viewHolder.tvRightAge = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_age);
            viewHolder.vRightLine = v.findViewById(R.id.v_adapter_question_details_right_line);
            viewHolder.tvRightLabels = (TextView) v.findViewById(R.id.tv_adapter_question_details_right_labels);
            // The holder stored here is what the else branch reads back when the row is reused.
            v.setTag(viewHolder);
        } else {
            v = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        final QuestionDetailsResponse.QuestionChat data = getItem(i);
        // Only the exact string "0" selects the left side; any other type shows the right side.
        // The opposite layout is hidden because both live in the same row.
        if (data.type.equals("0")) {//对方
            viewHolder.layoutLeft.setVisibility(View.VISIBLE);
            viewHolder.layoutRight.setVisibility(View.GONE);
            Utils.showImage(context, data.headimg, R.drawable.default_head, viewHolder.ivHeadLeft);
            viewHolder.tvNameLeft.setText(data.user_name);
            // Text is checked first, so a message with both content and imagelist shows only its
            // text.
            if (!Utils.isEmpty(data.content)) {//文字信息
                viewHolder.ivPicLeft.setVisibility(View.GONE);
                viewHolder.layoutVoiceLeft.setVisibility(View.GONE);
                viewHolder.tvContentLeft.setVisibility(View.VISIBLE);
                // Emoji codes inside the text are turned into a styled string before display.
                viewHolder.tvContentLeft.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
                // isURL tests the whole content, so text that only contains a link elsewhere stays
                // in the plain colour and cannot be tapped.
                if (RegexUtils.isURL(data.content)) {
                    viewHolder.tvContentLeft.setTextColor(context.getResources().getColor(R.color.blue));
                    viewHolder.tvContentLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            urlClickListener.urlclick(data.content);
                        }
                    });
                } else {
                    viewHolder.tvContentLeft.setTextColor(context.getResources().getColor(R.color.six));
                    // a recycled row may still carry the link listener of an earlier message
                    viewHolder.tvContentLeft.setOnClickListener(null);
                    viewHolder.tvContentLeft.setClickable(false);
                }
            } else if (!Utils.isEmpty(data.imagelist)) {//图片信息
                viewHolder.tvContentLeft.setVisibility(View.GONE);
                viewHolder.layoutVoiceLeft.setVisibility(View.GONE);
                viewHolder.ivPicLeft.setVisibility(View.VISIBLE);
                Utils.showImage(context, data.imagelist, R.drawable.no_banner, viewHolder.ivPicLeft);
                viewHolder.ivPicLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(checkImageListener != null){
                            checkImageListener.checkImage(data);
                        }
                    }
                });
            } else if (!Utils.isEmpty(data.voice)) {//语音信息
                viewHolder.tvContentLeft.setVisibility(View.GONE);
                viewHolder.ivPicLeft.setVisibility(View.GONE);
                viewHolder.layoutVoiceLeft.setVisibility(View.VISIBLE);
                // The length is printed with two apostrophes as a seconds mark, e.g. voice_len 12
                // shows as 12''.
                viewHolder.tvVoiceTimeLeft.setText(data.voice_len + "''");
            }
            // The timestamp is set whatever kind of message the row holds.
            viewHolder.tvTimeLeft.setText(data.create_time);
        } else {//自己
            viewHolder.layoutLeft.setVisibility(View.GONE);
            viewHolder.layoutRight.setVisibility(View.VISIBLE);
            // The profile block appears only for the right-side message at position 0. The else
            // branch hides it on all other right rows so a recycled first row does not carry it
            // over.
            if (i == 0) {
                viewHolder.layoutRightInfo.setVisibility(View.VISIBLE);
                viewHolder.tvRightSex.setText("性别：" + data.sex);
                viewHolder.tvRightAge.setText("年龄：" + data.age);
                viewHolder.vRightLine.setVisibility(View.VISIBLE);
                viewHolder.tvRightLabels.setVisibility(View.VISIBLE);
                viewHolder.tvRightLabels.setText("标签：" + data.tagname);
                if (!Utils.isEmpty(data.imagelist)) {
                    viewHolder.layoutRightFive.setVisibility(View.VISIBLE);
                    // imagelist is comma-separated. Only the first five entries are shown and the
                    // rest are ignored. e.g. "a,b,c" fills the first three views and hides the
                    // fourth and fifth.
                    String[] pics = data.imagelist.split(",");
                    // Java's split drops trailing empty strings, so "a,b," yields length 2 and
                    // fills two views.
                    int length = pics.length;
                    // All five are hidden first so a recycled row that showed more pictures does
                    // not keep the extra ones.
                    viewHolder.ivRightOne.setVisibility(View.GONE);
                    viewHolder.ivRightTwo.setVisibility(View.GONE);
                    viewHolder.ivRightThree.setVisibility(View.GONE);
                    viewHolder.ivRightFour.setVisibility(View.GONE);
                    viewHolder.ivRightFive.setVisibility(View.GONE);
                    if (length > 0) {
                        viewHolder.ivRightOne.setVisibility(View.VISIBLE);
                        Utils.showImage(context, pics[0], R.drawable.no_banner, viewHolder.ivRightOne);
                    }
                    if (length > 1) {
                        viewHolder.ivRightTwo.setVisibility(View.VISIBLE);
                        Utils.showImage(context, pics[1], R.drawable.no_banner, viewHolder.ivRightTwo);
                    }
                    if (length > 2) {
                        viewHolder.ivRightThree.setVisibility(View.VISIBLE);
                        Utils.showImage(context, pics[2], R.drawable.no_banner, viewHolder.ivRightThree);
                    }
                    if (length > 3) {
                        viewHolder.ivRightFour.setVisibility(View.VISIBLE);
                        Utils.showImage(context, pics[3], R.drawable.no_banner, viewHolder.ivRightFour);
                    }
                    if (length > 4) {
                        viewHolder.ivRightFive.setVisibility(View.VISIBLE);
                        Utils.showImage(context, pics[4], R.drawable.no_banner, viewHolder.ivRightFive);
                    }
                } else {
                    // No pictures means the whole five-picture strip is hidden, not just its
                    // images.
                    viewHolder.layoutRightFive.setVisibility(View.GONE);
                }
            } else {
                viewHolder.layoutRightInfo.setVisibility(View.GONE);
                viewHolder.vRightLine.setVisibility(View.GONE);
                viewHolder.tvRightLabels.setVisibility(View.GONE);
                viewHolder.layoutRightFive.setVisibility(View.GONE);
            }
            // Avatar and name are set for every right-side row, after the profile block has been
            // decided.
            Utils.showImage(context, data.headimg, R.drawable.default_head, viewHolder.ivHeadRight);
            viewHolder.tvNameRight.setText(data.user_name);
            // Same precedence and link handling as the left bubble: text first, then a single
            // picture, then voice.
            if (!Utils.isEmpty(data.content)) {//文字信息
                viewHolder.ivPicRight.setVisibility(View.GONE);
                viewHolder.layoutVoiceRight.setVisibility(View.GONE);
                viewHolder.tvContentRight.setVisibility(View.VISIBLE);
                viewHolder.tvContentRight.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
                if (RegexUtils.isURL(data.content)) {
                    viewHolder.tvContentRight.setTextColor(context.getResources().getColor(R.color.blue));
                    viewHolder.tvContentRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            urlClickListener.urlclick(data.content);
                        }
                    });
                } else {
                    viewHolder.tvContentRight.setTextColor(context.getResources().getColor(R.color.six));
                    // a recycled row may still carry the link listener of an earlier message
                    viewHolder.tvContentRight.setOnClickListener(null);
                    viewHolder.tvContentRight.setClickable(false);
                }
            } else if (!Utils.isEmpty(data.imagelist)) {//图片信息
                viewHolder.tvContentRight.setVisibility(View.GONE);
                viewHolder.layoutVoiceRight.setVisibility(View.GONE);
                viewHolder.ivPicRight.setVisibility(View.VISIBLE);
                Utils.showImage(context, data.imagelist, R.drawable.no_banner, viewHolder.ivPicRight);
                viewHolder.ivPicRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(checkImageListener != null){
                            checkImageListener.checkImage(data);
                        }
                    }
                });
            } else if (!Utils.isEmpty(data.voice)) {//语音信息
                viewHolder.tvContentRight.setVisibility(View.GONE);
                viewHolder.ivPicRight.setVisibility(View.GONE);
                viewHolder.layoutVoiceRight.setVisibility(View.VISIBLE);
                viewHolder.tvVoiceTimeRight.setText(data.voice_len + "''");
            }
            // The timestamp is filled in for the right bubble regardless of message kind.
            viewHolder.tvTimeRight.setText(data.create_time);
        }
        return v;
    }

    /**
     * One holder per inflated row, holding the views for both sides and the profile block so
     * binding never repeats findViewById.
     */
    class ViewHolder {
        LinearLayout layoutLeft;//对方
        CircularImage ivHeadLeft;//对方头像
        TextView tvNameLeft;//对方名字
        TextView tvContentLeft;//对方内容
        TextView tvTimeLeft;//对方时间

        ImageView ivPicLeft;//对方图片
        LinearLayout layoutVoiceLeft;//对方声音
        ImageView ivVoiceLeft;//对方声音图片
        TextView tvVoiceTimeLeft;//对方声音时间
        LinearLayout layoutRight;//自己
        CircularImage ivHeadRight;//自己头像
        TextView tvNameRight;//自己名字
        TextView tvContentRight;//自己内容
        TextView tvTimeRight;//自己时间

        ImageView ivPicRight;//自己图片
        LinearLayout layoutVoiceRight;//自己声音
        ImageView ivVoiceRight;//自己声音图片
        TextView tvVoiceTimeRight;//自己声音时间

        LinearLayout layoutRightFive;//个人资料5图
        ImageView ivRightOne;
        ImageView ivRightTwo;
        ImageView ivRightThree;
        ImageView ivRightFour;
        ImageView ivRightFive;
        LinearLayout layoutRightInfo;//个人资料
        TextView tvRightSex;
        TextView tvRightAge;
        View vRightLine;
        TextView tvRightLabels;
    }

    /**
     * Implemented by the host to open a tapped link; it receives the full message content.
     */
    public interface UrlClickListener {
        void urlclick(String url);
    }

    /**
     * Implemented by the host to show a tapped picture; it gets the whole message, not just the
     * address.
     */
    public interface CheckImageListener {
        void checkImage(QuestionDetailsResponse.QuestionChat data);
    }
}
