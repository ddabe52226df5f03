/*
 * Lays out an audio player screen made of an art view, an info block, a title block and a controls
 * row. When the height exceeds the width the views are stacked; otherwise the art sits at the left
 * and the rows sit beside it. onFinishInflate must run before measuring, because it finds the four
 * children by id and loads the shadow drawable. onMeasure sizes the art from the space the rows
 * leave, and onLayout moves the art off-screen when it is smaller than 96dp. A shadow is drawn
 * behind the art while it is on-screen, and a hosting activity that implements NAPA is passed the
 * art view after every layout.
 */
package vk.sova.mods.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import me.grishka.appkit.utils.V;

import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.utils.Utils;

public class NPlayerContainer extends ViewGroup {

    /**
     * These are found by id in onFinishInflate and stay null until then, so measuring before
     * inflation finishes would fail.
     */
    View player, infoView, titleView, controlsView;
    /**
     * The art is shown only at this size (96dp) or larger. onMeasure and onLayout both test
     * against it.
     */
    int minPlayerHeight;
    Drawable shadowDrawable;

    /**
     * This is set only when the context resolves to an activity that implements NAPA; otherwise it
     * stays null and no layout callback is made.
     */
    NAPA playerListener = null;

    public NPlayerContainer(Context context) {
        this(context, null);
    }

    public NPlayerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NPlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Activity activity = Utils.castToActivity(context);
        // If castToActivity gives null, instanceof is false, so the listener simply stays null.
        if (activity instanceof NAPA) {
            playerListener = (NAPA) activity;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        player = findViewById(R.id.player_art);
        infoView = findViewById(R.id.info_wrap);
        titleView = findViewById(R.id.block_title);
        controlsView = findViewById(R.id.player_controls);
        minPlayerHeight = V.dp(96);

        shadowDrawable = ViewUtils.getDrawable(getContext(), R.drawable.audio_player_shadow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the bottom padding is honoured: it is removed here and added back in
        // setMeasuredDimension.
        int height = resolveSize(0, heightMeasureSpec)-getPaddingBottom();
        int width = resolveSize(0, widthMeasureSpec);
        // Portrait: the rows are measured first at full width, and the art then gets whatever
        // height they leave.
        if (height > width) {
            int mwSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int mhSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            infoView.measure(mwSpec, mhSpec);
            titleView.measure(mwSpec, mhSpec);
            controlsView.measure(mwSpec, mhSpec);
            // The art is at most width minus 64dp, and no taller than what the three rows leave,
            // clamped to 0. E.g. at density 3, width 1080, height 1800 and rows 700:
            // min(1080-192, 1100) = 888.
            int playerSize = Math.max(0, Math.min(width-V.dp(64), height-sumMeasuredHeight(infoView, titleView, controlsView)));
            // With AT_MOST the art may come out smaller than playerSize. Both dimensions share the
            // limit, so the box is at most square.
            int pSpec = MeasureSpec.makeMeasureSpec(playerSize, MeasureSpec.AT_MOST);
            player.measure(pSpec, pSpec);
        } else {
            // Landscape: the art gets the width left after 320dp of info and 32dp of margins,
            // capped by the height. For example, at density 3, width 1920 and height 1000:
            // min(1920-960-96, 1000) = 864.
            int minInfoWidth = V.dp(320);
            int playerSize = Math.min(Math.max(0, width-minInfoWidth-V.dp(32)), height);
            int pSpec = MeasureSpec.makeMeasureSpec(playerSize, MeasureSpec.AT_MOST);
            player.measure(pSpec, pSpec);
            // An art size below 96dp will be hidden, so the rows then take the full width.
            // Otherwise the rows give up the art size plus its 32dp margins.
            int off = playerSize >= minPlayerHeight ? playerSize + V.dp(32) : 0;
            int mwSpec = MeasureSpec.makeMeasureSpec(width-off, MeasureSpec.EXACTLY);
            int mhSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            infoView.measure(mwSpec, mhSpec);
            titleView.measure(mwSpec, mhSpec);
            controlsView.measure(mwSpec, mhSpec);
        }
        setMeasuredDimension(width, getPaddingBottom()+height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b-t-getPaddingBottom();
        int width = r-l;
        // True means the art is shown, using the same 96dp threshold as onMeasure.
        boolean showPlayerBox = player.getMeasuredHeight() >= minPlayerHeight;
        if (height > width) {
            // The art counts toward the content height only when it is shown, so hiding it leaves
            // more room to distribute.
            int contentHeight = showPlayerBox ? sumMeasuredHeight(player, infoView, titleView, controlsView) : sumMeasuredHeight(infoView, titleView, controlsView);
            int remainingSpace = height-contentHeight;
            int actualY = 0;
            if (showPlayerBox) {
                actualY = layoutCentered(player, width, 0, 0);
            } else {
                // Placing the hidden art wholly at negative coordinates lets the
                // getRight/getBottom checks below treat it as off-screen.
                player.layout(-player.getMeasuredWidth(), -player.getMeasuredHeight(), 0, 0);
            }
            actualY = layoutCentered(infoView, width, 0, actualY);
            // One third of the leftover space goes above the title and one third above the
            // controls; the last third stays below them.
            actualY = layoutCentered(titleView, width, 0, remainingSpace/3+actualY);
            actualY = layoutCentered(controlsView, width, 0, remainingSpace/3+actualY);
        } else {
            int minPlayerMargin = V.dp(16);
            if (showPlayerBox) {
                // The art is centred vertically and sits 16dp in from the left edge.
                int y = (height-player.getMeasuredHeight())/2;
                player.layout(minPlayerMargin, y, minPlayerMargin+player.getMeasuredWidth(), y+player.getMeasuredHeight());
            } else {
                player.layout(-player.getMeasuredWidth(), -player.getMeasuredHeight(), 0, 0);
            }
            int remainingSpace = height-sumMeasuredHeight(infoView, titleView, controlsView);
            int actualY = 0;
            // The title sits at the top, then half the leftover space comes before the controls
            // and half before the info block, so the info block ends near the bottom.
            int baseline = remainingSpace/2;
            // The rows are centred in the area to the right of the art, which keeps a 16dp margin
            // on each side of it.
            int off = showPlayerBox ? minPlayerMargin * 2 + player.getMeasuredWidth() : 0;
            actualY = layoutCentered(titleView, width, off, actualY);
            actualY = layoutCentered(controlsView, width, off,actualY+baseline);
            actualY = layoutCentered(infoView, width, off,actualY+baseline);
        }
        // The shadow reaches 23dp beyond each edge of the art. Its bounds are left unchanged while
        // the art is off-screen.
        if (player.getRight() > 0 && player.getBottom()>0) {
            int x = V.dp(23);
            shadowDrawable.setBounds(player.getLeft()-x, player.getTop()-x, player.getRight()+x, player.getBottom()+x);
        }
        if (playerListener != null)
            playerListener.onLayout(player);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn before the children so the art paints over it.
        if (player.getRight() > 0 && player.getBottom()>0)
            shadowDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Centres the view horizontally between minX and width and returns the y just below it, so
     * calls can be chained downward. For example, width 1000, minX 200 and a view 400 wide give x
     * = (1000-200-400)/2+200 = 400.
     */
    static int layoutCentered(View view, int width, int minX, int y) {
        int x = (width-minX-view.getMeasuredWidth())/2+minX;
        view.layout(x, y, x+view.getMeasuredWidth(), y+view.getMeasuredHeight());
        return y+view.getMeasuredHeight();
    }

    /**
     * The sum is only meaningful after every given view has been measured.
     */
    static int sumMeasuredHeight(View... views) {
        int h = 0;
        for (int i = 0; i < views.length; i++) {
            h += views[i].getMeasuredHeight();
        }
        return h;
    }
}
