/*
 * Draws an animated sign-in track: a top row of seven daily dots with gift icons, reward labels
 * and day labels, then a right-hand drop to a bottom row of four milestone rewards. Geometry is
 * computed once in init from the display width, and onDraw lays a highlighted path over a grey
 * track according to signInDay. Three ObjectAnimators share one duration. The first starts in init
 * and drives progress through setProgress; when it ends with signInDay at 7 or more it starts the
 * second, which then starts the third, growing the drop and then the bottom segment. Call
 * setSignInDay before the first two-second animation ends, since the chain checks signInDay only
 * when each animation ends.
 */
package com.oblatra.xwjk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.oblatra.xwjk.R;
import com.sunfusheng.marqueeview.Utils;

public class SignInView extends View {

    private Context context;
    /**
     * Left inset of the track; the 20 default is replaced in init by 25dp, and offSetX copies it.
     */
    private int startWidth = 20;
    private Paint paint;
    private Paint textPaint;
    private Paint pointPaint;
    /**
     * Fraction of the highlighted path drawn, from 0.05 to 1 via setProgress; progress2 scales the
     * right-hand drop and progress3 the bottom segment, each staying 0 until its animator runs.
     */
    private float progress = 0;
    private float progress2 = 0;
    private float progress3 = 0;
    /**
     * Track width; the 800 default is replaced in init by the display width minus 74dp, and every
     * horizontal position derives from it.
     */
    private int maxLine = 800;
    private ObjectAnimator animator;
    private ObjectAnimator animator2;
    private ObjectAnimator animator3;
    private Paint imgPaint;
    private int endWidth;
    private int offSetY = 0;
    private int offSet1 = 0;
    private int offSet2 = 0;
    private int offSet3 = 0;
    private int offSet4 = 0;
    private int offSetX = 0;
    /**
     * Height of the right-hand drop between the top and bottom rows; replaced in init by 120dp.
     */
    private int maxHeigh = 250;
    /**
     * Radius of the bottom-row dots; the top-row dots use a literal 5 of the same size.
     */
    private final int circleRadius = 5;
    /**
     * Length in milliseconds shared by all three animators.
     */
    private int duration = 2000;
    /**
     * Decoded once in init from the same drawable and drawn at the bottom milestones: 880 at 60
     * days, 500 at 45, 300 at 30 and 150 at 14.
     */
    @SuppressLint("DrawAllocation")
    private Bitmap sign_in_150;
    @SuppressLint("DrawAllocation")
    private Bitmap sign_in_300;
    @SuppressLint("DrawAllocation")
    private Bitmap sign_in_500;
    @SuppressLint("DrawAllocation")
    private Bitmap sign_in_880;
    /**
     * Reward labels above the seven top dots, where index i belongs to day i + 1; strMoney2 holds
     * the bottom rewards in drawing order for 60, 45, 30 and 14 days.
     */
    public String[] strMoney = new String[]{"+5", "+10", "+15", "+20", "+25", "+30","+35"};
    public String[] strMoney2 = new String[]{"+200", "+140", "+100", "+80"};

    /**
     * Day labels under the top dots, replaced by 已签 once signInDay exceeds the index; strDay2
     * follows the same 60, 45, 30, 14 order as strMoney2.
     */
    private String[] strDay = new String[]{"1天", "2天", "3天", "4天", "5天", "6天", "7天"};
    private String[] strDay2 = new String[]{"60天", "45天", "30天", "14天"};

    /**
     * Sign-in count that picks the path branch and the label colours; 0 until setSignInDay is
     * called.
     */
    private int signInDay;

    /**
     * Passes a null attribute set; like the other constructors it keeps the context for dp
     * conversion and runs init, which starts the first animation at once.
     */
    public SignInView(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    public SignInView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SignInView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    public float getProgress() {
        return progress;
    }

    /**
     * Called by animator through the "progress" property name on each frame; the invalidate makes
     * onDraw redraw with the new fraction.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void init() {
        // Width comes from the whole display, not from the measured view, so the track keeps this
        // size whatever width the layout gives the view.
        maxLine = getContext().getResources().getDisplayMetrics().widthPixels - Utils.dip2px(context, 74);
        startWidth = Utils.dip2px(context, 25);
        offSetX = startWidth;
        // Right corner of the track, startWidth in from maxLine, mirroring the left inset.
        endWidth = maxLine - startWidth;
        maxHeigh = Utils.dip2px(context, 120);
        offSetY = Utils.dip2px(context, 100);
        offSet1 = Utils.dip2px(context, 50);
        offSet2 = Utils.dip2px(context, 40);
        offSet3 = Utils.dip2px(context, 55);
        offSet4 = Utils.dip2px(context, 15);

        paint = new Paint();
        pointPaint = new Paint();
        imgPaint = new Paint();
        imgPaint.setStyle(Paint.Style.STROKE);
        imgPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        // Fixed 20 px stroke regardless of density; the grey track and the highlighted path reuse
        // this paint with different colours.
        paint.setStrokeWidth(20);
        //设置画笔的类型为空心
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔的抗锯齿
        paint.setAntiAlias(true);
        // 设置画笔的防抖动
        paint.setDither(true);
        //当两个线段相交时，是为圆弧。
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置线段端点的样式为圆弧状
        paint.setStrokeCap(Paint.Cap.ROUND);

        pointPaint.setStrokeWidth(1);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        // White dots drawn over the track mark each reward position.
        pointPaint.setColor(getResources().getColor(R.color.white));

        sign_in_150 = BitmapFactory.decodeResource(getResources(), R.drawable.liwu_big, null);
        sign_in_300 = BitmapFactory.decodeResource(getResources(), R.drawable.liwu_big, null);
        sign_in_500 = BitmapFactory.decodeResource(getResources(), R.drawable.liwu_big, null);
        sign_in_880 = BitmapFactory.decodeResource(getResources(), R.drawable.liwu_big, null);

        // 属性动画重点就是在这里，0到1之间，进行属性的改变势必要有一个范围的值
        animator = ObjectAnimator.ofFloat(this, "progress", 0.05f, 1f);
        animator.setDuration(duration);
        // Starts during construction, so the sweep plays as soon as the view exists, whether or
        // not signInDay has been set.
        animator.start();
        animator2 = ObjectAnimator.ofFloat(this, "progress2", 0f, 1f);
        animator2.setDuration(duration);
        animator3 = ObjectAnimator.ofFloat(this, "progress3", 0f, 1f);
        animator3.setDuration(duration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs the drop only for counts of 7 or more read at this moment; a count set
                // after the sweep ends never starts animator2, and progress2 stays 0.
                if (signInDay >= 7) {
                    animator2.start();
                }
            }
        });

        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same check before the bottom segment; with signInDay 7 both chained animators
                // run, although the onDraw branch for 7 reads neither progress2 nor progress3.
                if (signInDay >= 7) {
                    animator3.start();
                }
            }
        });

        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // progress2 has no setter, so the listener copies the animated value into the
                // field and redraws.
                progress2 = (float) animator2.getAnimatedValue();
                invalidate();
            }
        });

        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress3 = (float) animator3.getAnimatedValue();
                invalidate();
            }
        });

    }

    /**
     * Only redraws; it does not restart the animators, so the highlighted path jumps to the new
     * length at the current progress.
     */
    public void setSignInDay(int signInDay) {
        this.signInDay = signInDay;
        invalidate();
    }

    public int getSignInDay() {
        return signInDay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grey full track first, so the highlighted path drawn next covers it.
        paint.setColor(getResources().getColor(R.color.no_signin));
        Path mpath = new Path();
        mpath.moveTo(offSetX, offSetY);
        mpath.lineTo(endWidth, offSetY);
        mpath.rLineTo(0, maxHeigh);
        // Moves left by maxLine - 2 * offSetX, which equals endWidth - offSetX, so the grey track
        // ends right under its start point.
        mpath.rLineTo(-(maxLine - offSetX * 2), 0);
        canvas.drawPath(mpath, paint);

        paint.setColor(getResources().getColor(R.color.main_color));
        Path progressPath = new Path();
        progressPath.moveTo(offSetX, offSetY);
        // One eighth of the track width, truncated: with maxLine 850 and startWidth 75, (850 -
        // 150) / 8 gives 87, so dot i + 1 sits at 75 + 87 * (i + 1) and the seventh at 684, one
        // step before the corner.
        int addLength = (maxLine - startWidth * 2) / 8;
        // Day 1 stops exactly on the first dot: 87 * 1 + 75 = 162 at progress 1.
        if (signInDay == 1) {
            progressPath.lineTo(addLength * progress + startWidth, offSetY);
        } else if(signInDay <= 7){
            // Days 2 to 7 run 20 px past their dot; for day 3, 87 * 3 + 20 = 281, drawn to 356
            // against a dot at 336. A count of 0 also lands here and gives a 20 px stub.
            float targetLength = addLength*signInDay+20;
            // The cap keeps targetLength within maxLine before startWidth is added.
            if (targetLength > maxLine){
                targetLength = maxLine;
            }
            progressPath.lineTo(targetLength * progress + startWidth, offSetY);
        }else {
            // Counts above 7 sweep the whole top edge: at progress 1 the line reaches endWidth,
            // the right corner.
            progressPath.lineTo(endWidth * progress, offSetY);
            // The drop grows with progress2 and the bottom segment with progress3, so the path
            // unfolds in three stages as the chained animators run.
            progressPath.rLineTo(0, maxHeigh * progress2);
            float bottomLength = 0;
            // Only the exact milestone counts give a bottom segment, measured in steps leftwards
            // from the corner. Any other count above 7 stops at the corner because bottomLength
            // stays 0.
            switch (signInDay) {
                case 14:
                    bottomLength = addLength * 1.5f;
                    break;
                case 30:
                    bottomLength = addLength * 4.0f;
                    break;
                case 45:
                    bottomLength = addLength * 6.0f;
                    break;
                case 60:
                    bottomLength = addLength * 8;
                    break;
            }
            // Negative dx draws leftwards from the corner; with addLength 87, a count of 30 draws
            // 348 px back along the bottom row.
            progressPath.rLineTo(-bottomLength * progress3, 0);
        }
        canvas.drawPath(progressPath, paint);
        // Seven top dots, one per day, at steps 1 to 7.
        for (int i = 0; i < 7; i++) {
            canvas.drawCircle(startWidth + addLength * (i + 1), offSetY, 5, pointPaint);
        }
        // Bottom dots at 1, 2.8, 5 and 7 steps from the left, matching where the 60, 45, 30 and 14
        // day rewards are drawn below.
        canvas.drawCircle(startWidth + addLength, offSetY + maxHeigh, circleRadius, pointPaint);
        canvas.drawCircle(startWidth + (addLength * 2.8f), offSetY + maxHeigh, circleRadius, pointPaint);
        canvas.drawCircle(startWidth + (addLength * 5), offSetY + maxHeigh, circleRadius, pointPaint);
        canvas.drawCircle(startWidth + (addLength * 7), offSetY + maxHeigh, circleRadius, pointPaint);
        // Decoded on every draw; bmp marks days 1 to 6 and bmp7 day 7.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dou, null);
        Bitmap bmp7 = BitmapFactory.decodeResource(getResources(), R.drawable.liwu_big, null);

        for (int i = 0; i < strMoney.length; i++) {
            // Index 6 is day 7, which takes the larger gift icon; each icon is centred on its dot
            // and drawn offSet1 (50dp) above the line.
            if (i == 6) {
                canvas.drawBitmap(bmp7, startWidth + addLength * (i + 1) - bmp7.getWidth() / 2, offSetY - offSet1, imgPaint);
            } else {
                canvas.drawBitmap(bmp, startWidth + addLength * (i + 1) - bmp.getWidth() / 2, offSetY - offSet1, imgPaint);
            }
        }
        // 12dp text, shared by the top and bottom labels.
        float size = Utils.dip2px(context, 12);
        textPaint.setTextSize(size);
        for (int i = 0; i < strMoney.length; i++) {
            // Day i + 1 is highlighted once signInDay exceeds i, so a count of 3 colours indices 0
            // to 2.
            textPaint.setColor(getResources().getColor(signInDay > i ? R.color.main_color : R.color.nine));
            // Rewards sit offSet2 (40dp) above the day label, both pushed down by the small icon's
            // height.
            canvas.drawText(strMoney[i], startWidth + addLength * (i + 1) - textPaint.measureText(strMoney[i]) / 2, bmp.getHeight() + offSetY - offSet2, textPaint);
            // Signed days show 已签 instead of their day label, and the chosen text is measured so
            // it stays centred on its dot.
            canvas.drawText(signInDay > i ? "已签" : strDay[i], startWidth + addLength * (i + 1) - textPaint.measureText(signInDay > i ? "已签" : strDay[i]) / 2, bmp.getHeight() + offSetY, textPaint);
        }
        // Reset to grey once before the milestone loop; a milestone that switches to the main
        // colour leaves it on for later ones. Thresholds fall from 60 to 14, so every later
        // milestone is also reached and the carried colour still fits.
        textPaint.setColor(getResources().getColor(R.color.nine));
        // Each case draws one milestone at a fixed step: its label under the bottom row, its icon
        // offSet3 (55dp) above it and its reward offSet4 (15dp) above it.
        for (int i = 0; i < strMoney2.length; i++) {
            switch (i) {
                case 0://60天
                    if (signInDay >= 60) {
                        textPaint.setColor(getResources().getColor(R.color.main_color));
                        canvas.drawText("已签", startWidth + addLength - textPaint.measureText("已签") / 2, sign_in_880.getHeight() + maxHeigh + offSetY, textPaint);
                    } else {
                        canvas.drawText(strDay2[i], startWidth + addLength - textPaint.measureText(strDay2[i]) / 2, sign_in_880.getHeight() + maxHeigh + offSetY, textPaint);
                    }
                    canvas.drawBitmap(sign_in_880, startWidth + addLength - sign_in_880.getWidth() / 2, maxHeigh + offSetY - offSet3, imgPaint);
                    // Drawn in the colour left by the label above, so the reward shares the
                    // milestone's reached state.
                    canvas.drawText(strMoney2[i], startWidth + addLength - textPaint.measureText(strMoney2[i]) / 2, maxHeigh + offSetY - offSet4, textPaint);
                    break;
                case 1://45天
                    if (signInDay >= 45) {
                        textPaint.setColor(getResources().getColor(R.color.main_color));
                        canvas.drawText("已签", startWidth + addLength * 2.8f - textPaint.measureText("已签") / 2, sign_in_500.getHeight() + maxHeigh + offSetY, textPaint);
                    } else {
                        canvas.drawText(strDay2[i], startWidth + addLength * 2.8f - textPaint.measureText(strDay2[i]) / 2, sign_in_500.getHeight() + maxHeigh + offSetY, textPaint);
                    }
                    canvas.drawBitmap(sign_in_500, startWidth + addLength * 2.8f - sign_in_500.getWidth() / 2, maxHeigh + offSetY - offSet3, imgPaint);
                    canvas.drawText(strMoney2[i], startWidth + addLength * 2.8f - textPaint.measureText(strMoney2[i]) / 2, maxHeigh + offSetY - offSet4, textPaint);
                    break;
                case 2://30天
                    if (signInDay >= 30) {
                        textPaint.setColor(getResources().getColor(R.color.main_color));
                        canvas.drawText("已签", startWidth + addLength * 5 - textPaint.measureText("已签") / 2, sign_in_300.getHeight() + maxHeigh + offSetY, textPaint);
                    } else {
                        canvas.drawText(strDay2[i], startWidth + addLength * 5 - textPaint.measureText(strDay2[i]) / 2, sign_in_300.getHeight() + maxHeigh + offSetY, textPaint);
                    }
                    canvas.drawBitmap(sign_in_300, startWidth + addLength * 5 - sign_in_300.getWidth() / 2, maxHeigh + offSetY - offSet3, imgPaint);
                    canvas.drawText(strMoney2[i], startWidth + addLength * 5 - textPaint.measureText(strMoney2[i]) / 2, maxHeigh + offSetY - offSet4, textPaint);

                    break;
                case 3://14天
                    if (signInDay >= 14) {
                        textPaint.setColor(getResources().getColor(R.color.main_color));
                        canvas.drawText("已签", startWidth + addLength * 7 - textPaint.measureText("已签") / 2, sign_in_150.getHeight() + maxHeigh + offSetY, textPaint);
                    } else {
                        canvas.drawText(strDay2[i], startWidth + addLength * 7 - textPaint.measureText(strDay2[i]) / 2, sign_in_150.getHeight() + maxHeigh + offSetY, textPaint);
                    }
                    canvas.drawBitmap(sign_in_150, startWidth + addLength * 7 - sign_in_150.getWidth() / 2, maxHeigh + offSetY - offSet3, imgPaint);
                    canvas.drawText(strMoney2[i], startWidth + addLength * 7 - textPaint.measureText(strMoney2[i]) / 2, maxHeigh + offSetY - offSet4, textPaint);
                    break;
            }
        }
    }
}
