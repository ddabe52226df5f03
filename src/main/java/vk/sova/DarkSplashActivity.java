/*
 * Starts MainActivity as soon as it is created, after setting splash_fade as both the enter and
 * the exit animation of the pending transition.
 */
package vk.sova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DarkSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.splash_fade, R.anim.splash_fade);
        startActivity(new Intent(this, MainActivity.class));
    }
}
