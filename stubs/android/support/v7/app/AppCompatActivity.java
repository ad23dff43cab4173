/*
 * Stand-in for appcompat-v7's AppCompatActivity (no registry serves it): a FragmentActivity whose
 * support action bar is the framework's, set from a Toolbar. The theme must have no action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/**
	 * Returns the framework ActionBar, not appcompat's.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
