/*
 * Works in two steps. getItemOffsets reserves height plus spacing below each row the provider
 * accepts. onDraw then paints a height-tall rectangle at the top of that reserved space, inset by
 * the list's padding plus the extra left and right padding. Rows with no adapter position (a
 * negative value) are skipped in both steps.
 */
package vk.sova.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider line under the rows its provider asks for and leaves a gap of the given
 * spacing below it.
 */
public class BottomDividerDecoration extends RecyclerView.ItemDecoration {
    public interface Provider {
        boolean drawAfter(int position);
    }

    private final Provider provider;
    private final int height, spacing;
    private final Paint paint = new Paint();
    private int paddingLeft, paddingRight;

    public BottomDividerDecoration(Provider provider, int height, int color, int spacing) {
        this.provider = provider;
        this.height = height;
        this.spacing = spacing;
        paint.setColor(color);
    }

    public void setPadding(int left, int right) {
        paddingLeft = left;
        paddingRight = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // For example, height 1 and spacing 8 reserve 9 pixels: the line fills the first pixel and
        // the other 8 stay empty.
        if (pos >= 0 && provider.drawAfter(pos))
            outRect.bottom = height + spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // Drawn in onDraw, so the line sits beneath the rows. setPadding values are read on
            // each draw and show on the next redraw.
            if (pos >= 0 && provider.drawAfter(pos))
                c.drawRect(parent.getPaddingLeft() + paddingLeft, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - paddingRight, child.getBottom() + height, paint);
        }
    }
}
