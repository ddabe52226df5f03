/*
 * Declares the callback that action sheets call with the item and the id of the action that was
 * tapped.
 */
package com.vk.music.fragment.menu;

/** A sheet of actions on an item. */
public class ActionsBottomSheet {
    public interface Callback<T> {
        void onActionClick(T item, int id);
    }
}
