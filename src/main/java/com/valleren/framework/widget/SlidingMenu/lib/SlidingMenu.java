/*
 * ViewGroup with two full-height layers: the menu behind, sized to the width minus mBehindOffset,
 * and the content above at full width, shifted right by mLeft. Opening moves the content's left
 * edge to openLeft(), leaving a strip mBehindOffset wide; the menu is invisible whenever the
 * content covers it. A drag starts only on a horizontal swipe past the touch slop in the direction
 * that changes state, the content follows the finger, and release decides open or closed by the
 * net direction. Fade and shadow are painted over the menu, left of the content edge.
 */
package com.valleren.framework.widget.SlidingMenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 左侧滑动菜单：上层内容右移后露出下层菜单，右边留 behindOffset 宽的内容
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * With NONE a closed menu takes no swipe; an open one can still be swiped or tapped closed.
	 */
	public static final int TOUCHMODE_NONE = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	/**
	 * 0 disables the fade; larger values darken the menu more while it is only partly open.
	 */
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_NONE;
	/**
	 * Views on which a touch never starts a swipe that opens a closed menu.
	 */
	private ArrayList<View> mIgnoredViews = new ArrayList<View>();
	private Paint mFadePaint = new Paint();

	private boolean mOpen;
	private int mLeft; // 上层当前的左边位置
	private float mDownX, mDownY;
	/**
	 * mIgnore is set on each down and, while true, keeps that gesture from becoming a drag or
	 * being consumed.
	 */
	private boolean mDragging, mIgnore;
	private int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		mAbove.setBackgroundColor(Color.WHITE);
		// Adding the content second puts it above the menu for drawing and for touches.
		addView(mBehind);
		addView(mAbove);
	}

	public void setContent(int layoutResID) {
		mAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mAbove);
	}

	public void setMenu(int layoutResID) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mBehind);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// Both the menu width and the open position depend on the offset, so a new layout is
		// needed.
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	public void showContent() {
		setOpen(false);
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	private void setOpen(boolean open) {
		mOpen = open;
		moveTo(open ? openLeft() : 0);
	}

	// 菜单完全打开时上层的左边位置
	private int openLeft() {
		// Clamped at 0, so an offset at least as wide as the view keeps the content at the left
		// edge.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void moveTo(int left) {
		mLeft = left;
		// Shifts the laid-out content by the difference instead of running layout, which is cheap
		// while dragging; onLayout later places it at mLeft.
		mAbove.offsetLeftAndRight(left - mAbove.getLeft());
		mBehind.setVisibility(left > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		// e.g. width 720 and offset 120 give a 600 px menu and an openLeft of 600.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// During a drag mLeft keeps the finger position, so a layout pass mid-drag does not snap
		// the content back.
		if (!mDragging) {
			mLeft = mOpen ? openLeft() : 0;
		}
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(mLeft, 0, mLeft + r - l, b - t);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mLeft <= 0) {
			return;
		}
		// 菜单未全开时变暗
		int open = openLeft();
		if (mFadeDegree > 0 && mLeft < open) {
			// Alpha falls as the menu opens, e.g. degree 0.5, open 600 and mLeft 300 give 255 ×
			// 0.5 × 300 / 600 = 63.
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (open - mLeft) / open), 0, 0, 0));
			canvas.drawRect(0, 0, mLeft, getHeight(), mFadePaint);
		}
		if (mShadow != null && mShadowWidth > 0) {
			// The shadow strip lies just left of the content edge, over the menu.
			mShadow.setBounds(mLeft - mShadowWidth, 0, mLeft, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Worked out once per gesture; the touch mode and ignored views matter only while the
			// menu is closed.
			mIgnore = !mOpen && (mTouchMode != TOUCHMODE_FULLSCREEN || inIgnoredView(ev));
			// 菜单打开时，露出的内容条上的触摸都归菜单
			return mOpen && mDownX >= mLeft;
		case MotionEvent.ACTION_MOVE:
			// Once checkDrag reports a drag the move is intercepted, and later events go to
			// onTouchEvent.
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Consuming the down is what sends the rest of the gesture here when no child took it.
			return !mIgnore;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				// The position follows the finger from the current state's resting edge, clamped
				// to 0..openLeft().
				int left = (mOpen ? openLeft() : 0) + (int) (ev.getX() - mDownX);
				moveTo(Math.max(0, Math.min(openLeft(), left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// 右滑打开，左滑关闭
				setOpen(ev.getX() > mDownX);
			} else if (mOpen && ev.getX() >= mLeft) {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A cancelled gesture returns the content to the current state's position.
			setOpen(mOpen);
			return true;
		}
		return true;
	}

	// 横向滑动超过阈值且方向对时开始拖动
	private boolean checkDrag(MotionEvent ev) {
		if (mIgnore || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// e.g. closed with slop 16: dx 20 and dy 5 start a drag, while dx -20, or dx 20 with dy
		// 30, do not.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mOpen ? dx < 0 : dx > 0)) {
			mDragging = true;
		}
		return mDragging;
	}

	private boolean inIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		// Touch points are turned into window coordinates to compare with each ignored view's
		// window location.
		int x = loc[0] + (int) ev.getX();
		int y = loc[1] + (int) ev.getY();
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			// Hidden views and views in another window are skipped.
			if (!v.isShown() || v.getRootView() != getRootView()) {
				continue;
			}
			v.getLocationInWindow(loc);
			rect.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}
}
