/*
 * Shows the drawer items as rows, each with an icon, a title that gets a suffix when hidden, and a
 * visibility switch, and lets the user reorder and hide them. The list passed in is edited in
 * place: moveItem reorders it and the switch flips an item's hidden flag, so the caller sees every
 * change in that same list. Dragging starts from a row's handle through an ItemTouchHelper given
 * by setItemTouchHelper; until one is set the handle does nothing.
 */
package com.galvevan.drawereditor.drawereditor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import vk.sova.R;

public class DERecyclerAdapter extends RecyclerView.Adapter<DERecyclerAdapter.ViewHolder> {

    private ArrayList<DrawerItem> mItems;
    private LayoutInflater mInflater;
    private ItemTouchHelper mItemTouchHelper;

    private String hidden;

    public DERecyclerAdapter(Context c, ArrayList<DrawerItem> mItems) {
        this.mItems = mItems;
        mInflater = LayoutInflater.from(c);
        // Built once from the string resource and appended to the titles of hidden items in
        // onBindViewHolder.
        hidden = " ("+c.getString(R.string.hidden)+")";
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }

    /**
     * Shifts the item at from to position to by adjacent swaps, so the items in between move one
     * step; e.g. from 1 to 3 on [A,B,C,D] swaps 1,2 then 2,3, giving [A,C,D,B].
     */
    public void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }

        notifyItemMoved(from, to);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.drawer_editor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        DrawerItem item = mItems.get(i);

        String title = item.name;

        if (item.hidden)
            title += hidden;

        viewHolder.title.setText(title);
        viewHolder.icon.setImageResource(item.iconRes);
        // A checked switch means the item is shown. Clearing the flag right after the call keeps
        // later user taps effective.
        viewHolder.ignoreSwitchChanges = true;
        viewHolder.aSwitch.setChecked(!item.hidden);
        viewHolder.ignoreSwitchChanges = false;
        // Items that cannot be hidden, such as id 12, get no switch at all.
        viewHolder.aSwitch.setVisibility(item.canBeHidden ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mItems == null ? 0 : mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private Switch aSwitch;

        // Set while binding so programmatic setChecked calls don't toggle the item
        private boolean ignoreSwitchChanges = false;

        private ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the icon shows the item's name as a short toast.
                    Toast.makeText(v.getContext(), mItems.get(getAdapterPosition()).name, Toast.LENGTH_SHORT).show();
                }
            });
            title = itemView.findViewById(R.id.title);
            aSwitch = itemView.findViewById(R.id.sw);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!ignoreSwitchChanges){
                        int pos = getAdapterPosition();
                        DrawerItem item = mItems.get(pos);
                        // Toggles rather than copying isChecked; the rebind that follows updates
                        // the title suffix and resets the switch under the guard.
                        item.hidden = !item.hidden;
                        notifyItemChanged(pos);
                    }
                }
            });
            View dragHandle = itemView.findViewById(R.id.drag_handle);
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Turns a touch-down on the handle into a click, so dragging starts at once
                    // without waiting for the press to end; returning true consumes the event.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        v.performClick();
                        return true;
                    }
                    return false;
                }
            });
            dragHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null until setItemTouchHelper is called.
                    if (mItemTouchHelper != null)
                        mItemTouchHelper.startDrag(ViewHolder.this);
                }
            });
        }
    }
}
