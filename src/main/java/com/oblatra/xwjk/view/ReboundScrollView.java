/*
 * ScrollView that lets its first child be dragged past the top or bottom edge with resistance,
 * then springs it back on release and reports large drags to an OnPullListener. dispatchTouchEvent
 * drives it. ACTION_DOWN samples which edges are reached, ACTION_MOVE shifts the child by half the
 * drag away from originalRect, and ACTION_UP or ACTION_CANCEL animates it home and clears the
 * flags. Every event still goes on to normal ScrollView handling.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {

	public OnPullListener listener;

	public void setOnPullListener(OnPullListener action) {
		this.listener = action;

	}

	// 滚动ScrollView的子View
	private View contentView;
	// 按下时的Y
	private float startY;

	private Rect originalRect = new Rect();

	// 是否可以下拉
	private boolean canPullDown = false;

	private boolean canPullUp = false;

	// 是否执行了动画
	private boolean isMoved = false;

	/**
	 * True when the last threshold drag triggered loadMore, false after refresh; read through
	 * getPull.
	 */
	private boolean pullUp = false;

	// 回弹动画的时间
	private static final int ANIM_TIME = 300;

	// 滑动阻滞，实现越拉越难拉动的效果
	private static final float MOVE_FACTOR = 0.5f;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			this.contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (this.contentView == null)
			return;

		// Records the child's laid-out bounds as its rest position; drag offsets are applied to
		// these bounds, not to the current place.
		originalRect.set(this.contentView.getLeft(), contentView.getTop(),
				contentView.getRight(), contentView.getBottom());

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// 如果执行了动画才需要回弹动画
			if (!isMoved)
				break;

			// 开启回弹动画
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					contentView.getTop(), originalRect.top);
			// The animation runs from the dragged top to the rest top while the layout below snaps
			// the child back at once, so the slide is only visual; e.g. a 120 px offset slides
			// back to 0 over 300 ms.
			animation.setDuration(ANIM_TIME);
			contentView.startAnimation(animation);
			// 设置回到正常的布局位置
			contentView.layout(originalRect.left, originalRect.top,
					originalRect.right, originalRect.bottom);

			// 判断移动的距离，如果大于某个值则进行刷新

			if (action == MotionEvent.ACTION_UP && (isCanPullDown() || isCanPullUp())) {
				// Thresholds use the raw finger distance, not the halved offset: a 150 px downward
				// drag (75 px shift) calls refresh, a 150 px upward drag calls loadMore, and
				// anything within ±100 px calls neither.
				int refreshdeltaY = (int) (ev.getY() - startY);
				if (refreshdeltaY > 100) {
					pullUp = false;
					// Listener exceptions, including a NullPointerException when no listener is
					// set, are caught and printed so the flag reset below still runs.
					try {
						listener.refresh();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else if (refreshdeltaY < -100) {
					pullUp = true;
					try {
						listener.loadMore();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				int listdelta = (int) Math.abs(ev.getY() - startY);
				if (listdelta > 100) {
					try {
						listener.pullStatus(isCanPullUp(), isCanPullDown());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}

			canPullDown = false;
			canPullUp = false;
			isMoved = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// No edge was reached yet, so the start point is resampled on each move; the drag is
			// then measured from where an edge was first reached.
			if (!canPullDown && !canPullUp) {
				startY = ev.getY();
				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();
				break;

			}

			int deltaY = (int) (ev.getY() - startY);

			// When the child fits inside the view both flags are true, and it follows the finger
			// either way.
			boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
					|| (canPullUp && canPullDown);
			// 对实际滑动距离做缩小，造成用力拉的感觉

			if (shouldMove) {
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left,
						originalRect.top + offset, originalRect.right,
						originalRect.bottom + offset);
				isMoved = true;

			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public boolean getPull() {
		return pullUp;
	}

	/**
	 *
	 * 判断是否滚动到顶部
	 */
	private boolean isCanPullDown() {
		return getScrollY() == 0
				|| contentView.getHeight() < getHeight() + getScrollY();
	}

	/**
	 *
	 * 判断是否滚动到底部
	 */
	private boolean isCanPullUp() {
		// Bottom is reached when view height plus scroll offset meets the child's height; e.g.
		// child 1500, view 800, scroll 700 gives 1500 <= 1500.
		return contentView.getHeight() <= getHeight() + getScrollY();
	}

	public interface OnPullListener {

		public void refresh();

		public void loadMore();

		public void pullStatus(boolean isCanPullUp, boolean isCanPullDown);

	}

}
