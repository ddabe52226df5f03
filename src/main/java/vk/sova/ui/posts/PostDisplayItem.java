/*
 * Base for feed display items; each one holds the news entry it was built from.
 */
package vk.sova.ui.posts;

import vk.sova.NewsEntry;

/** One part of a post as the feed shows it. */
public abstract class PostDisplayItem {
    public final NewsEntry entry;

    protected PostDisplayItem(NewsEntry entry) {
        this.entry = entry;
    }
}
