/*
 * Routes an incoming link. LinksMod gets the first chance at it, and only a link it did not take
 * is reopened in a browser before the activity closes.
 */
package vk.sova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import vk.sova.mods.article.LinksMod;

/**
 * Opened by the site's links: an article link goes to the reader through LinksMod, any other
 * link to the browser.
 */
public class LinkRedirActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // intercept returns true when it took the link, and this activity then does not finish
        // itself here.
        if (!LinksMod.intercept(this, uri)) {
            if (uri != null) {
                // The browser is asked for by its category, so that this activity is not chosen again.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setSelector(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER));
                startActivity(intent);
            }
            // A null uri opens nothing, and the activity just closes.
            finish();
        }
    }
}
