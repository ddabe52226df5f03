package com.vk.sharing;

import android.app.Activity;
import android.content.Intent;

import com.vk.sharing.attachment.AttachmentInfo;

import vk.sova.R;
import vk.sova.mods.article.Article;

/** Hands the shared item's link to the system share sheet. */
public class Sharing {
    private final Activity activity;
    private AttachmentInfo attachment;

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

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getLink());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /** The item's link: for an article, the article's url. */
    private String getLink() {
        Article article = attachment.extras.getParcelable("article");
        return article != null ? article.url : null;
    }
}
