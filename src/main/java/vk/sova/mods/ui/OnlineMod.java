/*
 * Picks and builds platform icons for an online-status indicator. Status codes pass through
 * getGrayDrawableById, which remaps four specific large values onto small codes, and then
 * getGrayDrawable picks a PC, phone, Android or web icon. OnlineDrawable wraps such an icon in a
 * background-colored circle sized from one of three overlay resources and tints the icon green
 * while drawing. setOnlineImage and getCircleDrawable both wrap icons this way, but code 1 uses
 * the den2 drawable instead of a platform icon.
 */
package vk.sova.mods.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import vk.sova.R;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;
import vk.sova.ui.drawable.RecoloredDrawable;

public class OnlineMod {
    public static void setOnlineImage(ImageView iv, int sizeDp, int online) {
        // Codes above 1, except 999, get a platform icon and code 1 gets den2; 0, negative codes
        // and 999 leave the ImageView unchanged.
        if (online > 1 && online!=999)
            iv.setImageDrawable(new OnlineDrawable(getGrayDrawableById(online), sizeDp));
        else if (online == 1)
            iv.setImageDrawable(new OnlineDrawable(SOVA.getDrawable(R.drawable.den2), sizeDp));
    }

    public static Drawable getCircleDrawable(int id){
        // Always uses the 128 dp overlay size, wherever the result is shown.
        return id == 1 ? new OnlineDrawable(SOVA.getDrawable(R.drawable.den2), 128) : new OnlineDrawable(getGrayDrawableById(id), 128);
    }

    public static Drawable getGrayDrawable(int id){
        Drawable d;
        switch(id){
            case 4:
                d = SOVA.instance.getResources().getDrawable(R.drawable.ic_online_pc);
                break;
            case 5:
            case 6:
                d = SOVA.instance.getResources().getDrawable(R.drawable.ic_online_phone);
                break;
            case 2:
            case 3:
                d = SOVA.instance.getResources().getDrawable(R.drawable.ic_online_android);
                break;
            // Only codes 2 to 6 select a specific icon; any other code falls back to the web icon.
            default:
                d = SOVA.instance.getResources().getDrawable(R.drawable.ic_online_web);
                break;
        }
        return d;
    }

    public static Drawable getWhiteDrawable(int id){
        Drawable drawable = new RecoloredDrawable(getGrayDrawableById(id), Color.WHITE);
        // The icon is recolored white, and alpha 107 of 255 makes it about 42% opaque.
        drawable.setAlpha(107);
        return drawable;
    }

    public static Drawable getGrayDrawableById(int onlineId){
        // Four specific codes are remapped onto the small codes the switch understands. For
        // example, 3502557 becomes 5 and yields the phone icon, and every other value passes
        // through unchanged.
        return
                onlineId == 3682744 ? getGrayDrawable(3) :
                        onlineId == 3502557 ? getGrayDrawable(5) :
                                onlineId == 2274003 ? getGrayDrawable(4) :
                                        onlineId == 3140623 ? getGrayDrawable(2) :
                                                getGrayDrawable(onlineId);
    }

    public static class OnlineDrawable extends Drawable {
        private Drawable orig;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int opacity = PixelFormat.TRANSLUCENT;
        private int dpSize;

        public OnlineDrawable(Drawable d, int dp){
            orig = d;
            dpSize = dp;
            // setBounds takes right and bottom edges, so the intrinsic width and height are used
            // as absolute edges, not as offsets from the wrapped drawable's left and top.
            setBounds(orig.getBounds().left, orig.getBounds().top, getIntrinsicWidth(), getIntrinsicHeight());
        }

        @Override
        public void draw(Canvas c) {
            // up is how much taller than wide the overlay is; the circle and icon move down by it
            // so they sit at the bottom of a taller overlay.
            int up = getIntrinsicHeight() - getIntrinsicWidth();
            Rect b = getBounds();
            paint.setColor(ThemeMod.isDarkThemeEnabled() ? ThemeMod.darkBackgroundColor : Color.WHITE);
            c.drawCircle(b.left+ getIntrinsicWidth()/2, b.top+getIntrinsicWidth()/2+up, getIntrinsicWidth()/2, paint);
            // Insets the icon by 20% of the width; for example, a 100 px wide overlay gives px 20,
            // leaving the icon 60 px wide.
            int px = (int) Math.round(getIntrinsicWidth() * 0.2);
            float mod;
            // The bottom inset is scaled by mod, 2x for the 48 and 64 dp sizes and 2.5x otherwise,
            // so the icon ends up shorter than it is wide.
            switch(dpSize){
                case 48:
                case 64:
                    mod = 2f;
                    break;
                default:
                    mod = 2.5f;
            }
            orig.setBounds(b.left+px, b.top+px+up, b.right-px, Math.round(b.bottom-px*mod+up));
            // SRC_IN keeps the icon's shape but fills it solid green; the filter is cleared after
            // drawing, so the wrapped drawable is left without it.
            orig.setColorFilter(0xFF7BB865, PorterDuff.Mode.SRC_IN);
            orig.draw(c);
            orig.setColorFilter(null);
        }

        /**
         * Alpha and color filters set on the wrapper are ignored; only draw's own paint and filter
         * apply.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return opacity;
        }

        @Override
        public int getIntrinsicWidth() {
            // Size comes from the 48 dp or 64 dp overlay resource, and any other dpSize uses the
            // 128 dp overlay; the resource is loaded again on every call.
            switch(dpSize){
                case 48:
                    return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_48dp).getIntrinsicWidth();
                case 64:
                    return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_64dp).getIntrinsicWidth();
            }
            return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_128dp).getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            switch(dpSize){
                case 48:
                    return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_48dp).getIntrinsicHeight();
                case 64:
                    return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_64dp).getIntrinsicHeight();

            }
            return SOVA.instance.getResources().getDrawable(R.drawable.ic_online_overlay_for_128dp).getIntrinsicHeight();
        }
    }
}
