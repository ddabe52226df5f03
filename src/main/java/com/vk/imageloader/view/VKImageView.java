/*
 * Loads images by URL with the app's HTTP client instead of Fresco's pipeline: load resets the
 * hierarchy, decodes the bitmap on a shared three-thread pool, optionally blurs it, and sets it on
 * the main thread. The url field is the last requested URL, and a result is applied only while it
 * still matches, so a reused view shows its newest image. Subclasses shape the hierarchy through
 * buildHierarchy, which runs from the constructors.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.vk.core.network.Network;
import com.vk.imageloader.transform.BlurPostProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import vk.sova.Log;
import vk.sova.ViewUtils;

/**
 * An image view that fetches its image through Network's client and shows it in its Fresco
 * hierarchy. Subclasses shape the hierarchy in buildHierarchy.
 */
public class VKImageView extends GenericDraweeView {
    /**
     * Shared by all instances: at most three downloads run at once, and the rest queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private BlurPostProcessor postprocessor;
    /**
     * The last URL asked for; the completion check compares against it.
     */
    private String url;

    public VKImageView(Context context) {
        super(context);
        init();
    }

    public VKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Runs the subclass hook before the hierarchy is built and set.
        buildHierarchy(builder);
        setHierarchy(builder.build());
    }

    /**
     * By default the plain hierarchy is kept.
     */
    protected void buildHierarchy(GenericDraweeHierarchyBuilder builder) {
    }

    public void setPostprocessor(BlurPostProcessor postprocessor) {
        this.postprocessor = postprocessor;
    }

    /** Null clears the image as well. */
    @Override
    public void setController(DraweeController controller) {
        super.setController(controller);
        // Clearing url also discards any load still running, because its result no longer matches.
        if (controller == null && hasHierarchy()) {
            url = null;
            getHierarchy().reset();
        }
    }

    /** Fetches the image off the main thread and shows it, unless another load came after. */
    public void load(final String url) {
        this.url = url;
        getHierarchy().reset();
        // setImageResource may have put another drawable in the view: the hierarchy is shown again
        setHierarchy(getHierarchy());
        // Null leaves the view empty, and any earlier load is ignored since url no longer matches.
        if (url == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try (Response response = Network.getDefaultClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    // postprocessor is read when the task runs, so a change made after load still
                    // applies.
                    if (bmp != null && postprocessor != null)
                        bmp = postprocessor.process(bmp);
                } catch (Exception e) {
                    // A failure leaves bmp null, so nothing is set and the reset hierarchy stays.
                    Log.e("sova", "image " + url + " not loaded", e);
                }
                final Bitmap image = bmp;
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: load(a) then load(b) before a finishes; a's bitmap arrives
                        // while url is b, so it is dropped. Progress 1 with immediate true shows
                        // it at once as the final image.
                        if (image != null && url.equals(VKImageView.this.url))
                            getHierarchy().setImage(new BitmapDrawable(getResources(), image), 1f, true);
                    }
                });
            }
        });
    }
}
