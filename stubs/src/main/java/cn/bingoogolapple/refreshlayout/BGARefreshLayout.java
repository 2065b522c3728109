/*
 * Stand-in for the BGARefreshLayout library's pull-to-refresh container
 * (cn.bingoogolapple.refreshlayout.BGARefreshLayout), which no registry here serves. A small working
 * replacement written from the app's calls: pulling the content down past the header starts a
 * refresh, reaching the end of the content starts loading more, and both report to the delegate
 * until the screen ends them.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Wraps one content view (its only child in the layout).
 */
public class BGARefreshLayout extends FrameLayout {

    /**
     * Told when the user asks for fresh data or for the next page.
     */
    public interface BGARefreshLayoutDelegate {

        /** A refresh has started; the screen calls {@link #endRefreshing()} when its data is in. */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * Loading more has been asked for. Returning true keeps the footer until
         * {@link #endLoadingMore()}; false means there is nothing more to load.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final int touchSlop;
    private BGARefreshLayoutDelegate delegate;
    private BGANormalRefreshViewHolder viewHolder;
    private View contentView;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;
    private float pullOffset;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /** Adds the holder's header (and footer, when loading more is on) around the content. */
    public void setRefreshViewHolder(BGANormalRefreshViewHolder holder) {
        if (viewHolder != null) {
            removeView(viewHolder.getHeaderView());
            removeView(viewHolder.getFooterView());
        }
        viewHolder = holder;
        if (contentView == null && getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
        View header = holder.getHeaderView();
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, holder.getHeaderHeight(),
                Gravity.TOP));
        if (holder.isLoadingMoreEnabled()) {
            View footer = holder.getFooterView();
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT,
                    holder.getHeaderHeight(), Gravity.BOTTOM));
        }
    }

    /** Shows the refreshing header and tells the delegate, unless a load is already running. */
    public void beginRefreshing() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (viewHolder != null) {
            viewHolder.showRefreshing();
            View header = viewHolder.getHeaderView();
            header.setVisibility(VISIBLE);
            header.setTranslationY(0);
            moveContent(viewHolder.getHeaderHeight());
        }
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    /** Hides the refreshing header. */
    public void endRefreshing() {
        refreshing = false;
        pulling = false;
        if (viewHolder != null) {
            viewHolder.getHeaderView().setVisibility(GONE);
        }
        moveContent(0);
    }

    /** Hides the loading-more footer; reaching the end again asks for the next page. */
    public void endLoadingMore() {
        loadingMore = false;
        if (viewHolder != null && viewHolder.isLoadingMoreEnabled()) {
            viewHolder.getFooterView().setVisibility(GONE);
        }
    }

    private void beginLoadingMore() {
        if (refreshing || loadingMore || delegate == null || viewHolder == null
                || !viewHolder.isLoadingMoreEnabled()) {
            return;
        }
        loadingMore = true;
        viewHolder.getFooterView().setVisibility(VISIBLE);
        if (!delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    private void setContentView(View view) {
        contentView = view;
        View target = findScrollTarget(view);
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    /** The view that actually scrolls: the content itself or the first list inside it. */
    private static View findScrollTarget(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof WebView
                || view instanceof android.support.v4.widget.NestedScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollTarget(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        return null;
    }

    private boolean contentCanScroll(int direction) {
        if (contentView == null) {
            return false;
        }
        View target = findScrollTarget(contentView);
        return (target != null ? target : contentView).canScrollVertically(direction);
    }

    private void moveContent(float offset) {
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev, true) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev, false) || super.onTouchEvent(ev);
    }

    /**
     * Follows a vertical drag: down from the top pulls the header, up at the bottom asks for more.
     * Returns true while this layout takes the gesture from its content.
     */
    private boolean handleTouch(MotionEvent ev, boolean intercepting) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                // Outside interception, taking the DOWN lets the rest of the gesture come here.
                return !intercepting && viewHolder != null;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling) {
                    if (dy > touchSlop && !refreshing && !loadingMore && viewHolder != null
                            && !contentCanScroll(-1)) {
                        pulling = true;
                    } else if (dy < -touchSlop && !contentCanScroll(1)) {
                        beginLoadingMore();
                        return false;
                    } else {
                        return false;
                    }
                }
                if (!intercepting) {
                    pullOffset = Math.max(0, dy - touchSlop) / 2;
                    int headerHeight = viewHolder.getHeaderHeight();
                    View header = viewHolder.getHeaderView();
                    header.setVisibility(VISIBLE);
                    header.setTranslationY(Math.min(0, pullOffset - headerHeight));
                    viewHolder.showPulling(pullOffset >= headerHeight);
                    moveContent(pullOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && pullOffset >= viewHolder.getHeaderHeight()) {
                    beginRefreshing();
                } else if (!refreshing) {
                    endRefreshing();
                }
                pullOffset = 0;
                return true;
            default:
                return pulling;
        }
    }
}
