/*
 * Base list-row holder. The constructor inflates the layout as a detached view with the parent's
 * layout params. bind stores the item before calling the subclass's onBind, so getItem already
 * returns that item inside onBind.
 */
package vk.sova.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.grishka.appkit.views.UsableRecyclerView;

/** A list row inflated from a layout, bound to one item. */
public abstract class RecyclerHolder<T> extends UsableRecyclerView.ViewHolder {
    protected T item;

    public RecyclerHolder(int layout, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public View $(int id) {
        return itemView.findViewById(id);
    }

    public T getItem() {
        return item;
    }

    public void bind(T item) {
        this.item = item;
        onBind(item);
    }

    public abstract void onBind(T item);

    public String getString(int res) {
        return itemView.getContext().getString(res);
    }
}
