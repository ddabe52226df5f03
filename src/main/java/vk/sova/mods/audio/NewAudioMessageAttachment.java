/*
 * Turns an attachment JSON object of type audio_message into an AudioMessageAttachment and copies
 * its waveform into a byte array. It returns null for any other type, and also when a required key
 * is missing or malformed, in which case the stack trace is printed first.
 */
package vk.sova.mods.audio;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vk.sova.attachments.AudioMessageAttachment;

public class NewAudioMessageAttachment {
    public static AudioMessageAttachment parse(JSONObject o, String link, @Nullable SparseArray<String> names, @Nullable SparseArray<String> photos) {
        try {
            if (o.getString("type").equals("audio_message")) {
                JSONObject m = o.getJSONObject("audio_message");
                JSONArray waveformJSON = m.getJSONArray("waveform");
                byte[] waveform = new byte[waveformJSON.length()];
                for (int i = 0; i < waveformJSON.length(); i++) {
                    // Each sample is narrowed to a byte, so values above 127 wrap around to
                    // negative numbers.
                    waveform[i] = (byte) waveformJSON.getInt(i);
                }

                // The owner ID and ID come from the nested audio_message object, not from the
                // outer attachment.
                return new AudioMessageAttachment(m.getString("link_ogg"), m.getString("link_mp3"), m.getInt("duration"), waveform, "", m.getString("link_ogg"), 0, m.getInt("owner_id"), m.getInt("id"), ".mp3");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
