/*
 * Screen where the user reorders drawer items and turns their visibility on or off, then saves or
 * discards. onCreate sets up a toolbar whose menu is inflated by hand, copies the cached
 * customization into a private list and gives that list to the adapter. An ItemTouchHelper handles
 * vertical drags, which start from each row's handle rather than a long press, and passes moves to
 * the adapter. Save writes the list through the customizer, refreshes views and closes the screen;
 * discard just closes it and leaves the saved state as it was.
 */
package com.galvevan.drawereditor;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import me.grishka.appkit.utils.V;

import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;
import vk.sova.navigation.ToolbarHelper;

public class DrawerEditorActivity extends AppCompatActivity
{
    DrawerCustomizer drawerCustomizer;
    ArrayList<DrawerItem> drawerItems;
    ItemTouchHelper itemTouchHelper;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_de_editor);

        toolbar = findViewById(vk.sova.R.id.toolbar);
        toolbar.setTitle(R.string.drawer_editor_customization);
        ToolbarHelper.onViewCreated(toolbar);
        toolbar.setBackgroundColor(SOVA.getColor(R.color.brand_primary));
        // The status bar color is set only on API 23 and above, from the theme's primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().setStatusBarColor(ViewUtils.fetchSystemColor(this, vk.sova.R.attr.colorPrimary));
        toolbar.setNavigationIcon(SOVA.scaleDrawable(vk.sova.R.drawable.ic_back, V.dp(96), V.dp(96)));
        // Toolbar menu clicks go through onOptionsItemSelected, so save and discard are handled in
        // one place.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                return onOptionsItemSelected(item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The menu is inflated straight into the toolbar here, not through the activity's own
        // options menu.
        invalidateToolbarMenu();

        drawerCustomizer = DrawerCustomizer.getInstance(this);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // The adapter works on a copy of the cached list, so moves and toggles reach the drawer
        // only through save.
        drawerItems = new ArrayList<>();
        for (DrawerItem item : drawerCustomizer.getCustomization())
            drawerItems.add(item.copy());
        final DERecyclerAdapter adapter = new DERecyclerAdapter(this, drawerItems);
        recycler.setAdapter(adapter);

        // Only up and down drags are allowed; the swipe flags are 0, so onSwiped is never called.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Returning true tells the helper the move took place, so the drag goes on from
                // the new position.
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

            @Override
            public boolean isLongPressDragEnabled()
            {
                // A long press starts no drag; only the handle does, through startDrag in the
                // adapter.
                return false;
            }
        });

        // The adapter needs the helper to start drags from its handles, and attaching it lets the
        // helper track those drags on this list.
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recycler);
    }

    /**
     * Any error while rebuilding is logged and dropped, leaving the toolbar with whatever menu it
     * then has.
     */
    private void invalidateToolbarMenu()
    {
        try
        {
            toolbar.getMenu().clear();
            onCreateOptionsMenu(toolbar.getMenu());
        } catch (Throwable t)
        {
            Log.e("AppKit", "error invalidateToolbarMenu");
        }

    }

    /**
     * Sends the activity's menu invalidation to the toolbar, so a call to it rebuilds the toolbar
     * menu.
     */
    @Override
    public void invalidateOptionsMenu()
    {
        invalidateToolbarMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_de_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_save:
                // A failed write keeps the screen open with the edits.
                if (!drawerCustomizer.saveCustomization(drawerItems))
                    return true;
                Toast.makeText(this, getString(R.string.drawer_editor_customization_was_saved), Toast.LENGTH_SHORT).show();
                // After a save, views are refreshed through SOVA.refreshViews before the screen
                // closes.
                SOVA.refreshViews();
                finish();
                return true;
            case R.id.action_discard:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
