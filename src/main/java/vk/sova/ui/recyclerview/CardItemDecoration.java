/*
 * Turns list rows into cards using the block type the adapter gives each position. getItemOffsets
 * insets every card row at the sides (unless fullWidth) and adds card spacing plus the top padding
 * above rows with bit 4. onDraw fills each card row's rectangle, extended down by the bottom
 * padding, with the card colour. The setters return this, so padding and spacing can be chained
 * after construction.
 */
package vk.sova.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vk.sova.fragments.base.GridFragment;

/**
 * Draws the rows of a list as cards, by the block type its adapter gives each position: 0 is no
 * card, bit 1 a row inside a card, bit 2 the top of a card and bit 4 a card spacing above it.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private final GridFragment<?>.GridAdapter<?> adapter;
    private final boolean fullWidth;
    private final Paint paint = new Paint();
    private int left, top, right, bottom, spacing;

    public CardItemDecoration(GridFragment<?>.GridAdapter<?> adapter, boolean fullWidth) {
        this.adapter = adapter;
        this.fullWidth = fullWidth;
        paint.setColor(Color.WHITE);
    }

    public CardItemDecoration setPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public CardItemDecoration setCardsSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public void setCardColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // A row with no adapter position counts as type 0 and gets no offsets.
        int type = pos < 0 ? 0 : adapter.getBlockType(pos);
        if (type == 0)
            return;
        // For example, type 6 with spacing 16, top 8 and left and right 12 gives offsets of left
        // 12, top 24, right 12, while type 2 gets only the side insets. The bottom padding is not
        // reserved here; onDraw paints it past the child's bottom.
        outRect.set(fullWidth ? 0 : left, (type & 4) != 0 ? spacing + top : 0, fullWidth ? 0 : right, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // The rectangle uses the child's own edges, so the side insets from getItemOffsets are
            // not painted.
            if (pos >= 0 && adapter.getBlockType(pos) != 0)
                c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom() + bottom, paint);
        }
    }
}
