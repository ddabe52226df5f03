package com.vk.sharing.attachment;

import android.os.Bundle;
import android.os.Parcelable;

/** What is shared: its type, owner, id and extra objects. */
public class AttachmentInfo {
    public final int type;
    public final int ownerId, mediaId;
    public final Bundle extras;

    private AttachmentInfo(Builder b) {
        type = b.type;
        ownerId = b.ownerId;
        mediaId = b.mediaId;
        extras = b.extras;
    }

    public static class Builder {
        private final int type;
        private int ownerId, mediaId;
        private final Bundle extras = new Bundle();

        public Builder(int type, String ref) {
            this.type = type;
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
            return this;
        }

        public Builder put(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public AttachmentInfo build() {
            return new AttachmentInfo(this);
        }
    }
}
