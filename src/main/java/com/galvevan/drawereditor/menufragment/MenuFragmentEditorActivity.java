/*
 * Builds a drawer editor screen. It has a toolbar carrying the editor's done menu and a recycler
 * listing copies of the customizer's items, which can be reordered by vertical drag. The toolbar
 * is not installed as the action bar, so its menu is inflated by hand and its clicks are forwarded
 * to onOptionsItemSelected. The done action saves through MenuFragmentCustomizer, then shows a
 * toast, refreshes views and closes; the navigation icon only closes.
 */
package com.galvevan.drawereditor.menufragment;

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

import com.galvevan.drawereditor.DERecyclerAdapter;
import com.galvevan.drawereditor.DrawerItem;

import java.util.ArrayList;

import me.grishka.appkit.utils.V;

import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;
import vk.sova.navigation.ToolbarHelper;

/**
 * Screen for reordering drawer items. It edits a copy of the customizer's cached list and persists
 * it when the done action is chosen.
 */
public class MenuFragmentEditorActivity extends AppCompatActivity {
    Toolbar toolbar;
    MenuFragmentCustomizer mfCustomizer;
    ArrayList<DrawerItem> mfItems;
    ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_activity_editor);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.drawer_edit);
        ToolbarHelper.onViewCreated(toolbar);
        toolbar.setBackgroundColor(SOVA.getColor(R.color.brand_primary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ViewUtils.fetchSystemColor(this, R.attr.colorPrimary));
        }
        // The navigation icon reuses the done drawable, scaled to 96 dp square, though its click
        // only finishes the activity.
        toolbar.setNavigationIcon(SOVA.scaleDrawable(R.drawable.ic_ab_done_white_24dp, V.dp(96.0f), V.dp(96.0f)));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the toolbar menu now, since nothing else inflates it for this toolbar.
        invalidateToolbarMenu();

        mfCustomizer = MenuFragmentCustomizer.getInstance(this);

        RecyclerView recycler = findViewById(R.id.drawer_editor_recycler);
        final DERecyclerAdapter adapter;
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // A copy of the cached list goes to the adapter and later to saveCustomization, so the
        // saved order is whatever the adapter leaves in it and the back arrow keeps the cache.
        mfItems = new ArrayList<>();
        for (DrawerItem item : mfCustomizer.getCustomization())
            mfItems.add(item.copy());
        adapter = new DERecyclerAdapter(this, mfItems);
        recycler.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Allows up and down dragging only; the swipe flags are 0, so onSwiped is never
                // called.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Positions come from the two holders at each step of a drag; returning true tells
                // the helper the move happened.
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With long-press dragging off, a drag starts only when startDrag is called on the
                // helper, which the adapter receives below.
                return false;
            }
        });
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recycler);
    }

    private void invalidateToolbarMenu() {
        try {
            // Clearing first keeps repeated calls from adding the menu items twice; any error is
            // logged and ignored.
            toolbar.getMenu().clear();
            onCreateOptionsMenu(toolbar.getMenu());
        } catch (Throwable x) {
            Log.e("AppKit", "error invalidateToolbarMenu");
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        // Redirects menu invalidation to the toolbar, which holds this screen's menu.
        invalidateToolbarMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.de_activity_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_d_ed_done:
                // If saving fails, the screen stays open with no message, and the handled click
                // still returns true.
                if (!mfCustomizer.saveCustomization(mfItems))
                    return true;
                Toast.makeText(this, getString(R.string.customization_applied), Toast.LENGTH_SHORT).show();
                SOVA.refreshViews();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
