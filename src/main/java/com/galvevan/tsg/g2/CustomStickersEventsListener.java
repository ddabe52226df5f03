/*
 * Callbacks TelegramStickersService makes after changing its active or inactive pack list, so
 * views can reread the live lists.
 */
package com.galvevan.tsg.g2;

/**
 * Told by TelegramStickersService when one of its pack lists has changed.
 */
public interface CustomStickersEventsListener {

    void onActivePacksListChanged();

    void onInactivePacksListChanged();

}
