/*
 * Adds NAPAFragment on first creation; NPlayerContainer reports the art's layout back through
 * onLayout.
 */
package vk.sova.mods.audio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The full-screen player's activity: it hosts NAPAFragment. */
public class NAPA extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, where the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content, new NAPAFragment()).commit();
    }

    /** NPlayerContainer laid the art out; it is hidden (off-screen) when there was no room for it. */
    public void onLayout(View playerArt) {
        // A right edge of 0 or less means the art lies fully left of its parent; INVISIBLE, unlike
        // GONE, keeps its space so the layout does not shift.
        playerArt.setVisibility(playerArt.getRight() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
