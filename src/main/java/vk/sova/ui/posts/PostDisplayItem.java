package vk.sova.ui.posts;

/** One part of a post as the feed shows it. */
public abstract class PostDisplayItem {
}
