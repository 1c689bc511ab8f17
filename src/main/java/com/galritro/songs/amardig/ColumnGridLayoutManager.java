package com.galritro.songs.amardig;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager implementation which, if required, auto-detects
 * spanCount based on the set requested column width divided through by
 * the specified spanCount for this object.
 * */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * A weak reference keeps the manager from holding a detached RecyclerView. It is cleared on
     * detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * Mirrors the span count of the superclass; the setSpanCount override keeps both in step.
     */
    protected int spanCount;
    /**
     * The count given to the constructor. Each computation starts from it, so a computed count
     * never becomes the next request when the view is attached again.
     */
    protected final int requestedSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        requestedSpanCount = spanCount;
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Compute the span count which we need on the associated recyclerview.
     * @param spanCount The span count that the developer has set for this instance.
     * @return          The new span count that we want this grid layout manager to use.
     * */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        int computedSpanCount = spanCount;
        // With no attached view the requested count is returned unchanged.
        if (recyclerView == null) {
            return computedSpanCount;
        }
        // A width of 0 means the view has not been laid out yet. The count is recomputed by the
        // listener after layout.
        if (recyclerView.getWidth() == 0) {
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return computedSpanCount;
        }
        Context context = recyclerView.getContext();
        if (ScreenUtils.isLargeScreen(context)) {
            int deviceWidth = ScreenUtils.getScreenWidth(context);
            // Integer division. Example: screen 1600 and span 4 give column 400. A view of width
            // 2000 then gives 4 at 500 (off by 100), 5 at 400 (off by 0), and 6 at 333 (off by 67,
            // worse), so 5 is chosen.
            int columnWidth = deviceWidth / spanCount;
            int minProximity = Integer.MAX_VALUE;
            int prevProximity = minProximity;
            // Only counts from spanCount up to spanCount + 8 are tried; a smaller count is never
            // chosen.
            for (int i = 0; i < 9; ++i) {
                int next = spanCount + i;
                int proximity = Math.abs(
                        recyclerView.getWidth() / next - columnWidth
                );
                if (proximity < minProximity) {
                    minProximity = proximity;
                    computedSpanCount = next;
                }
                else if (proximity > prevProximity) {
                    // Stop checking as we already have a closer match
                    // than the previous and now; the proximity
                    // is increasing.
                    break;
                }
                prevProximity = proximity;
            }
        }
        else {
            computedSpanCount = spanCount;
        }
        return computedSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        setSpanCount(computeSpanCount(requestedSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once. The removal method was renamed at
            // API 16.
            final View v = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this
                );
            }
            else {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this
                );
            }
            int spanCountNew = computeSpanCount(requestedSpanCount);
            GridLayoutManager layoutManager
                    = (GridLayoutManager) recyclerView.getLayoutManager();
            // The view's layout manager must still be a GridLayoutManager, or the cast throws
            // ClassCastException.
            layoutManager.setSpanCount(spanCountNew);
        }
    }
}
