/*
 * Draws a row of equal bars centred in the drawable's bounds, with their bottoms aligned. While
 * the view state includes activated, each bar's height follows a sine wave with its own phase
 * offset, and draw schedules another invalidate one frame later, so the bars keep moving until the
 * state drops activated. Otherwise every bar stays at the minimum height. ResourceBuilder reads
 * all sizes and the colour from resources and hands them to the private constructor.
 */
package com.vk.music.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.vk.core.util.Resourcer;

/** Bars that mark the playing row: they move while the view is activated (playing) and rest low otherwise. */
public class PlayingDrawable extends Drawable {
    /**
     * FRAME is the redraw delay in milliseconds; PERIOD is the length of one full rise and fall of
     * a bar.
     */
    private static final long FRAME = 50, PERIOD = 900;
    private final int count, rectWidth, rectHeight, rectMinHeight, gapWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by onStateChange; draw reads it both to animate the bars and to decide whether to
     * schedule the next frame.
     */
    private boolean activated;

    private PlayingDrawable(ResourceBuilder b) {
        count = b.count;
        rectWidth = b.rectWidth;
        rectHeight = b.rectHeight;
        rectMinHeight = b.rectMinHeight;
        gapWidth = b.gapWidth;
        paint.setColor(b.rectColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Example: three bars 2 px wide with 1 px gaps give 3*2 + 2*1 = 8 px, so x starts 4 px
        // left of the centre.
        int total = count * rectWidth + (count - 1) * gapWidth;
        int x = r.centerX() - total / 2, bottom = r.centerY() + rectHeight / 2;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            int h = rectMinHeight;
            if (activated) {
                // Bar i is shifted by i*PERIOD/count ms; with three bars that is 0, 300 and 600
                // ms, a third of the wave apart.
                double phase = 2 * Math.PI * ((now + i * PERIOD / count) % PERIOD) / PERIOD;
                // (1 + sin)/2 runs from 0 to 1, so h runs from rectMinHeight to rectHeight; with 4
                // and 12 px, a phase of 0 gives 4 + 8/2 = 8 px.
                h += (int) ((rectHeight - rectMinHeight) * (1 + Math.sin(phase)) / 2);
            }
            canvas.drawRect(x, bottom - h, x + rectWidth, bottom, paint);
            x += rectWidth + gapWidth;
        }
        // Each activated draw queues the next invalidate FRAME ms ahead, about 20 frames a second;
        // the chain stops at the first draw after activation ends.
        if (activated)
            scheduleSelf(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            }, now + FRAME);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowActivated = false;
        // The drawable counts as activated when any entry of the state equals state_activated.
        for (int s : state)
            nowActivated |= s == android.R.attr.state_activated;
        // Returning false when nothing changed avoids a redraw on unrelated state changes.
        if (nowActivated == activated)
            return false;
        activated = nowActivated;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // This is the same width that draw computes, so the bars fill the intrinsic width exactly.
        return count * rectWidth + (count - 1) * gapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return rectHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Builds the drawable from resource ids. */
    public static class ResourceBuilder {
        private final Resourcer res;
        /**
         * A field whose setter is not called stays 0 in the built drawable.
         */
        private int count, rectWidth, rectHeight, rectMinHeight, rectColor, gapWidth;

        public ResourceBuilder(Resourcer res) {
            this.res = res;
        }

        public ResourceBuilder count(int integerRes) {
            count = res.getInteger(integerRes);
            return this;
        }

        public ResourceBuilder rectWidth(int dimenRes) {
            rectWidth = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        public ResourceBuilder rectHeight(int dimenRes) {
            rectHeight = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        public ResourceBuilder rectMinHeight(int dimenRes) {
            rectMinHeight = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        public ResourceBuilder rectColor(int colorRes) {
            rectColor = res.getColor(colorRes);
            return this;
        }

        public ResourceBuilder gapWidth(int dimenRes) {
            gapWidth = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        public PlayingDrawable build() {
            return new PlayingDrawable(this);
        }
    }
}
