/*
 * An immutable description of a shared item, made only through its Builder. The type and referrer
 * are fixed when the Builder is created. Owner id, media id and access key are optional setters,
 * and put adds Parcelables to an extras Bundle that Sharing reads.
 */
package com.vk.sharing.attachment;

import android.os.Bundle;
import android.os.Parcelable;

/** What is shared: its type, referrer, owner, id, access key and extra objects. */
public class AttachmentInfo {
    public final int type;
    public final String ref;
    public final int ownerId, mediaId;
    public final String accessKey;
    public final Bundle extras;

    private AttachmentInfo(Builder b) {
        type = b.type;
        ref = b.ref;
        ownerId = b.ownerId;
        mediaId = b.mediaId;
        accessKey = b.accessKey;
        // The built info holds the Builder's own Bundle, not a copy, so a put after build still
        // shows in it.
        extras = b.extras;
    }

    public static class Builder {
        private final int type;
        private final String ref;
        /**
         * Ids that are never set stay 0, and an unset access key stays null.
         */
        private int ownerId, mediaId;
        private String accessKey;
        private final Bundle extras = new Bundle();

        public Builder(int type, String ref) {
            this.type = type;
            this.ref = ref;
        }

        public Builder ownerId(int ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder mediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        /**
         * Keys are Bundle keys, so a repeated key replaces the earlier value.
         */
        public Builder put(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public AttachmentInfo build() {
            return new AttachmentInfo(this);
        }
    }
}
