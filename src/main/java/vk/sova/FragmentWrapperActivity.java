/*
 * Runs one fragment full-screen. The intent carries the fragment's class name and arguments, and
 * onCreate adds it to the content view. Both back presses and the toolbar's navigation click go
 * through onBackPressed.
 */
package vk.sova;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import vk.sova.fragments.BackListener;

/**
 * Hosts the fragment that Navigate.to names. Its fragments' toolbars hand their back arrow to it,
 * and a BackListener fragment gets back presses first.
 */
public class FragmentWrapperActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The fully qualified fragment class name, passed to Fragment.instantiate.
     */
    public static final String EXTRA_CLASS = "class";
    /**
     * A Bundle of fragment arguments; when it is absent, the fragment gets no arguments.
     */
    public static final String EXTRA_ARGS = "args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment f = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_CLASS), getIntent().getBundleExtra(EXTRA_ARGS));
            getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        // A true return means the fragment consumed the press; otherwise the default behaviour
        // pops the back stack or finishes the activity.
        if (f instanceof BackListener && ((BackListener) f).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A navigation click behaves exactly like the back key.
        onBackPressed();
    }
}
