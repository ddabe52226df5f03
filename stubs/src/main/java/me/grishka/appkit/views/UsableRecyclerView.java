// Stand-in for the appkit library, which no registry serves: only the members the app calls.
package me.grishka.appkit.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A RecyclerView whose adapter and holders are its own nested types. */
public class UsableRecyclerView extends RecyclerView {
    /**
     * Plain RecyclerView here, without the item click handling that appkit's adds.
     */
    public UsableRecyclerView(Context context) {
        super(context);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
