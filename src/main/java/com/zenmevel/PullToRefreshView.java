/*
 * Wraps a ListView or StaggeredGridView below a collapsible header, so that dragging down while
 * the list is at its top stretches the header and can start a refresh. dispatchTouchEvent watches
 * each gesture. On a downward drag at the top, it cancels the list's touch and grows the header
 * through applyHeaderHeight and updateRefreshView, moving mState from idle to pull to release.
 * Lifting the finger in release calls refresh, which holds the header open until completeRefresh
 * collapses it. Every state change passes through changeState, which reports it to the optional
 * listener.
 */
package com.zenmevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.talvaro.R;

@SuppressLint("Recycle")
public class PullToRefreshView extends LinearLayout
{
	/** Idle mode */
	public static final int STATE_IDLE = 0;

	/** Pull mode */
	public static final int STATE_PULL = 1;

	/** Release mode */
	public static final int STATE_RELEASE = 2;

	/** Loading mode */
	public static final int STATE_LOADING = 3;

	private OnChangeStateListener mOnChangeStateListener;
	private LinearLayout mHeaderContainer;

	private View mHeaderView;
	//ListView or StaggeredGridView
	private View mList;

	private int mState;
	/**
	 * 1 selects a StaggeredGridView and any other value a ListView; it must be set before init
	 * builds the list.
	 */
	private int style=0;

	/**
	 * Starts as 60 and is scaled to pixels once in init, e.g. 120 at density 2; a pull past this
	 * height becomes a release.
	 */
	private int REFRESH_VIEW_HEIGHT = 60;
	/**
	 * Y of the previous dispatched event, compared with the current Y to detect a downward move.
	 */
	private float mInterceptY;
	/**
	 * False once a pull has taken over the gesture, so the list stops receiving the rest of it.
	 */
	private boolean mScrollingList = true;
	/**
	 * Y at ACTION_DOWN; the header height is the total drag distance from here.
	 */
	private int mLastMotionY;
	/**
	 * Starts at the unscaled 60, so the first setRefreshViewHeight(1) in init is not skipped as
	 * unchanged.
	 */
	private int mCurRefreshViewHeight = REFRESH_VIEW_HEIGHT;

	public PullToRefreshView(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Style is read before init, so init builds the matching list type.
		TypedArray ta=getContext().obtainStyledAttributes(attrs, R.styleable.PullToRefreshView);
		style=ta.getInteger(0, 0);
		ta.recycle();
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle)
	{
		// Attrs are not read here, so style stays 0 and a ListView is built.
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mState = STATE_IDLE;
		final float densityFactor = context.getResources().getDisplayMetrics().density;
		REFRESH_VIEW_HEIGHT = (int) (REFRESH_VIEW_HEIGHT * densityFactor);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOrientation(LinearLayout.VERTICAL);

		mHeaderContainer = new LinearLayout(context);
		addView(mHeaderContainer);
		// A 1x1 header container is the collapsed, idle look.
		setRefreshViewHeight(1);

		TextView headerView = new TextView(context);
		headerView.setText("Default refresh header.");
		setRefreshHeader(headerView);

		View list=null;
		if(style==1){
			list=new StaggeredGridView(context);
		}else{
			list=new ListView(context);
		}
		setList(list);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float oldLastY = mInterceptY;
		mInterceptY = ev.getY();
		switch (mState)
		{
			// While loading, every event goes straight to the children and no pull is tracked.
			case STATE_LOADING:
				return super.dispatchTouchEvent(ev);
			default:
				break;
		}

		final boolean dis;
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = (int) ev.getY();
				mScrollingList = true;
				dis = super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == STATE_RELEASE)
				{
					refresh();
				}else{
					changeState(STATE_IDLE);
				}
				// After a pull took over, the list has already had a cancel, so the up is consumed
				// here.
				if (mScrollingList)
				{
					dis = super.dispatchTouchEvent(ev);
				}else{
					dis = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Both branches apply the same pull rule; only the cast differs.
				if(style==1){
					final boolean atTop = ((StaggeredGridView) mList).getFirstVisiblePosition() == 0
							&& (((StaggeredGridView) mList).getChildCount() == 0 ||  ((StaggeredGridView) mList).getChildAt(0).getTop() == 0);
					if (atTop)
					{
						// Pull the header when moving down or already pulling
						if ((mInterceptY - oldLastY > 5) || mState == STATE_PULL || mState == STATE_RELEASE)
						{
							if (mScrollingList)
							{
								cancelListTouch(ev);
							}
							mScrollingList = false;
							applyHeaderHeight(ev);
							dis = true;
						} else {
							mScrollingList = true;
							dis = super.dispatchTouchEvent(ev);
						}
					} else {
						if (mScrollingList)
						{
							dis = super.dispatchTouchEvent(ev);
						} else {
								dis = super.dispatchTouchEvent(ev);
						}
					}
					
				}else{
				// At top means the first item is visible with its top at zero, or the list has no
				// children.
				final boolean atTop = ((ListView) mList).getFirstVisiblePosition() == 0
						&& (((ListView) mList).getChildCount() == 0 || ((ListView) mList).getChildAt(0).getTop() == 0);
				if (atTop)
				{
					// Pull the header when moving down or already pulling
					if ((mInterceptY - oldLastY > 5) || mState == STATE_PULL || mState == STATE_RELEASE)
					{
						// The cancel is sent only on the move that takes over, so the list drops
						// its scroll or press exactly once.
						if (mScrollingList)
						{
							cancelListTouch(ev);
						}
						mScrollingList = false;
						applyHeaderHeight(ev);
						dis = true;
					} else {
						mScrollingList = true;
						dis = super.dispatchTouchEvent(ev);
					}
				} else {
					if (mScrollingList)
					{
						dis = super.dispatchTouchEvent(ev);
					} else {
							dis = super.dispatchTouchEvent(ev);
					}
				}
				}
				break;
			default:
				dis = super.dispatchTouchEvent(ev);
				break;
		}

		return dis;
	}

	private void cancelListTouch(MotionEvent ev)
	{
		// A copy is cancelled so the caller's event is untouched; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void applyHeaderHeight(MotionEvent ev)
	{
		int historySize = ev.getHistorySize();

		if (historySize > 0)
		{
			// Batched moves carry earlier positions, and each is measured from the down Y, so the
			// header tracks every sample in order.
			for (int h = 0; h < historySize; h++)
			{
				int historicalY = (int) ev.getHistoricalY(h);
				int dh = historicalY - mLastMotionY;
				updateRefreshView(dh);
			}
			updateRefreshView((int) ev.getY() - mLastMotionY);
		} else {
			int y = (int) ev.getY();
			int dh = y - mLastMotionY;
			updateRefreshView(dh);
		}
	}

	private void updateRefreshView(int height)
	{
		// Zero or upward distance leaves the header as it is; lifting the finger resets it.
		if (height > 0)
		{
			// The band uses the height before resizing, so the state trails by one sample. Below a
			// quarter of the full height, the header grows with no state change.
			if (REFRESH_VIEW_HEIGHT / 4 <= mCurRefreshViewHeight && mCurRefreshViewHeight < REFRESH_VIEW_HEIGHT)
			{
				setRefreshViewHeight(height);
				changeState(STATE_PULL);
			} else if (mCurRefreshViewHeight >= REFRESH_VIEW_HEIGHT) {
				int h=height;
				// Dampen the pull beyond the full header height
				if (h > REFRESH_VIEW_HEIGHT)
				{
					// With R=120 and a drag of 240: 120 + 120*120/240 = 180, so extra drag grows
					// the header ever more slowly.
					h = (int)(REFRESH_VIEW_HEIGHT + (height - REFRESH_VIEW_HEIGHT) * REFRESH_VIEW_HEIGHT*1.f/height);
				}
				setRefreshViewHeight(h);
				changeState(STATE_RELEASE);
			} else {
				setRefreshViewHeight(height);
			}
		}
	}

	private void setRefreshViewHeight(int height)
	{
		if (mCurRefreshViewHeight != height)
		{
			// Height 1 means collapsed and also shrinks the width to 1.
			if(height==1){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 1);
				mHeaderContainer.setLayoutParams(lp);
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						height);
				mHeaderContainer.setLayoutParams(lp);
			}

			mCurRefreshViewHeight = height;
		}
	}

	private void changeState(int state)
	{
		// Pull and release keep the drag height; loading pins the full height and idle collapses.
		switch (state)
		{
			case STATE_LOADING:
				setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
				break;
			case STATE_IDLE:
				setRefreshViewHeight(1);
				break;
			default:
				break;
		}

		mState = state;
		// The listener is told even when the state is unchanged, so pull reports on each move in
		// its band.
		notifyStateChanged();
	}

	public void setList(View list)
	{
		if (mList != null)
		{
			removeView(mList);
		}
		// The cast throws ClassCastException if the view does not match style.
		if(style==1){
			mList = (StaggeredGridView)list;
		}else{
			mList = (ListView)list;
		}
		
		// A view can have only one parent, so it is detached before being added here.
		if (mList.getParent() != null)
		{
			ViewGroup vg = (ViewGroup) mList.getParent();
			vg.removeView(mList);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mList.setLayoutParams(lp);
		// It is added after the header container, so it sits below the header.
		addView(mList);
	}

	public View getList()
	{
		return mList;
	}

	public void setRefreshHeader(View header)
	{
		if (mHeaderView != null)
		{
			mHeaderContainer.removeView(mHeaderView);
		}

		if (header == null)
		{
			throw new RuntimeException("Please supply a non-null header container.");
		} else {
			// Index 0 puts the header ahead of any other child in the container.
			mHeaderContainer.addView(header, 0);
		}

		mHeaderView = header;
	}

	public void refresh()
	{
		changeState(STATE_LOADING);
	}

	/**
	 * The owner must call this when loading ends, since touch handling never leaves the loading
	 * state.
	 */
	public void completeRefresh()
	{
		changeState(STATE_IDLE);
	}

	private void notifyStateChanged()
	{
		if (mOnChangeStateListener != null)
		{
			mOnChangeStateListener.onChangeState(this, mState);
		}
	}

	public void setOnChangeStateListener(OnChangeStateListener l)
	{
		mOnChangeStateListener = l;
	}

	public interface OnChangeStateListener
	{
		public void onChangeState(PullToRefreshView sic, int state);
	}
}
