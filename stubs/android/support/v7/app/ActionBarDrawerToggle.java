/*
 * Stand-in for appcompat-v7's ActionBarDrawerToggle (no registry serves it): the toolbar's
 * navigation button shows the indicator and opens or closes the drawer; its description tells
 * which it will do.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final DrawerLayout drawerLayout;
	private final Toolbar toolbar;
	private final int openDescription;
	private final int closeDescription;
	private int indicator;

	public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar,
			int openDescription, int closeDescription) {
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
		this.openDescription = openDescription;
		this.closeDescription = closeDescription;
	}

	public void setHomeAsUpIndicator(int resId) {
		indicator = resId;
	}

	public void syncState() {
		// The library shows its own animated arrow here while the drawer indicator is enabled;
		// this stub always shows the icon from setHomeAsUpIndicator.
		toolbar.setNavigationIcon(indicator);
		toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? closeDescription : openDescription);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				} else {
					drawerLayout.openDrawer(Gravity.START);
				}
			}
		});
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		toolbar.setNavigationContentDescription(closeDescription);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		toolbar.setNavigationContentDescription(openDescription);
	}
}
