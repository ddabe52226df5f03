/*
 * Builds the main screen: a toolbar, a dock, and a list of the drawer items the user has not
 * hidden, kept in DrawerCustomizer's order. Taps in the list, in the dock and in the hidden-items
 * dialog all reach open. open switches on the item id to start a screen, a request or a dialog,
 * and ids it does not list do nothing. showItems renders any item list the same way, so the main
 * list and the hidden-items dialog share it.
 */
package vk.sova;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevan.drawereditor.DrawerCustomizer;
import com.galvevan.drawereditor.DrawerEditorActivity;
import com.galvevan.drawereditor.DrawerItem;
import com.galvevan.drawereditor.menufragment.MenuFragmentEditorActivity;
import com.galvevan.tsg.g2.fragments.TelegramStickersListFragment;

import java.util.ArrayList;
import java.util.List;

import me.grishka.appkit.utils.V;

import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.audio.AudioGet;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;
import vk.sova.auth.VKAccountManager;
import vk.sova.data.Groups;
import vk.sova.data.VKList;
import vk.sova.fragments.fave.FaveFragment;
import vk.sova.mods.audio.NAPA;
import vk.sova.mods.ui.ProxyFragment;
import vk.sova.navigation.Navigate;
import vk.sova.navigation.ToolbarHelper;
import vk.sova.ui.navigation.NavigationDelegateActivity;

/**
 * The main screen: the drawer's visible items in their saved order above the dock. An item opens
 * the screen the app has for it.
 */
public class MainActivity extends NavigationDelegateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ToolbarHelper.onViewCreated(toolbar);

        bottom_menu = findViewById(R.id.dock);
        buildDock().setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Dock menu item ids are mapped back to drawer items, so a dock tap and a list tap
                // on the same item act alike.
                open(DrawerItem.fromId(MainActivity.this, item.getItemId()));
                return true;
            }
        });

        ListView list = findViewById(R.id.list);
        List<DrawerItem> visible = new ArrayList<>();
        // Only items not marked hidden are listed here; the hidden ones stay reachable through the
        // dialog opened by id 15.
        for (DrawerItem item : DrawerCustomizer.getInstance(this).getCustomization())
            if (!item.hidden)
                visible.add(item);
        showItems(list, visible);
        // The user's communities are loaded at start, so the player's broadcast targets are there when asked.
        Groups.reload(false);
    }

    private void showItems(ListView list, final List<DrawerItem> items) {
        list.setAdapter(new ArrayAdapter<DrawerItem>(this, android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView may hand back a recycled row, so the text and icon are set on
                // every call to overwrite it. The item's name replaces the adapter's default
                // toString text.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(items.get(position).name);
                // The icon goes on the start side, which is the right side in right-to-left
                // layouts.
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(items.get(position).iconRes, 0, 0, 0);
                tv.setCompoundDrawablePadding(V.dp(16));
                return tv;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
    }

    void open(DrawerItem item) {
        // Ids not listed here do nothing when tapped.
        switch (item.id) {
            case 10:
                Bundle fave = new Bundle();
                fave.putInt("sova_tab", 3);
                Navigate.to(FaveFragment.class, fave, this);
                break;
            case 8:
                // Loads the current account's tracks behind a progress dialog, plays them from the
                // first one and then opens NAPA. A failure shows a toast and opens nothing.
                new AudioGet(VKAccountManager.getCurrent().getUid()).setCallback(new Callback<VKList<MusicTrack>>() {
                    @Override
                    public void success(VKList<MusicTrack> tracks) {
                        AudioFacade.play(tracks, 0);
                        startActivity(new Intent(MainActivity.this, NAPA.class));
                    }

                    @Override
                    public void fail(VKAPIRequest.VKErrorResponse error) {
                        error.showToast(MainActivity.this);
                    }
                }).wrapProgress(this).exec(this);
                break;
            case 14:
                startActivity(new Intent(this, DrawerEditorActivity.class));
                break;
            case 15:
                List<DrawerItem> hidden = new ArrayList<>();
                for (DrawerItem i : DrawerCustomizer.getInstance(this).getCustomization())
                    if (i.hidden)
                        hidden.add(i);
                // The dialog lists the items hidden from the main list, in their saved order.
                ListView list = new ListView(this);
                final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(item.name).setView(list).show();
                // showItems sets its own click listener too. The one below replaces it, so a tap
                // closes the dialog before opening the item.
                showItems(list, hidden);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // getItemAtPosition returns the adapter's DrawerItem, the same object as
                        // the one in hidden at that position.
                        open((DrawerItem) parent.getItemAtPosition(position));
                    }
                });
                break;
            case 16:
                showSettings(item.name);
                break;
        }
    }

    private void showSettings(String title) {
        // The entry order is the which index used below: 0 opens MenuFragmentEditorActivity, 1 the
        // proxy screen, and 2 the sticker list.
        final String[] entries = {getString(R.string.drawer_edit), getString(R.string.external_proxy), getString(R.string.telegram_stickers)};
        new AlertDialog.Builder(this).setTitle(title).setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, MenuFragmentEditorActivity.class));
                        break;
                    case 1:
                        Navigate.to(ProxyFragment.class, null, MainActivity.this);
                        break;
                    case 2:
                        Bundle args = new Bundle();
                        // The sticker screen's title is the entry's own label.
                        args.putString("name", entries[2]);
                        args.putString("url", "https://t.me/addstickers/");
                        Navigate.to(TelegramStickersListFragment.class, args, MainActivity.this);
                        break;
                }
            }
        }).show();
    }
}
