/*
 * Robolectric tests for the Telegram stickers screen, run against a local stub of the Telegram Bot
 * API served from stubs/telegram-data. Helpers open the screen from the main list as a user would,
 * tap toolbar items by content description, and answer prompt dialogs. Other helpers read the list
 * rows as a pipe-joined string with headers marked by # and collect notification titles. Pack
 * folders are built under the files dir by copying the stub's PNGs, and pack state lives in the
 * tgss preferences. Downloads and checks run in the background, so tests wait for dialogs, rows or
 * notifications with waitFor instead of asserting at once.
 */
package com.galvevan.tsg.g2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vk.sova.TestApi.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevan.drawereditor.DrawerItem;
import com.galvevan.tsg.g2.ui.TelegramStickersPackPage;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.telegram.BotApiServer;
import vk.sova.FragmentWrapperActivity;
import vk.sova.MainActivity;
import vk.sova.R;
import vk.sova.TestApi;
import vk.sova.mods.SOVA;
import vk.sova.ytka.util.ReflectionUtil;

@RunWith(RobolectricTestRunner.class)
public class TelegramStickersTest {
    BotApiServer api;
    Activity act;

    @After
    public void stop() {
        // Reset after each test so an address set by one test does not carry into the next, and
        // the stub is stopped if it is still running.
        LidlR.REAL_TG_IP = null;
        if (api != null)
            api.stop();
    }

    void startApi() throws Exception {
        // Port 0 lets the system pick a free port. The server's url is stored as tgApiUrl so the
        // app talks to the stub, which accepts the key 7:key.
        api = new BotApiServer(0, "7:key", new File("stubs/telegram-data")).start();
        SOVA.pref.edit().putString("tgApiUrl", api.url()).apply();
    }

    static File pack(String name, int count) throws Exception {
        // Files are named 00 plus the index, so only counts below 10 give three-digit names like
        // 002.png. A count of 0 leaves an empty folder.
        File f = new File(SOVA.instance.getFilesDir(), "Telegram Stickers/" + name);
        f.mkdirs();
        for (int i = 1; i <= count; i++)
            Files.copy(new File("stubs/telegram-data/sova_cats/" + i + ".png").toPath(), new File(f, "00" + i + ".png").toPath());
        return f;
    }

    /** Opens the list as the main screen's settings entry does. */
    void open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView items = main.findViewById(R.id.list);
        // Clicks the main list entry with id 16, then picks the third choice in the dialog it
        // opens, and runs the activity that choice started inside FragmentWrapperActivity.
        for (int i = 0; i < items.getCount(); i++)
            if (((DrawerItem) items.getItemAtPosition(i)).id == 16)
                items.performItemClick(null, i, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        act = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's item of that title, as a user does. */
    void tap(String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Toolbar action items are matched by content description, and exactly one must match.
        act.findViewById(R.id.toolbar).findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    String rows() {
        // Idling first lets posted list updates land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = act.findViewById(R.id.list);
        TestApi.layout(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Section headers are bare TextViews and come out as # plus their text; pack rows are
            // read from their title child.
            s.append(row instanceof TextView ? "#" + ((TextView) row).getText() : ((TextView) row.findViewById(R.id.title)).getText()).append('|');
        }
        return s.toString();
    }

    View row(String title) {
        RecyclerView list = act.findViewById(R.id.list);
        // Headers are skipped, and null is returned when no pack row shows that title.
        for (int i = 0; i < list.getChildCount(); i++)
            if (!(list.getChildAt(i) instanceof TextView) && title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    static AlertDialog dialog(String title) throws Exception {
        // Waits until the newest dialog is showing with exactly that title, because dialogs can
        // appear after background work.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's field and presses a button. */
    static void answer(AlertDialog d, String text, int button) {
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(text);
        // The dialog's custom view holds the EditText as its first child. Idling after the click
        // lets the button's handler finish its posted work.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the notifications, one for each download. */
    static String notifications() {
        StringBuilder s = new StringBuilder();
        // Reads each posted notification's android.title extra.
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) SOVA.instance.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            s.append(n.extras.getCharSequence("android.title")).append('|');
        return s.toString();
    }

    @Test
    public void listShowsActiveAndInactivePacksAndTheButtonsMoveThem() throws Exception {
        // b_pack starts disabled through enabled_b_pack false, and a_pack shows its stored title
        // Alpha instead of its folder name.
        pack("a_pack", 1);
        pack("b_pack", 1);
        SOVA.instance.getSharedPreferences("tgss", 0).edit().putString("title_a_pack", "Alpha").putBoolean("enabled_b_pack", false).apply();
        open();
        assertEquals("#Активные наборы|Alpha|#Неактивные наборы|b_pack|", rows());
        // Enabling an inactive pack moves it up at once with no confirmation, and the inactive
        // header disappears once that section is empty.
        row("b_pack").findViewById(R.id.action).performClick();
        assertEquals("#Активные наборы|Alpha|b_pack|", rows());
        // Deactivating asks for confirmation first, so the list stays unchanged until the positive
        // button is pressed.
        row("Alpha").findViewById(R.id.action).performClick();
        assertEquals("#Активные наборы|Alpha|b_pack|", rows());
        dialog("Подтверждение").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("#Активные наборы|b_pack|#Неактивные наборы|Alpha|", rows());
        row("b_pack").findViewById(R.id.action).performClick();
        dialog("Подтверждение").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no active packs left, the active header is gone too, and the change is saved as
        // enabled_a_pack false.
        assertEquals("#Неактивные наборы|Alpha|b_pack|", rows());
        assertFalse(SOVA.instance.getSharedPreferences("tgss", 0).getBoolean("enabled_a_pack", true));
    }

    @Test
    public void addingAPackChecksConnectionThenKeyThenDownloadsIt() throws Exception {
        // The test expects port 1 on the loopback address to give no connection, so the connection
        // check fails and the proxy prompt appears.
        SOVA.pref.edit().putString("tgApiUrl", "http://127.0.0.1:1").apply();
        open();
        tap("Добавить стикерпак");
        AlertDialog proxy = dialog("У вас заблокирован Telegram, введите прокси");
        // The stub starts and the URLs are refreshed before the empty proxy answer, so the next
        // check connects and the key prompt follows.
        startApi();
        com.galvevan.tsg.g2.stickersgrabber.TelegramStickersGrabber.updateURLs();
        answer(proxy, "", AlertDialog.BUTTON_POSITIVE);
        // A wrong key brings a toast and the key prompt again; the key is saved only once it
        // passes.
        answer(dialog(LidlR.ENTER_BOT_API_KEY), "7:wrong", AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = dialog(LidlR.ENTER_BOT_API_KEY);
        assertEquals(LidlR.KEY_CHECK_ERROR_WRONG_KEY, ShadowToast.getTextOfLatestToast());
        answer(again, "7:key", AlertDialog.BUTTON_POSITIVE);
        // A t.me addstickers link is accepted as the pack name, and the row and notification show
        // the title the stub gives.
        answer(dialog(LidlR.ENTER_PACK_NAME), "https://t.me/addstickers/sova_cats", AlertDialog.BUTTON_POSITIVE);
        assertEquals("7:key", SOVA.instance.getSharedPreferences("tgss", 0).getString("bot_key", null));
        waitFor(() -> rows().equals("#Активные наборы|sova cats|"));
        File folder = new File(SOVA.instance.getFilesDir(), "Telegram Stickers/sova_cats");
        assertTrue(new File(folder, "002.png").isFile());
        assertEquals("sova cats загружен|", notifications());
    }

    @Test
    public void proxyPromptSetsOrClearsTheProxyAndClosesOnBadInputOrCancel() throws Exception {
        open();
        // Each case is the input, then the expected proxyIP, proxyPort and proxyUser. An empty
        // answer clears the proxy, leaving port -1 and no IP.
        String[][] cases = {{"127.0.0.2:1080", "127.0.0.2", "1080", null},
                {"https://t.me/socks?server=127.0.0.3&port=9050&user=u&pass=p", "127.0.0.3", "9050", "u"},
                {"https://t.me/socks?server=127.0.0.4&port=9051", "127.0.0.4", "9051", null},
                {"", null, "-1", null}};
        for (String[] c : cases) {
            tap("Настроить прокси");
            answer(dialog("Введите прокси"), c[0], AlertDialog.BUTTON_POSITIVE);
            assertEquals(c[1], SOVA.pref.getString("proxyIP", null));
            assertEquals(c[2], "" + SOVA.pref.getInt("proxyPort", 0));
            assertEquals(c[3], SOVA.pref.getString("proxyUser", null));
        }
        // A malformed input shows a format toast and closes the screen, so the screen is reopened
        // before each one.
        for (String bad : new String[]{"nonsense", "127.0.0.6:", "https://t.me/socks?server=&port=x"}) {
            if (act.isFinishing())
                open();
            tap("Настроить прокси");
            answer(dialog("Введите прокси"), bad, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Неверный формат прокси", ShadowToast.getTextOfLatestToast());
            assertTrue(act.isFinishing());
        }
        open();
        tap("Настроить прокси");
        // Cancelling also closes the screen and stores nothing, so the IP cleared by the empty
        // case stays null.
        answer(dialog("Введите прокси"), "127.0.0.5:1", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
        assertNull(SOVA.pref.getString("proxyIP", null));
    }

    @Test
    public void keyCheckWithoutAnswerOffersRetry() throws Exception {
        startApi();
        open();
        tap("Добавить стикерпак");
        AlertDialog key = dialog(LidlR.ENTER_BOT_API_KEY);
        // Stopping the stub after the prompt appears means the key check gets no answer.
        api.stop();
        answer(key, "7:key", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> LidlR.KEY_CHECK_ERROR_NET.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(LidlR.RETRY, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The key is not stored when it could not be checked. api is set to null because it is
        // already stopped.
        assertNull(SOVA.instance.getSharedPreferences("tgss", 0).getString("bot_key", null));
        api = null;
    }

    @Test
    public void importTakesLinksUpdatesKnownPacksReportsUnknownOnesAndKeepsTheLocalAddress() throws Exception {
        startApi();
        SOVA.instance.getSharedPreferences("tgss", 0).edit().putString("bot_key", "7:key").apply();
        LidlR.REAL_TG_IP = "203.0.113.9"; // a resolved address never replaces the pref's 127.0.0.1
        open();
        // Three adds: a telegram.me link to a new pack, then the bare name again, which updates
        // it, then an unknown name, which is reported as an error.
        String[] names = {"https://telegram.me/addstickers/sova_dogs", "sova_dogs", "nope"};
        String[] done = {"sova dogs загружен|", "sova dogs обновлён|", "Ошибка при загруке nope|"};
        for (int i = 0; i < 3; i++) {
            final String n = done[i];
            tap("Добавить стикерпак");
            answer(dialog(LidlR.ENTER_PACK_NAME), names[i], AlertDialog.BUTTON_POSITIVE);
            // Each round waits for its own notification, so one download finishes before the next
            // add.
            waitFor(() -> notifications().contains(n));
        }
        assertEquals("#Активные наборы|sova dogs|", rows());
        // The failed pack leaves no sticker file behind.
        assertFalse(new File(SOVA.instance.getFilesDir(), "Telegram Stickers/nope/001.png").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void packPageShowsStickersLoadedInBackgroundAndHandsATapToTheKeyboard() throws Exception {
        // cats gets two stickers and empty none; the test takes the service's first active pack as
        // cats and the second as empty.
        File cats = pack("cats", 2);
        pack("empty", 0);
        java.util.List<TelegramStickersPack> packs = TelegramStickersService.getInstance(SOVA.instance).getActivePacksListReference();
        Activity a = Robolectric.setupActivity(Activity.class);
        final String[] picked = new String[1];
        // attachToScroll and listener return the page, so the calls chain; the listener records
        // the picked sticker's url and kind.
        TelegramStickersPackPage page = new TelegramStickersPackPage(a, packs.get(0)).attachToScroll(new RecyclerView.OnScrollListener() {})
                .listener((pack, sticker, url, kind) -> picked[0] = url + " " + kind);
        ViewGroup frame = (ViewGroup) page.getView(a);
        a.setContentView(frame);
        RecyclerView grid = (RecyclerView) frame.getChildAt(0);
        // A 480-pixel-wide layout gives four columns. Both stickers get rows, but the second has
        // no drawable until its background load ends.
        grid.layout(0, 0, 480, 800);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        assertNull(((ImageView) grid.getChildAt(1)).getDrawable());
        waitFor(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        // Frame child 1 is the empty-state view: hidden for cats and shown for the empty pack.
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        // Both loaded stickers are held in the page's private cachedStickers map.
        assertEquals(2, ((java.util.Map<?, ?>) ReflectionUtil.getObject(page, "cachedStickers")).size());
        assertNotNull(page.getTitleDrawable());
        grid.getChildAt(1).performClick();
        // A tap hands the sticker file's absolute path and CUSTOM_STICKER to the listener.
        assertEquals(new File(cats, "002.png").getAbsolutePath() + " CUSTOM_STICKER", picked[0]);
        ViewGroup empty = (ViewGroup) new TelegramStickersPackPage(a, packs.get(1)).attachToScroll(new RecyclerView.OnScrollListener() {}).getView(a);
        assertEquals(View.VISIBLE, empty.getChildAt(1).getVisibility());

        // the cache setting turned on after the page was made
        SOVA.pref.edit().putBoolean("stickersCache", false).commit();
        // The page is made while caching is off and the setting flips before getView, and the
        // stickers must still load.
        TelegramStickersPackPage late = new TelegramStickersPackPage(a, packs.get(0)).attachToScroll(new RecyclerView.OnScrollListener() {});
        SOVA.pref.edit().putBoolean("stickersCache", true).commit();
        ViewGroup lateFrame = (ViewGroup) late.getView(a);
        a.setContentView(lateFrame);
        RecyclerView lateGrid = (RecyclerView) lateFrame.getChildAt(0);
        lateGrid.layout(0, 0, 480, 800);
        waitFor(() -> ((ImageView) lateGrid.getChildAt(1)).getDrawable() != null);
    }
}
