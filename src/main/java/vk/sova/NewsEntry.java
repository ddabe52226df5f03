package vk.sova;

/** A post of the news feed; the article code only passes it on to its display items. */
public class NewsEntry {
}
