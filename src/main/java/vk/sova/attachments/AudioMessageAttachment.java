/*
 * Holds a voice message's fields in final fields set once by the constructor; nothing here reads
 * or changes them.
 */
package vk.sova.attachments;

/** A voice message: its ogg and mp3 links, duration (s), waveform, owner and id. */
public class AudioMessageAttachment {
    public final String oggLink, mp3Link, accessKey, localFile, extension;
    public final int duration, flags, ownerId, id;
    /**
     * The caller's array is stored as given, so later changes to that array show through this
     * field.
     */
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
}
