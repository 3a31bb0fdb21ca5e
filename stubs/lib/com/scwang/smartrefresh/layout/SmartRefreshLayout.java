/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a pull past the header (footer) calls
 * onRefresh (onLoadMore); it stays out and animates until finishRefresh (finishLoadMore).
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    private final View mHeaderView, mFooterView;
    private View mContent;
    private int[] mPrimaryColors;
    private OnRefreshLoadMoreListener mListener;
    private boolean mEnableRefresh = true, mEnableLoadMore = true, mNoMoreData;
    private int mState = IDLE;
    private int mSpinner;   // > 0: pulled down (header out), < 0: pulled up (footer out)
    private int mPull;      // 1 while pulling down, -1 while pulling up, 0 otherwise
    private float mDownY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // the app registers both creators; its footer creator sets the colours
        mHeader = sHeaderCreator.createRefreshHeader(context, this);
        mFooter = sFooterCreator.createRefreshFooter(context, this);
        mHeaderView = (View) mHeader;
        mFooterView = (View) mFooter;
        mHeader.setPrimaryColors(mPrimaryColors);
        mFooter.setPrimaryColors(mPrimaryColors);
        addView(mHeaderView);
        addView(mFooterView);
    }

    @Override
    public void onViewAdded(View child) {
        if (child != mHeaderView && child != mFooterView) {
            mContent = child;
        }
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        // The colours are only stored here, and they reach the header and footer just once, in the
        // constructor. The library also passes them at once to the header and footer it already
        // holds.
        mPrimaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            mPrimaryColors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    @Override
    public void finishRefresh(boolean success) {
        if (mState == REFRESHING) {
            mState = IDLE;
            mHeader.setAnimating(false);
            animateSpinner(0);
        }
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(true);
    }

    @Override
    public void finishLoadMore(boolean success) {
        if (mState == LOADING) {
            mState = IDLE;
            mFooter.setAnimating(false);
            animateSpinner(0);
        }
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        mNoMoreData = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = 0, h = 0;
        if (mContent != null) {
            measureChild(mContent, widthSpec, heightSpec);
            w = mContent.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            h = mContent.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
        // header and footer are as wide as the layout and as tall as their minimum height
        int exact = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(exact, free);
        mFooterView.measure(exact, free);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mContent.getMeasuredWidth(), getPaddingTop() + mContent.getMeasuredHeight());
        }
        mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), w, 0);
        mFooterView.layout(0, h, w, h + mFooterView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    /** Follows a drag; true while it pulls the header or footer out. */
    private boolean track(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mPull = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - mDownY;
            // Load-more starts only from a pull past the footer. The library, by default, also
            // starts it when the content is scrolled to its end.
            if (mPull == 0 && mState == IDLE && Math.abs(dy) > mTouchSlop && canPull(dy > 0)) {
                mPull = dy > 0 ? 1 : -1;
            }
            if (mPull != 0) {
                // the content follows the finger at half speed, only in the direction the pull began
                moveSpinner(mPull > 0 ? Math.max(0, (int) dy / 2) : Math.min(0, (int) dy / 2));
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mPull != 0) {
                mPull = 0;
                release();
            }
        }
        return mPull != 0;
    }

    private boolean canPull(boolean down) {
        if (mContent == null || mListener == null) return false;
        return down ? mEnableRefresh && !mContent.canScrollVertically(-1)
                : mEnableLoadMore && !mNoMoreData && !mContent.canScrollVertically(1);
    }

    private void release() {
        int headerHeight = mHeaderView.getMeasuredHeight(), footerHeight = mFooterView.getMeasuredHeight();
        if (mSpinner >= headerHeight) {
            mState = REFRESHING;
            mNoMoreData = false;
            mHeader.setAnimating(true);
            animateSpinner(headerHeight);
            mListener.onRefresh(this);
        } else if (mSpinner <= -footerHeight) {
            mState = LOADING;
            mFooter.setAnimating(true);
            animateSpinner(-footerHeight);
            mListener.onLoadMore(this);
        } else {
            animateSpinner(0);
        }
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        mContent.setTranslationY(spinner);
        mHeaderView.setTranslationY(spinner);
        mFooterView.setTranslationY(spinner);
    }

    private void animateSpinner(int to) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, to).setDuration(250);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        mAnimator.start();
    }
}
