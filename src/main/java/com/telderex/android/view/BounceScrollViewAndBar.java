/*
 * A ScrollView that stretches its child by growing layout margins when a drag goes past either
 * end, then springs back. onInterceptTouchEvent records the down position, and onTouchEvent passes
 * each event to commonOnTouchEvent. That method asks isNeedMove whether the scroll sits at the top
 * or bottom and adds 7 px per move event, up to 400. On release, the bottom margin is cleared at
 * once, while a Handler shrinks the top margin in 30 px steps every 5 ms. The child's layout
 * params must be FrameLayout.LayoutParams.
 */
package com.telderex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

@SuppressLint("HandlerLeak")
public class BounceScrollViewAndBar extends ScrollView {

	/**
	 * Last Y seen. Each move compares against it to tell a downward drag from an upward one.
	 */
	private float touchY;
	// 1: top 2: bottom 3: cannot move
	private static final int CANOT_MOVE = 3;
	private static final int MOVE_TOP = 1;
	private static final int MOVE_BOTTOM = 2;
	private static final int ON_TOUCH_MOVE = 7;
	private int old_y;
	private int move_y;
	private int scrollY = 0;
	private boolean handleStop = false;
	private int eachStep = 0;

	private View mView = null;
	private static final float SCROLL_RATIO = 0.6f;
	private static final int MAX_SCROLL_HEIGHT = 400;

	Context mContext;

	@SuppressLint("NewApi")
	public BounceScrollViewAndBar(Context context) {
		super(context);
		mContext = context;

		// Built-in over-scroll effects are turned off on API 9 and later, where setOverScrollMode
		// exists.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
	}

	@SuppressLint("NewApi")
	public BounceScrollViewAndBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

		}

	}

	@SuppressLint("NewApi")
	public BounceScrollViewAndBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

		}
	}

	@Override
	protected void onFinishInflate() {
		// mView is set here, after XML inflation. While it is null, onTouchEvent skips the bounce
		// handling.
		if (getChildCount() > 0) {
			mView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if ((mView == null)) {

			return super.onTouchEvent(ev);
		}
		commonOnTouchEvent(ev);

		return super.onTouchEvent(ev);

	}

	private void commonOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		View v = getChildAt(0);
		FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) v
				.getLayoutParams();
		float nowY = 0f;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			nowY = ev.getY();
			boolean movingDown = nowY > touchY;
			touchY = nowY;
			if (v != null) {
				// At the top, the margin grows only while the finger moves down. Starting at 0, 57
				// downward moves reach 399, the 58th reaches 406, and the next move clamps it to
				// 400.
				if (MOVE_TOP == isNeedMove()) {
					if (pp.topMargin >= MAX_SCROLL_HEIGHT) {
						pp.topMargin = MAX_SCROLL_HEIGHT;
					} else if (movingDown) {
						pp.topMargin += (ON_TOUCH_MOVE);
					}
				} else if (MOVE_BOTTOM == isNeedMove()) {
					// The bottom margin is capped and reset at once on release.
					if (pp.bottomMargin >= MAX_SCROLL_HEIGHT) {
						pp.bottomMargin = MAX_SCROLL_HEIGHT;
					} else {
						// At the bottom, the margin grows on every move, whatever the drag
						// direction.
						pp.bottomMargin += (ON_TOUCH_MOVE);
					}
				}
				v.setLayoutParams(pp);
			}
			handleStop = false;
			break;
		case MotionEvent.ACTION_UP:
			if (pp.bottomMargin != 0) {
				pp.bottomMargin = 0;
				v.setLayoutParams(pp);
			}
			// The top margin is not cleared at once; resetPositionHandler shrinks it step by step.
			if (pp.topMargin != 0) {
				handleStop = true;
				animation();
			}
			break;
		default:
			break;
		}
	}

	private int isNeedMove() {
		// offset is the largest scroll position. For example, 1500 px of content in a 1000 px view
		// gives 500, so scrollY 500 counts as the bottom.
		int offset = mView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if (scrollY == 0) {
			return MOVE_TOP;
		}
		if (scrollY == offset) {
			return MOVE_BOTTOM;
		}
		return CANOT_MOVE;
	}

	Handler resetPositionHandler = new Handler() {
		public void handleMessage(Message msg) {
			View v = getChildAt(0);
			if (v != null) {
				FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) v
						.getLayoutParams();

				// Each message takes 30 px off. From 400, that takes 14 messages: the last one
				// reaches -20, which is then reset to 0.
				pp.topMargin -= 30;
				Log.i("MARGIN", pp.topMargin + "");
				v.setLayoutParams(pp);
				if (pp.topMargin > 0) {
					sendEmptyMessageDelayed(0, 5);
				} else {
					pp.topMargin = 0;
					v.setLayoutParams(pp);
				}
			}
		}
	};

	private void animation() {
		scrollY = mView.getScrollY();
		eachStep = scrollY / 10;
		resetPositionHandler.sendEmptyMessage(0);
	}

}
