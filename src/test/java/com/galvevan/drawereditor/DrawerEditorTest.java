/*
 * Robolectric tests for the drawer editor, the menu editor and the drawer customization file.
 * Before and after each test, the static instance field of DrawerCustomizer and
 * MenuFragmentCustomizer is cleared by reflection, so no customization carries over between tests.
 * Rows are read after a forced measure and layout of the RecyclerView, and toolbar actions are
 * fired through the menu as a tap would. Saved files are checked by prefix, as comma-separated
 * entries of a shown flag and an id joined by an underscore.
 */
package com.galvevan.drawereditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galvevan.drawereditor.menufragment.MenuFragmentCustomizer;
import com.galvevan.drawereditor.menufragment.MenuFragmentEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import vk.sova.MainActivity;
import vk.sova.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerEditorTest {
    private Context app;

    @Before
    @After
    public void forgetSingletons() throws Exception {
        // Set here too, so the @After run and the direct calls in customizationFileRules leave app
        // pointing at the application.
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{DrawerCustomizer.class, MenuFragmentCustomizer.class}) {
            // The static field named instance is set to null, so the next customizer built reads
            // the files dir again.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, so posted work is done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        // Measuring with 0,0 gives UNSPECIFIED specs. The fixed 1080 by 4000 layout then binds
        // enough rows that the positions asked for have view holders.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    private static String title(RecyclerView rv, int pos) {
        return ((TextView) row(rv, pos).itemView.findViewById(R.id.title)).getText().toString();
    }

    private static void menu(Toolbar t, int id) {
        // Runs the toolbar menu item's action the same way a tap on it does.
        t.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void drawerEditorReordersHidesAndSavesForTheMainScreen() throws Exception {
        // The main screen starts first so it is running when the editor saves, and its list can be
        // checked afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DrawerEditorActivity editor = Robolectric.setupActivity(DrawerEditorActivity.class);
        RecyclerView rv = editor.findViewById(R.id.recycler);
        DERecyclerAdapter adapter = (DERecyclerAdapter) rv.getAdapter();
        // Moves the first item, id 0 (switch account), to position 3, so ids 1 to 3 shift up one
        // place and newsfeed, id 1, becomes row 0.
        adapter.moveItem(0, 3);
        assertEquals(app.getString(R.string.drawer_item_switch_account), title(rv, 3));
        ((Switch) row(rv, 0).itemView.findViewById(R.id.hide_switch)).performClick();
        // A hidden row keeps its place and gets the hidden suffix on its title.
        assertEquals(app.getString(R.string.newsfeed) + " (" + app.getString(R.string.drawer_editor_hidden) + ")", title(rv, 0));
        // Row 12 cannot be hidden, so its switch is gone; customizationFileRules checks that index
        // 12 of the default list has canBeHidden false.
        assertEquals(View.GONE, row(rv, 12).itemView.findViewById(R.id.hide_switch).getVisibility());

        menu((Toolbar) editor.findViewById(R.id.toolbar), R.id.action_save);
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.drawer_editor_customization_was_saved), ShadowToast.getTextOfLatestToast());
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "drawer_customization").toPath()));
        // 0_1 is newsfeed hidden, followed by ids 2 and 3 shown, then the moved id 0.
        assertTrue(saved, saved.startsWith("0_1,1_2,1_3,1_0,1_4,"));
        idle();
        ListView list = main.get().findViewById(R.id.list);
        // The hidden newsfeed is left out of the main screen's list, so feedback, id 2, heads it.
        assertEquals(16, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.feedback), ((com.galvevan.drawereditor.DrawerItem) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void discardWritesNothing() {
        DrawerEditorActivity editor = Robolectric.setupActivity(DrawerEditorActivity.class);
        RecyclerView rv = editor.findViewById(R.id.recycler);
        ((DERecyclerAdapter) rv.getAdapter()).moveItem(0, 3);
        ((Switch) row(rv, 0).itemView.findViewById(R.id.hide_switch)).performClick();
        menu((Toolbar) editor.findViewById(R.id.toolbar), R.id.action_discard);
        assertTrue(editor.isFinishing());
        // Discard writes no file, and the loaded customization still has id 0 first and row 1
        // shown.
        assertFalse(new File(app.getFilesDir(), "drawer_customization").exists());
        // the drawer keeps its order and shown items
        ArrayList<DrawerItem> items = DrawerCustomizer.getInstance(app).getCustomization();
        assertEquals(0, items.get(0).id);
        assertFalse(items.get(1).hidden);

        MenuFragmentEditorActivity menuEditor = Robolectric.setupActivity(MenuFragmentEditorActivity.class);
        ((DERecyclerAdapter) ((RecyclerView) menuEditor.findViewById(R.id.drawer_editor_recycler)).getAdapter()).moveItem(0, 3);
        ((View) vk.sova.ytka.util.ReflectionUtil.getObject(menuEditor.findViewById(R.id.toolbar), "mNavButtonView")).performClick();
        assertTrue(menuEditor.isFinishing());
        assertEquals(0, MenuFragmentCustomizer.getInstance(app).getCustomization().get(0).id);
    }

    @Test
    public void menuEditorLeavesOutDockedItemsAndSavesOnDone() throws Exception {
        MenuFragmentEditorActivity editor = Robolectric.setupActivity(MenuFragmentEditorActivity.class);
        RecyclerView rv = editor.findViewById(R.id.drawer_editor_recycler);
        // the dock holds news (1), messages (3), friends (4) and notifications (2)
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.drawer_item_switch_account), title(rv, 0));
        assertEquals(app.getString(R.string.menu_groups), title(rv, 1));
        ((DERecyclerAdapter) rv.getAdapter()).moveItem(1, 0);
        ((Switch) row(rv, 1).itemView.findViewById(R.id.hide_switch)).performClick();
        menu((Toolbar) editor.findViewById(R.id.toolbar), R.id.action_d_ed_done);
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "mf_customization").toPath()));
        // 1_6 follows because photos, id 6, is the next item that is not docked.
        assertTrue(saved, saved.startsWith("1_5,0_0,1_6,"));
        assertEquals(app.getString(R.string.customization_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customizationFileRules() throws Exception {
        File file = new File(app.getFilesDir(), "drawer_customization");
        try (FileWriter w = new FileWriter(file)) {
            // Three entries: id 0 shown, id 2 hidden, and an unknown id 99, which still gets an
            // item whose name ends in 99.
            w.write("1_0,0_2,1_99");
        }
        ArrayList<DrawerItem> items = DrawerCustomizer.getInstance(app).getCustomization();
        assertEquals(3, items.size());
        assertFalse(items.get(0).hidden);
        assertTrue(items.get(1).hidden);
        assertEquals(2, items.get(1).id);
        assertEquals("???????????? 99", items.get(2).name);

        // an empty or broken file gives the default list
        for (String broken : new String[]{"", "1_0,x"}) {
            forgetSingletons();
            try (FileWriter w = new FileWriter(file)) {
                w.write(broken);
            }
            assertEquals(DrawerItem.TOTAL_ITEMS_COUNT, DrawerCustomizer.getInstance(app).getCustomization().size());
        }

        forgetSingletons();
        // With no file at all, the default list is used as well.
        assertTrue(file.delete());
        items = DrawerCustomizer.getInstance(app).getCustomization();
        assertEquals(DrawerItem.TOTAL_ITEMS_COUNT, items.size());
        assertFalse(items.get(12).canBeHidden);
    }
}
