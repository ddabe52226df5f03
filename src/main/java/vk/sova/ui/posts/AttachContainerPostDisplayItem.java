/*
 * A display item that carries a post's attachment list plus margin and repost flags, on top of the
 * entry PostDisplayItem keeps. The list is stored as given, not copied.
 */
package vk.sova.ui.posts;

import java.util.ArrayList;

import vk.sova.NewsEntry;
import vk.sova.attachments.Attachment;

/** The attachments of a post, shown together. */
public class AttachContainerPostDisplayItem extends PostDisplayItem {
    public final ArrayList<Attachment> attachments;
    public final boolean withMargin, isRepost;

    public AttachContainerPostDisplayItem(NewsEntry entry, ArrayList<Attachment> attachments, boolean withMargin, boolean isRepost) {
        super(entry);
        this.attachments = attachments;
        this.withMargin = withMargin;
        this.isRepost = isRepost;
    }
}
