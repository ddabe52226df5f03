/*
 * Base type for post and message attachments: each subclass supplies a list row view, a full view
 * and its serialized form.
 */
package vk.sova.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import vk.sova.utils.Serializer;

/** Something attached to a post or message, shown in a list or on its own. */
public abstract class Attachment {
    public abstract View getViewForList(Context ctx, View convertView);

    public abstract View getFullView(Context ctx);

    public abstract void serializeTo(Serializer dest);

    /** Inflates the layout of that name. */
    public static View getReusableView(Context ctx, String layoutName) {
        // Finds the layout id by its name at run time and inflates it with no parent view.
        return LayoutInflater.from(ctx).inflate(ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName()), null);
    }
}
