/*
 * A ListView whose first header row is a refresh view the user drags down. Touch moves change the
 * header's top padding, and lifting the finger past a height threshold starts a refresh through an
 * OnRefreshListener. The class makes itself the list's scroll listener in init and forwards each
 * scroll callback to the listener a caller sets, which lets it track the scroll state and the
 * first visible row. While a refresh is pending (mRefreshState true), drags no longer move the
 * header; callers end the refresh with resetHeaderPadding, which also hides the progress bar.
 */
package com.bellavia.ucphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bellavia.uc.R;

public class PullToRefreshListView extends ListView implements
                                                    AbsListView.OnScrollListener {

    /**
     * The caller's listener. It receives forwarded callbacks, because the list's real scroll
     * listener is this view.
     */
    private OnScrollListener mOnScrollListener;

    private LayoutInflater mInflater;
    private RelativeLayout mRefreshView;
    private ProgressBar mRefreshViewProgress;

    private OnRefreshListener mOnRefreshListener;

    private float mLastMotionY;
    /**
     * The height in pixels the header must exceed on release to start a refresh; it is also
     * subtracted from the drag distance. resetHeaderPadding replaces it with the header's measured
     * height when history data exists.
     */
    private int mRefreshViewHeight = 60;

    private int mCurrentScrollState;
    private boolean hasHistoryData;
    private boolean mRefreshState;
    private int firstVisibleItem;

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRefreshView = (RelativeLayout) mInflater.inflate(
                R.layout.talkmns_message_headview, this, false);
        mRefreshViewProgress = (ProgressBar) mRefreshView
                .findViewById(R.id.reloading_progress);

        addHeaderView(mRefreshView);

        hasHistoryData = false;
        mRefreshState = false;
        // Registered on super because the overridden setter below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public boolean isHasHistoryData() {
        return hasHistoryData;
    }

    public void setHasHistoryData(boolean hasHistoryData) {
        this.hasHistoryData = hasHistoryData;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A refresh starts only when the drag made the header taller than the threshold
                // and a listener is set; otherwise the header snaps back.
                if (mRefreshView.getHeight() > mRefreshViewHeight
                        && null != mOnRefreshListener) {
                    // Without history data, a release past the threshold only collapses the
                    // header, and no refresh is requested.
                    if (hasHistoryData) {
                        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), 0,
                                mRefreshView.getPaddingRight(),
                                0);
                        mRefreshState = true;
                        mRefreshViewProgress.setVisibility(View.VISIBLE);
                        onRefresh();
                    } else {
                        resetHeaderPadding();
                    }
                } else {
                    resetHeaderPadding();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is blocked while a refresh is pending, so the collapsed header stays
                // put.
                if (!mRefreshState) {
                    float preY = mLastMotionY;
                    float nowY = event.getY();
                    // The drag distance minus the threshold, damped by 1.7. Example: down at y=100
                    // and a move to 400 with threshold 60 gives (400-100-60)/1.7 = 141, which is
                    // applied; a move to 420 gives 152, which is skipped, so the padding stays
                    // 141. Short drags give negative padding: a 30 px drag gives -17, which hides
                    // part of the header.
                    int deltaY = (int) ((nowY - preY - mRefreshViewHeight) / 1.7);
                    if (deltaY < 150) {
                        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), deltaY,
                                mRefreshView.getPaddingRight(),
                                mRefreshView.getPaddingBottom());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void onRefresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.mCurrentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        // Hides the progress bar while the user drags at the top of the list, until a new refresh
        // shows it again.
        if (firstVisibleItem == 0
                && mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mRefreshViewProgress.setVisibility(View.INVISIBLE);
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    /**
     * Ends a refresh by clearing the flag so drags work again, removing the drag padding and
     * hiding the progress bar.
     */
    public void resetHeaderPadding() {
        mRefreshState = false;
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), 0,
                mRefreshView.getPaddingRight(),
                0);
        mRefreshViewProgress.setVisibility(View.GONE);
        // With history data, the header's current height becomes the next release threshold.
        if(hasHistoryData){
        	mRefreshViewHeight = mRefreshView.getHeight();
        }
    }

    public boolean ismRefreshState() {
		return mRefreshState;
	}

	public void setmRefreshState(boolean mRefreshState) {
		this.mRefreshState = mRefreshState;
	}

	/**
     * Interface definition for a callback to be invoked when list should be
     * refreshed.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
