/*
 * Shares an item through the system share sheet. Callers chain from(activity), withAttachment,
 * optionally withActions, then share. share sends the item's link as plain text with ACTION_SEND,
 * inside a chooser titled with the share string. The attachment must be set before share, because
 * getLink reads it unconditionally.
 */
package com.vk.sharing;

import android.app.Activity;
import android.content.Intent;

import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.attachment.AttachmentInfo;
import com.vk.sharing.attachment.Attachments;

import vk.sova.R;
import vk.sova.mods.article.Article;

/** Hands the shared item's link to the system share sheet. */
public class Sharing {
    private final Activity activity;
    private AttachmentInfo attachment;
    private ActionsInfo actions;

    private Sharing(Activity activity) {
        this.activity = activity;
    }

    public static Sharing from(Activity activity) {
        return new Sharing(activity);
    }

    public Sharing withAttachment(AttachmentInfo attachment) {
        this.attachment = attachment;
        return this;
    }

    /** What the sheet offers beside sending: the subject the receiving app shows. */
    public Sharing withActions(ActionsInfo actions) {
        this.actions = actions;
        return this;
    }

    public void share() {
        // The link becomes EXTRA_TEXT; the subject is added only when actions were given.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getLink());
        if (actions != null)
            send.putExtra(Intent.EXTRA_SUBJECT, actions.subject);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /** The item's link: for an article, the article's url; for a track, its vk.com/audio page. */
    private String getLink() {
        // Example: owner id 5 and media id 7 give a link ending in audio5_7.
        if (attachment.type == Attachments.TYPE_AUDIO)
            return "https://vk.com/audio" + attachment.ownerId + "_" + attachment.mediaId;
        // Any other type reads the Parcelable stored under "article" in the extras; without one,
        // the shared text is null.
        Article article = attachment.extras.getParcelable("article");
        return article != null ? article.url : null;
    }
}
