/*
 * Holds one conversation parsed from a JSON object: the peer's identity, its read positions, the
 * last message ID and the writing and money permissions. For chats it also holds the title,
 * photos, member count, active IDs, owner and access flags. Every value is read with a throwing
 * getter, so any missing or mistyped key aborts construction with JSONException and no partly
 * filled instance is returned.
 */
package vk.sova.mods.messages;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For peers whose type is not chat, the chat fields stay at their defaults: null, 0 or false.
 */
public class Conversation implements Parcelable {
    /**
     * peerId and localId come from the nested peer object. inRead, outRead and lastMsgId are
     * copied from the top-level in_read, out_read and last_message_id keys.
     */
    public int peerId, localId, inRead, outRead, lastMsgId;
    public String type, state;
    public int disabledUntil;
    public boolean disabledForever, noSound, canWrite;
    public boolean canSendMoney, canReceiveMoney, isChannel;
    /**
     * For chats this is filled from chat_settings.active_ids, keeping the JSON order.
     */
    public int[] activeIds;
    public String photo50, photo100, photo200, title;
    public int memberCount, ownerId;
    /**
     * For chats these are copied from the acl object inside chat_settings.
     */
    public boolean canInvite, canChangeInfo, canChangePin, canPromoteUsers, canSeeInviteLink, canChangeInviteLink;

    public Conversation(JSONObject o) throws JSONException {
        // The peer object is required for every type, so a conversation without it cannot be
        // built.
        JSONObject peer = o.getJSONObject("peer");
        peerId = peer.getInt("id");
        type = peer.getString("type");
        localId = peer.getInt("local_id");

        inRead = o.getInt("in_read");
        outRead = o.getInt("out_read");
        lastMsgId = o.getInt("last_message_id");
        canSendMoney = o.getBoolean("can_send_money");
        canReceiveMoney = o.getBoolean("can_receive_money");
        // Only the allowed flag of the nested can_write object is kept.
        canWrite = o.getJSONObject("can_write").getBoolean("allowed");

        // Only a type of exactly "chat" reads chat_settings, and such a conversation must contain
        // it, or parsing throws.
        if (type.equals("chat")) {
            JSONObject chatSettings = o.getJSONObject("chat_settings");
            title = chatSettings.getString("title");
            memberCount = chatSettings.getInt("members_count");
            // The chat's own state; other peers have none.
            state = chatSettings.getString("state");
            // The photo object is looked up once per size, and each size key is required, so a
            // chat missing any of the three fails the whole parse.
            photo50 = chatSettings.getJSONObject("photo").getString("photo_50");
            photo100 = chatSettings.getJSONObject("photo").getString("photo_100");
            photo200 = chatSettings.getJSONObject("photo").getString("photo_200");
            JSONArray activeIdsJ = chatSettings.getJSONArray("active_ids");
            activeIds = new int[activeIdsJ.length()];
            for (int i = 0; i < activeIdsJ.length(); i++) {
                activeIds[i] = activeIdsJ.getInt(i);
            }
            // isChannel is read from is_group_channel and is set for chats only.
            isChannel = chatSettings.getBoolean("is_group_channel");
            ownerId = chatSettings.getInt("owner_id");

            JSONObject acl = chatSettings.getJSONObject("acl");
            canInvite = acl.getBoolean("can_invite");
            canChangeInfo = acl.getBoolean("can_change_info");
            canChangePin = acl.getBoolean("can_change_pin");
            canPromoteUsers = acl.getBoolean("can_promote_users");
            canSeeInviteLink = acl.getBoolean("can_see_invite_link");
            canChangeInviteLink = acl.getBoolean("can_change_invite_link");

        }
    }

    // No state is read back from the parcel
    public Conversation(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Parcelable requires this: it rebuilds instances through the Parcel constructor and allocates
     * typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
