/*
 * Shapes the Fresco hierarchy as a circle; loading and everything else come from VKImageView.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

/** A round VKImageView. */
public class VKCircleImageView extends VKImageView {
    public VKCircleImageView(Context context) {
        super(context);
    }

    public VKCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildHierarchy(GenericDraweeHierarchyBuilder builder) {
        // Called from VKImageView's constructor before the hierarchy is built, so the circle
        // applies from the start while this class's own fields aren't set yet.
        builder.setRoundingParams(RoundingParams.asCircle());
    }
}
