// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// layout around one content view, with an optional header above it and footer below it. A pull
// down while the content is at its top calls the refresh listener; a pull up while it is at its
// end, or a scroll that reaches the end, calls the load-more listener. autoRefresh starts a
// refresh from code. The layout stays refreshing / loading until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The library also acts as a nested-scrolling parent; this stub sees a pull only through
 * onInterceptTouchEvent and onTouchEvent, and never calls the header's or footer's own methods
 * (moving, state change, finish), so they show no pull, refreshing or finished state of their own.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int triggerDistance;
    private View header, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore, manualLoadMore, noMoreData;
    private int state = IDLE;
    private int dragDirection;
    private float downY, offset;
    private ValueAnimator animator;
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::onContentScrolled;
    private final RecyclerView.OnScrollListener listScrollWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onContentScrolled();
        }
    };
    private RecyclerView watchedList;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60 dp trigger here; the library triggers at the header's or footer's own height
        // and lets a pull reach 2.5 times that height with damping, where this stub stops linearly
        // at three times 60 dp.
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = child;
            } else if (child instanceof RefreshFooter) {
                footer = child;
            }
        }
    }

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = replace(header, (View) refreshHeader);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = replace(footer, (View) refreshFooter);
        return this;
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        addView(view, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // As in the library, setting a listener turns load-more on unless setEnableLoadMore ran.
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        // Only blocks load-more here; the library also tells the footer, which then shows its
        // no-more-data state.
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public boolean autoRefresh() {
        if (state != IDLE) {
            return false;
        }
        state = REFRESHING;
        handler.post(() -> {
            if (state == REFRESHING) {
                startRefresh();
            }
        });
        return true;
    }

    private void startRefresh() {
        state = REFRESHING;
        animateTo(header == null ? 0 : header.getHeight());
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            // Finishes at once; the library, with no refresh listener, finishes the refresh by
            // itself after 3 seconds.
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = LOADING;
        animateTo(footer == null ? 0 : -footer.getHeight());
        loadMoreListener.onLoadMore(this);
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && loadMoreListener != null;
    }

    /** Loads more once a scroll leaves the content at its end, as the library's auto load-more. */
    private void onContentScrolled() {
        View content = content();
        if (state != IDLE || dragDirection != 0 || content == null || !canLoadMore()) {
            return;
        }
        View target = scrollTarget(content);
        if (target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    /** The view that scrolls inside the content: a list, scroll view or web view, else the content. */
    private static View scrollTarget(View view) {
        View found = findScrollable(view);
        return found != null ? found : view;
    }

    private static View findScrollable(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = child.getVisibility() == VISIBLE ? findScrollable(child) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Returns 1 for a pull down that may refresh, -1 for a pull up that may load more, else 0. */
    private int dragDirectionFor(float dy) {
        View content = content();
        if (state != IDLE || content == null || !isEnabled() || Math.abs(dy) < touchSlop) {
            return 0;
        }
        View target = scrollTarget(content);
        if (dy > 0 && !target.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && canLoadMore() && !target.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = dragDirectionFor(event.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dragDirection == 0) {
                    dragDirection = dragDirectionFor(dy);
                }
                if (dragDirection != 0) {
                    // Half the finger distance, not past the start point, as the library's drag rate.
                    float pulled = dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    setOffset(Math.max(-3 * triggerDistance, Math.min(3 * triggerDistance, pulled / 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                dragDirection = 0;
                if (direction > 0 && offset >= triggerDistance) {
                    startRefresh();
                } else if (direction < 0 && -offset >= triggerDistance) {
                    startLoadMore();
                } else if (direction != 0) {
                    animateTo(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // 250 ms here; the library's default rebound duration is 300 ms.
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
        // A RecyclerView reports its scrolls directly, also when nothing is drawn.
        View content = content();
        View target = content == null ? null : scrollTarget(content);
        if (target instanceof RecyclerView) {
            watchedList = (RecyclerView) target;
            watchedList.addOnScrollListener(listScrollWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (watchedList != null) {
            watchedList.removeOnScrollListener(listScrollWatcher);
            watchedList = null;
        }
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child != header && child != footer) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.leftMargin;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The header sits just above the top edge and the footer just below the bottom edge;
            // the pull offset moves them into view.
            int y = child == header ? top - h : child == footer ? bottom : top + lp.topMargin;
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
