// Stand-in for PinnedSectionItemDecoration's PinnedHeaderItemDecoration (com.oushangfeng, not
// served here): a RecyclerView decoration that keeps the section header of the topmost visible item
// pinned at the top of the list, pushed up by the next header as it arrives.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int[] headerTypes;
    private final boolean dividerEnabled;
    private final boolean headerClickDisabled;

    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private int pinnedTop;
    private boolean touchListenerAdded;
    private Paint dividerPaint;

    private PinnedHeaderItemDecoration(Builder builder) {
        headerTypes = builder.headerTypes;
        dividerEnabled = builder.dividerEnabled;
        headerClickDisabled = builder.headerClickDisabled;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        pinnedPosition = RecyclerView.NO_POSITION;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = firstPosition;
        while (headerPosition >= 0 && !isHeader(adapter.getItemViewType(headerPosition))) {
            headerPosition--;
        }
        if (firstPosition == RecyclerView.NO_POSITION || headerPosition < 0) {
            return;
        }
        View header = getHeaderView(parent, adapter, headerPosition);

        // The next header below pushes the pinned one up once it reaches it.
        pinnedTop = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isHeader(adapter.getItemViewType(position))) {
                pinnedTop = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        pinnedPosition = headerPosition;

        canvas.save();
        canvas.translate(parent.getPaddingLeft(), pinnedTop);
        header.draw(canvas);
        // This stub always paints a fixed 1-pixel light gray line as the divider, while the
        // library's Builder can pick a divider drawable through setDividerId.
        if (dividerEnabled) {
            if (dividerPaint == null) {
                dividerPaint = new Paint();
                dividerPaint.setColor(Color.LTGRAY);
            }
            canvas.drawRect(0, header.getHeight() - 1, header.getWidth(), header.getHeight(), dividerPaint);
        }
        canvas.restore();

        // In this stub a tap on the pinned header only calls performClick on the header view,
        // while the library reports it to a header click listener set on the Builder, which this
        // stub's Builder lacks.
        if (!headerClickDisabled && !touchListenerAdded) {
            parent.addOnItemTouchListener(new HeaderClickListener());
            touchListenerAdded = true;
        }
    }

    private boolean isHeader(int viewType) {
        for (int headerType : headerTypes) {
            if (headerType == viewType) {
                return true;
            }
        }
        return false;
    }

    /** Creates (once per type) and binds the header's view, laid out at the list's width. */
    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (pinnedHolder == null || pinnedHolder.getItemViewType() != viewType) {
            pinnedHolder = adapter.createViewHolder(parent, viewType);
        }
        adapter.bindViewHolder(pinnedHolder, position);
        View header = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = header.getLayoutParams() != null ? header.getLayoutParams().height : 0;
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    /** Sends a tap on the pinned header to the header instead of the item under it. */
    private class HeaderClickListener extends RecyclerView.SimpleOnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_DOWN && pinnedPosition != RecyclerView.NO_POSITION
                    && event.getY() >= pinnedTop && event.getY() < pinnedTop + pinnedHolder.itemView.getHeight();
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pinnedHolder.itemView.performClick();
            }
        }
    }

    public static class Builder {

        private final int[] headerTypes;
        private boolean dividerEnabled;
        private boolean headerClickDisabled;

        public Builder(int... headerTypes) {
            this.headerTypes = headerTypes;
        }

        public Builder enableDivider(boolean enableDivider) {
            dividerEnabled = enableDivider;
            return this;
        }

        public Builder disableHeaderClick(boolean disableHeaderClick) {
            headerClickDisabled = disableHeaderClick;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
