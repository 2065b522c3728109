/*
 * Attaches a header-aware adapter to a RecyclerView and adds a decoration that redraws the current
 * section's header over the top of the list. The setters fill the two fields that bind then uses,
 * so both must be called before bind. On each draw the decoration takes the first visible row,
 * walks back to its section's header, binds one cached holder to that header, and shifts it up as
 * the next header comes near.
 */
package com.valmero.bitmore.widget.multitype.binder;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.bitmore.widget.recycler.wrapper.HeaderRecyclerAdapter;

/**
 * Joins a HeaderRecyclerAdapter to its RecyclerView: the adapter is set on the list, and the
 * header of the section at the top stays pinned there while the list scrolls, pushed up by the
 * next header.
 */
public class AdapterBinder {
    private HeaderRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    private AdapterBinder() {
    }

    public static AdapterBinder create() {
        return new AdapterBinder();
    }

    public AdapterBinder setAdapter(HeaderRecyclerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public AdapterBinder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public void bind() {
        // Setting the adapter a second time would make the list throw away and rebuild its rows,
        // so it is set only when it differs. Each bind call adds one more decoration.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new PinnedHeaderDecoration(adapter));
    }

    /**
     * Draws a copy of the current section's header row over the top of the list.
     */
    private static class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
        private final HeaderRecyclerAdapter adapter;
        /**
         * One off-screen holder is reused from frame to frame; headerType records the view type it
         * was created for, with -1 meaning none yet.
         */
        private RecyclerView.ViewHolder headerHolder;
        private int headerType = -1;

        PinnedHeaderDecoration(HeaderRecyclerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildCount() == 0) {
                return;
            }
            // The child at index 0 is the topmost one laid out. It has no position while it is
            // being removed, and a stale position can exceed the count after the data shrinks.
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) {
                return;
            }
            int headerPosition = first;
            // With headers at 0 and 5 and the first row at 3, this walks 3, 2, 1, 0 and stops at
            // 0. If no header lies at or above the first row, nothing is drawn.
            while (headerPosition >= 0 && !adapter.isHeader(headerPosition)) {
                headerPosition--;
            }
            if (headerPosition < 0) {
                return;
            }
            View header = bindHeader(parent, headerPosition);

            // The next header pushes the pinned one up as it reaches it.
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > headerPosition && position < adapter.getItemCount()
                        && adapter.isHeader(position)) {
                    // With a header height of 40, a next header at top 25 gives 25 - 40 = -15, so
                    // the pinned header moves up 15 px. At top 60, min(0, 20) keeps the offset at
                    // 0.
                    offset = Math.min(0, child.getTop() - header.getHeight());
                    break;
                }
            }
            // The translation lines the header up with the padded content area; save and restore
            // keep it from leaking into later drawing on this canvas.
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
            header.draw(canvas);
            canvas.restore();
        }

        @SuppressWarnings("unchecked")
        private View bindHeader(RecyclerView parent, int position) {
            int type = adapter.getItemViewType(position);
            // A new holder is created only when the header's view type changes. Otherwise the
            // cached one is rebound to the current header position on every frame.
            if (headerHolder == null || headerType != type) {
                headerHolder = adapter.onCreateViewHolder(parent, type);
                headerType = type;
            }
            adapter.onBindViewHolder(headerHolder, position);
            View view = headerHolder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only a positive pixel height is used exactly. MATCH_PARENT and WRAP_CONTENT are
            // negative, so they fall to UNSPECIFIED and the view takes its content height.
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            // The view is never attached to the list, so it is laid out at the origin by hand;
            // where it appears comes only from the canvas translation.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }
    }
}
