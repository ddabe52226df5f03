/*
 * Adds a badge TextView as a child of the stock item view, hidden until setCounterText gives it
 * text.
 */
package vk.sova.mods.dock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.internal.BottomNavigationItemView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.grishka.appkit.utils.V;

/** A dock tab that can show a counter over its icon. */
public class NBottomNavigationItemView extends BottomNavigationItemView {
    private final TextView counter;

    public NBottomNavigationItemView(Context context) {
        super(context);
        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(11);
        // 4dp of horizontal padding keeps short counts away from the rounded ends.
        counter.setPadding(V.dp(4), 0, V.dp(4), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF3347);
        bg.setCornerRadius(V.dp(8));
        counter.setBackground(bg);
        counter.setVisibility(View.GONE);
        // Centred at the top, then shifted 20dp right of centre by leftMargin and 4dp down by
        // topMargin.
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = V.dp(20);
        lp.topMargin = V.dp(4);
        addView(counter, lp);
    }

    /** Shows the text on the tab; null hides the counter. */
    public void setCounterText(String text) {
        counter.setText(text);
        // Only null hides the badge; an empty string shows an empty one.
        counter.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
