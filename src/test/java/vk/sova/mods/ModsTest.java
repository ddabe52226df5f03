/*
 * Checks three mod helpers under native graphics. OnlineMod's platform icons are read back as real
 * pixels, Stopwatch's log line is parsed for its time, and Conversation's parsing is checked for
 * chat and user peers.
 */
package vk.sova.mods;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import vk.sova.R;
import vk.sova.mods.messages.Conversation;
import vk.sova.mods.time.Stopwatch;
import vk.sova.mods.ui.OnlineMod;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModsTest {
    /**
     * Renders the drawable at its intrinsic size and returns the pixel at half the width and one
     * third of the height. An intrinsic size of zero or less makes createBitmap throw.
     */
    private static int centre(Drawable d) {
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 3);
    }

    @Test
    public void onlineIconsFollowThePlatformCodes() {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        // Code 0 sets no drawable.
        OnlineMod.setOnlineImage(iv, 48, 0);
        assertNull(iv.getDrawable());
        OnlineMod.setOnlineImage(iv, 48, 4);
        Drawable pc = iv.getDrawable();
        // Code 4 gives a drawable as wide as the 48 dp overlay, matching the size passed in.
        assertEquals(SOVA.getDrawable(R.drawable.ic_online_overlay_for_48dp).getIntrinsicWidth(), pc.getIntrinsicWidth());
        // the platform icon is drawn green inside the circle
        assertEquals(0xFF7BB865, centre(pc));
        OnlineMod.setOnlineImage(iv, 48, 999);
        // An unrecognised code leaves the earlier drawable in place.
        assertSame(pc, iv.getDrawable());
        // getCircleDrawable(1) is sized like the 128 dp overlay.
        assertEquals(SOVA.getDrawable(R.drawable.ic_online_overlay_for_128dp).getIntrinsicWidth(), OnlineMod.getCircleDrawable(1).getIntrinsicWidth());

        Drawable white = OnlineMod.getWhiteDrawable(3682744);
        int px = centre(white);
        assertEquals(107, Color.alpha(px));
        // OR-ing full alpha into both sides compares only the colour channels, so the pixel must
        // be white with alpha 107.
        assertEquals(Color.WHITE | 0xFF000000, px | 0xFF000000);
        // The gray lookups are matched by intrinsic height against the android, phone and web
        // icons for the values given.
        assertEquals(SOVA.getDrawable(R.drawable.ic_online_android).getIntrinsicHeight(), OnlineMod.getGrayDrawableById(3682744).getIntrinsicHeight());
        assertEquals(SOVA.getDrawable(R.drawable.ic_online_phone).getIntrinsicHeight(), OnlineMod.getGrayDrawableById(3502557).getIntrinsicHeight());
        assertEquals(SOVA.getDrawable(R.drawable.ic_online_web).getIntrinsicHeight(), OnlineMod.getGrayDrawable(0).getIntrinsicHeight());
    }

    @Test
    public void stopwatchLogsTheTimeBetweenStartAndStop() throws Exception {
        Stopwatch.startTracking("load");
        Thread.sleep(20);
        Stopwatch.stopTracking("load");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sova-stopwatch");
        String last = logs.get(logs.size() - 1).msg;
        // The regex keeps the digits between "consumed: " and "ms". If the line has another shape,
        // the whole line is left unchanged and parseLong throws.
        long consumed = Long.parseLong(last.replaceAll(".*consumed: (\\d+)ms", "$1"));
        // The lower bound comes from the 20 ms sleep; the upper bound only rejects values far out
        // of range.
        assertTrue(last, consumed >= 20 && consumed < 5000);
    }

    /**
     * org.json accepts the single quotes. The peer is of type chat and carries chat_settings, and
     * the second test copies and edits this object.
     */
    private static final String CHAT = "{'peer':{'id':2000000001,'type':'chat','local_id':1},'in_read':5,'out_read':4,"
            + "'last_message_id':6,'can_send_money':false,'can_receive_money':true,'can_write':{'allowed':true},"
            + "'chat_settings':{'title':'Друзья','members_count':3,'state':'in','photo':{'photo_50':'a','photo_100':'b','photo_200':'c'},"
            + "'active_ids':[1,2],'is_group_channel':false,'owner_id':1,'acl':{'can_invite':true,'can_change_info':true,"
            + "'can_change_pin':false,'can_promote_users':false,'can_see_invite_link':true,'can_change_invite_link':false}}}";

    @Test
    public void conversationReadsChatSettingsOnlyForChats() throws Exception {
        Conversation chat = new Conversation(new JSONObject(CHAT));
        assertEquals(2000000001, chat.peerId);
        assertEquals("Друзья", chat.title);
        assertEquals("chat", chat.type);
        assertEquals("in", chat.state);
        assertArrayEquals(new int[]{1, 2}, chat.activeIds);
        assertTrue(chat.canWrite && chat.canReceiveMoney && chat.canInvite);

        JSONObject user = new JSONObject(CHAT);
        user.getJSONObject("peer").put("type", "user");
        // A user peer without chat_settings leaves the chat-only fields null instead of failing.
        user.remove("chat_settings");
        Conversation c = new Conversation(user);
        assertNull(c.title);
        assertNull(c.activeIds);

        // in_read is required: without it the constructor throws JSONException.
        user.remove("in_read");
        try {
            new Conversation(user);
            fail();
        } catch (JSONException expected) {
        }
    }
}
