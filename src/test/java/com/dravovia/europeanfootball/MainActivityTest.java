package com.dravovia.europeanfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnSavedFavouriteCountry() {
		MainActivity activity = start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("England", toolbar.getTitle());
		assertEquals(R.drawable.en, shadowOf(toolbar.getLogo()).getCreatedFromResId());
		assertEquals(7, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.linear_ads)).getChildAt(0) instanceof AdView);
		assertTrue(activity.fm.findFragmentByTag("dashboard") instanceof Dashboard);
	}
}
