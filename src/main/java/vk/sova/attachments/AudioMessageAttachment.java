package vk.sova.attachments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vk.sova.utils.Serializer;

/** A voice message: its ogg and mp3 links, duration (s), waveform, owner and id. */
public class AudioMessageAttachment extends Attachment {
    public final String oggLink, mp3Link, accessKey, localFile, extension;
    public final int duration, flags, ownerId, id;
    public final byte[] waveform;

    public AudioMessageAttachment(String oggLink, String mp3Link, int duration, byte[] waveform, String accessKey,
                                  String localFile, int flags, int ownerId, int id, String extension) {
        this.oggLink = oggLink;
        this.mp3Link = mp3Link;
        this.duration = duration;
        this.waveform = waveform;
        this.accessKey = accessKey;
        this.localFile = localFile;
        this.flags = flags;
        this.ownerId = ownerId;
        this.id = id;
        this.extension = extension;
    }

    /** The message's length as m:ss. */
    @Override
    public View getViewForList(Context ctx, View convertView) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(ctx);
        tv.setText(String.format("%d:%02d", duration / 60, duration % 60));
        return tv;
    }

    @Override
    public View getFullView(Context ctx) {
        return getViewForList(ctx, null);
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(oggLink);
        s.writeString(mp3Link);
        s.writeInt(duration);
        s.writeInt(waveform.length);
        for (byte b : waveform)
            s.writeByte(b);
        s.writeString(accessKey);
        s.writeString(localFile);
        s.writeInt(flags);
        s.writeInt(ownerId);
        s.writeInt(id);
        s.writeString(extension);
    }
}
