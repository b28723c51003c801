/*
 * Hosts every screen in the activity's content view. The job listing is added once at start. The
 * filter, info and job details screens each replace the shown fragment through show(), which also
 * puts the change on the back stack, so Back pops it and shows the previous screen again.
 */
package de.dalrator.appindenop;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.dalrator.appindenop.ui.filter.FilterFragment;
import de.dalrator.appindenop.ui.info.InfoFragment;
import de.dalrator.appindenop.ui.jobs.JobsFragment;

/**
 * Shows the listing first; each further screen replaces the shown one and goes on the back stack.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs only on a fresh start. After recreation the fragment manager restores the
        // shown fragment by itself, so adding here as well would put a second listing on top of
        // it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new JobsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            show(new FilterFragment());
        } else if (item.getItemId() == R.id.action_info) {
            show(new InfoFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * JobsFragment also calls this to open details. Because of addToBackStack(null), pressing Back
     * reverses the replace, for example from details back to the listing.
     */
    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
