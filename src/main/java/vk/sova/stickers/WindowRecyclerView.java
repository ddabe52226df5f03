/*
 * init feeds every touch to a GestureDetector through an item touch listener. A long press over a
 * child opens a centred square PopupWindow showing the decoded file, and lifting or cancelling the
 * touch closes it. The listener never claims events, so scrolling and taps behave as usual.
 */
package vk.sova.stickers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import me.grishka.appkit.views.UsableRecyclerView;

/**
 * The grid of a sticker page. A long press shows the pressed sticker enlarged in a window until
 * the finger is lifted; the callback gives each view's sticker URL ("sova://" and a file path).
 */
public class WindowRecyclerView extends UsableRecyclerView {
    public interface Callback {
        String getURL(View view);
    }

    private Callback callback;
    /**
     * Non-null only while a preview is on screen.
     */
    private PopupWindow preview;

    public WindowRecyclerView(Context context) {
        super(context);
    }

    public WindowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the list is used; without it, touches never reach the detector and
     * callback stays null.
     */
    public void init(Callback callback) {
        this.callback = callback;
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                String url = child == null ? null : WindowRecyclerView.this.callback.getURL(child);
                // Views with no URL, or with a URL of another scheme, get no preview.
                if (url == null || !url.startsWith("sova://"))
                    return;
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(BitmapFactory.decodeFile(url.substring("sova://".length())));
                // Uses the shorter side of the list, so a 1080 × 600 list gives a 600 × 600
                // window.
                int size = Math.min(getWidth(), getHeight());
                preview = new PopupWindow(image, size, size);
                preview.showAtLocation(WindowRecyclerView.this, Gravity.CENTER, 0, 0);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                int action = e.getActionMasked();
                // Checked after the detector has seen the event, so the up that ends a long press
                // closes the window that press opened.
                if (preview != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    preview.dismiss();
                    preview = null;
                }
                return false;
            }
        });
    }
}
