package com.talvaro.ui.datausage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal list of adapter views, left to right. Only the views on screen are children; views
 * that scroll out are recycled. It scrolls by drag and fling (or scrollTo), and a tap on an item
 * is reported to the OnItemClickListener.
 *
 * getCurrentX() is the distance scrolled since the adapter was set or setSelection was called,
 * so scrollTo(getCurrentX() + d) moves the content d pixels to the left.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    // one fling step per frame
    private static final int FRAME_MILLIS = 16;

    private ListAdapter adapter;
    private int currentX;
    // adapter position of the leftmost child
    private int firstPosition;
    // left edge of the leftmost item, relative to the left padding, used while there are no children
    private int firstLeft;
    private boolean dataChanged;
    private List<LinkedList<View>> recycledViews = new ArrayList<LinkedList<View>>();

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    private Runnable flingStep = new Runnable() {
        public void run() {
            if (scroller.computeScrollOffset()) {
                if (scrollContent(scroller.getCurrX() - currentX)) {
                    scroller.forceFinished(true);
                }
            }
            if (scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            } else {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(currentX, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                postDelayed(flingStep, FRAME_MILLIS);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        recycledViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycledViews.add(new LinkedList<View>());
            }
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        firstLeft = 0;
        currentX = 0;
        requestLayout();
    }

    /**
     * No item is highlighted as selected in this list.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Makes position the leftmost item.
     */
    @Override
    public void setSelection(int position) {
        recycleAllChildren();
        firstPosition = position;
        firstLeft = 0;
        currentX = 0;
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public int getCurrentX() {
        return currentX;
    }

    public void scrollTo(int x) {
        scrollContent(x - currentX);
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps become item clicks and drags scroll the list, so the list takes every touch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    /**
     * With a height that is not fixed, the list is as tall as its leftmost item.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && firstPosition < adapter.getCount()) {
            View child = obtainView(firstPosition);
            int childHeight = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycle(firstPosition, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            recycleAllChildren();
            if (firstPosition >= adapter.getCount()) {
                firstPosition = Math.max(0, adapter.getCount() - 1);
            }
        } else {
            // children may have changed size, so they are measured and placed again in a row
            int x = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft() + firstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child);
                layoutItem(child, x);
                x += child.getMeasuredWidth();
            }
        }
        scrollContent(0);
        invalidate();
    }

    /**
     * Moves the content dx pixels to the left (right for negative dx), stopping at either end of
     * the list. Returns true when an end stopped it. Long moves go in steps of half the width, so
     * the ends are still found when dx is longer than the rest of the list.
     */
    private boolean scrollContent(int dx) {
        if (adapter == null || getWidth() == 0) {
            currentX += dx;
            offsetItems(-dx);
            return false;
        }
        int maxStep = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
        while (true) {
            int step = Math.max(-maxStep, Math.min(maxStep, dx));
            dx -= step;
            if (scrollStep(step)) {
                return true;
            }
            if (dx == 0) {
                return false;
            }
        }
    }

    private boolean scrollStep(int dx) {
        currentX += dx;
        offsetItems(-dx);
        fill();

        boolean stopped = false;
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        int childCount = getChildCount();
        if (childCount > 0 && firstPosition + childCount == adapter.getCount() && getChildAt(childCount - 1).getRight() < contentRight) {
            int back = contentRight - getChildAt(childCount - 1).getRight();
            offsetItems(back);
            currentX -= back;
            fill();
            stopped = true;
        }
        if (getChildCount() > 0 && firstPosition == 0 && getChildAt(0).getLeft() > contentLeft) {
            int back = getChildAt(0).getLeft() - contentLeft;
            offsetItems(-back);
            currentX += back;
            fill();
            stopped = true;
        }
        invalidate();
        return stopped;
    }

    private void offsetItems(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
        firstLeft += offset;
    }

    // adds the items that came onto the screen, then drops the children that left it
    private void fill() {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        int count = adapter.getCount();

        int x = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : contentLeft + firstLeft;
        int position = firstPosition + getChildCount();
        while (x < contentRight && position < count) {
            View child = obtainView(position);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            measureItem(child);
            layoutItem(child, x);
            x += child.getMeasuredWidth();
            position++;
        }

        x = getChildCount() > 0 ? getChildAt(0).getLeft() : contentLeft + firstLeft;
        while (x > contentLeft && firstPosition > 0) {
            firstPosition--;
            View child = obtainView(firstPosition);
            addViewInLayout(child, 0, child.getLayoutParams(), true);
            measureItem(child);
            x -= child.getMeasuredWidth();
            layoutItem(child, x);
        }

        while (getChildCount() > 0 && getChildAt(0).getRight() <= contentLeft) {
            View child = getChildAt(0);
            firstLeft = child.getRight() - contentLeft;
            removeViewInLayout(child);
            recycle(firstPosition, child);
            firstPosition++;
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= contentRight) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(firstPosition + getChildCount(), child);
        }
        if (getChildCount() > 0) {
            firstLeft = getChildAt(0).getLeft() - contentLeft;
        }
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = type >= 0 && type < recycledViews.size() ? recycledViews.get(type).poll() : null;
        View child = adapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    private void recycle(int position, View child) {
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycledViews.size()) {
            recycledViews.get(type).offer(child);
        }
    }

    private void recycleAllChildren() {
        if (getChildCount() > 0) {
            firstLeft = getChildAt(0).getLeft() - getPaddingLeft();
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (adapter != null && firstPosition + i < adapter.getCount()) {
                recycle(firstPosition + i, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void layoutItem(View child, int left) {
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    public static interface OnScrollStateChangedListener {
        public enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
