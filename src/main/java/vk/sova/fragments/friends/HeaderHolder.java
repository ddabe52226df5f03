/*
 * Shows a plain string title; the root view of R.layout.list_header must be a TextView, because
 * onBind casts itemView to one.
 */
package vk.sova.fragments.friends;

import android.view.ViewGroup;
import android.widget.TextView;

import vk.sova.R;
import vk.sova.ui.holder.RecyclerHolder;

/** A section header row of a list. */
public class HeaderHolder extends RecyclerHolder<String> {
    public HeaderHolder(ViewGroup parent) {
        super(R.layout.list_header, parent);
    }

    @Override
    public void onBind(String title) {
        ((TextView) itemView).setText(title);
    }
}
