/*
 * Turns app items into AttachmentInfo for sharing; a track becomes an audio attachment.
 */
package com.vk.sharing.attachment;

import vk.sova.audio.MusicTrack;

/** The shared forms of the app's items. */
public class Attachments {
    public static final int TYPE_AUDIO = 3;

    public static AttachmentInfo createInfo(MusicTrack track, String ref) {
        // oid becomes the owner id and aid the media id; no access key is set.
        return new AttachmentInfo.Builder(TYPE_AUDIO, ref).ownerId(track.oid).mediaId(track.aid).build();
    }
}
