/*
 * Shows an editable list of drawer items, each row with an icon, a title and a switch, and changes
 * the list it was given in place. Rows are reordered through moveItem, which the activity's drag
 * callback calls, and a drag starts only when a row's handle is pressed and a touch helper has
 * been set. Flipping a switch toggles the item's hidden flag and rebinds the row, so the title
 * gains or loses the hidden suffix. The caller sees every move and toggle, because the adapter
 * edits that same list.
 */
package com.galvevan.drawereditor;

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

public class DERecyclerAdapter extends RecyclerView.Adapter<DERecyclerAdapter.ViewHolder>
{
    private LayoutInflater mInflater;
    private ArrayList<DrawerItem> mItems;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Suffix for the titles of hidden items, built once in the constructor as a space and the
     * localized word in parentheses.
     */
    private String hidden;

    public DERecyclerAdapter(Context c, ArrayList<DrawerItem> items)
    {
        mInflater = LayoutInflater.from(c);
        mItems = items;
        hidden = " ("+c.getString(R.string.drawer_editor_hidden)+")";
    }

    /**
     * Drags can start only after this is called; until then a press on a row's handle does
     * nothing.
     */
    public void setItemTouchHelper(ItemTouchHelper helper)
    {
        mItemTouchHelper = helper;
    }

    public void moveItem(int fromPosition, int toPosition)
    {
        // The item travels one slot at a time by adjacent swaps, so the rows in between each shift
        // by one. Moving 1 to 3 in [A,B,C,D] swaps 1 and 2, then 2 and 3, giving [A,C,D,B]. A
        // single swap of the two ends would not match the one-item move reported to the view.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        return new ViewHolder(mInflater.inflate(R.layout.item_de_drawer_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        DrawerItem item = mItems.get(i);
        String title = item.name;
        if(item.hidden)
            title += hidden;
        viewHolder.title.setText(title);
        viewHolder.icon.setImageResource(item.iconRes);
        // The flag stops setChecked from acting as a user toggle, which would flip hidden again on
        // every bind.
        viewHolder.suppressCheckCallback = true;
        viewHolder.aSwitch.setChecked(!item.hidden);
        viewHolder.suppressCheckCallback = false;
        // Items that cannot be hidden get no switch, and a gone view takes no space in the row.
        viewHolder.aSwitch.setVisibility(item.canBeHidden?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private ImageView icon;
        private Switch aSwitch;
        /**
         * True only while onBindViewHolder sets the switch; the switch listener reads it.
         */
        private boolean suppressCheckCallback = false;

        private ViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the icon shows the item's name in a toast, looked up by the holder's
                    // current adapter position.
                    Toast.makeText(v.getContext(), mItems.get(getAdapterPosition()).name, Toast.LENGTH_SHORT).show();
                }
            });
            title = itemView.findViewById(R.id.title);

            aSwitch = itemView.findViewById(R.id.hide_switch);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The listener flips the stored flag rather than copying isChecked, since the
                    // switch is checked exactly when the item is shown. notifyItemChanged rebinds
                    // the row so the title suffix follows.
                    if(!suppressCheckCallback)
                    {
                        int pos = getAdapterPosition();
                        DrawerItem item = mItems.get(pos);
                        item.hidden = !item.hidden;
                        notifyItemChanged(pos);
                    }
                }
            });
            View dragHandle = itemView.findViewById(R.id.drag_handle);
            dragHandle.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // ACTION_DOWN is consumed and turned into a click, so the drag starts on first
                    // touch with no long press. Every other event returns false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        v.performClick();
                        return true;
                    } else
                        return false;
                }
            });
            dragHandle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no helper set, the press is ignored.
                    if (mItemTouchHelper!=null)
                        mItemTouchHelper.startDrag(DERecyclerAdapter.ViewHolder.this);
                }
            });
        }
    }
}
