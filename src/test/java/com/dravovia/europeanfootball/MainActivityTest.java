/*
 * Drives MainActivity against the served sample data. It covers the start screen for the saved
 * favourite country, and downloading and refreshing a screen's file. It also covers keeping the
 * country and screen across recreation, choosing and starring a country in the drawer, and the
 * rate dialog rules stored in the apprater preferences. Served and stored files are changed
 * mid-test to show which copy the screen displays. A one-shot socket server sends a cut-off
 * response to check that a partial download leaves the saved file alone.
 */
package com.dravovia.europeanfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnSavedFavouriteCountry() {
		MainActivity activity = start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("England", toolbar.getTitle());
		assertEquals(R.drawable.en, shadowOf(toolbar.getLogo()).getCreatedFromResId());
		assertEquals(7, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(((ViewGroup) activity.findViewById(R.id.linear_ads)).getChildAt(0) instanceof AdView);
		assertTrue(activity.fm.findFragmentByTag("dashboard") instanceof Dashboard);
	}

	@Test
	public void screenDownloadsItsFileAndUpdateFetchesItAgain() throws Exception {
		MainActivity activity = start();
		menu(activity, R.id.action_standing);
		ListView list = activity.findViewById(R.id.listStanding);
		assertEquals(4, list.getAdapter().getCount());

		Path file = served.resolve("futebol/en/classifica.json");
		// Overwriting the served file means the next update has to download new content. A one-row
		// array makes the change easy to see in the adapter.
		Files.writeString(file, "[{\"time\":\"Fulham\"}]");
		menu(activity, R.id.action_update);
		assertEquals("Fulham", ((JSONObject) list.getAdapter().getItem(0)).optString("time"));

		// With the served file gone the update fails, so the stored copy from the last download
		// must stay and its single row must still be shown.
		Files.delete(file);
		menu(activity, R.id.action_update);
		assertEquals("[{\"time\":\"Fulham\"}]", FileUtil.openFile("classifica.json", activity));
		assertEquals(1, list.getAdapter().getCount());

		// Backlog 1 on a loopback port with a free port number gives a one-shot server. Its thread
		// reads the request, then declares a Content-Length of 100 but sends only a few body bytes
		// before closing.
		try (ServerSocket drop = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("futebol.url", "http://127.0.0.1:" + drop.getLocalPort() + "/futebol/");
			new Thread(() -> {
				try (Socket s = drop.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[{\"ti".getBytes());
				} catch (IOException ignored) {}
			}).start();
			menu(activity, R.id.action_update);
		}
		// The truncated body must not overwrite the file saved by the earlier update.
		assertEquals("[{\"time\":\"Fulham\"}]", FileUtil.openFile("classifica.json", activity));
	}

	@Test
	public void recreatedActivityKeepsCountryAndScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		finishDownloads();
		MainActivity activity = controller.get();
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		menu(activity, R.id.action_standing);

		activity = controller.recreate().get();
		finishDownloads();
		assertEquals("Portugal", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListView list = activity.findViewById(R.id.listStanding);
		assertEquals("Benfica", ((JSONObject) list.getAdapter().getItem(0)).optString("time"));
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		finishDownloads();
		assertEquals("Arsenal", ((JSONObject) list.getAdapter().getItem(0)).optString("time"));
	}

	@Test
	public void drawerRowChoosesCountry() throws Exception {
		Path dashboard = served.resolve("futebol/pt/dashboard.json");
		// Seeds the app's stored copy of the dashboard file with the old points, then raises them
		// in the served copy. The screen should first show the stored value and only show the new
		// one after the download finishes.
		RuntimeEnvironment.getApplication().openFileOutput("ptdashboard.json", 0).write(Files.readAllBytes(dashboard));
		Files.writeString(dashboard, Files.readString(dashboard).replace("\"pts\":\"19\"", "\"pts\":\"22\""));
		MainActivity activity = start();
		ListView drawer = openDrawer(activity);

		View row = drawer.getChildAt(4);
		// A down and an up event at the row's centre, 50 ms apart, go through the list's own touch
		// handling instead of calling the item listener directly.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Half a second of looper time lets the drawer close before its visibility is checked. The
		// download stays queued on the paused executor until finishDownloads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("Portugal", toolbar.getTitle());
		assertEquals(R.drawable.pt, shadowOf(toolbar.getLogo()).getCreatedFromResId());
		assertEquals(View.GONE, drawer.getVisibility());
		TextView pontos = activity.findViewById(R.id.dashTextPontos);
		assertEquals("19pts", pontos.getText().toString());
		finishDownloads();
		assertEquals("22pts", pontos.getText().toString());
	}

	@Test
	public void starSavesFavouriteCountryForNextStart() {
		MainActivity activity = start();
		ListView drawer = openDrawer(activity);
		// The star of row 4 saves that country's code under prefPais and also switches the screen
		// to that country.
		drawer.getChildAt(4).findViewById(R.id.menu_button_fav).performClick();
		finishDownloads();
		assertEquals("pt", activity.getSharedPreferences("PrefsPred", 0).getString("prefPais", ""));
		assertEquals("Portugal", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

		MainActivity next = start();
		assertEquals("Portugal", ((Toolbar) next.findViewById(R.id.toolbar)).getTitle());
		ListView nextDrawer = next.findViewById(R.id.left_drawer);
		// Building row 4 outside any layout checks that the adapter itself marks the saved
		// favourite with the selected star.
		View star = nextDrawer.getAdapter().getView(4, null, nextDrawer).findViewById(R.id.menu_button_fav);
		assertEquals(R.drawable.fav_sel, shadowOf(((android.widget.ImageButton) star).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rateDialogFromSeventhLaunchThreeDaysOn() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// A first-launch time of 1 ms after the epoch is long past, so the launch count decides.
		// The two starts after this seed show no dialog, and the third does.
		rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowDialog.getLatestDialog());
		start().finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowDialog.getLatestDialog());

		MainActivity activity = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		button(dialog, R.string.rate_button).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		// The rate button opens the market link for the app's package and sets dontshowagain, so
		// the dialog is not offered again.
		assertEquals("market://details?id=com.dravovia.europeanfootball", market.getDataString());
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	@Test
	public void rateRulesWaitThreeDaysAndKeepLaterAndNo() {
		MainActivity activity = start();
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		// Ten launches alone show no dialog. Once date_firstlaunch is moved back to 1 the dialog
		// appears, so both conditions are needed.
		rater.edit().putLong("launch_count", 10).commit();
		MainActivity.rateAppFunc(activity);
		assertNull(ShadowDialog.getLatestDialog());

		rater.edit().putLong("date_firstlaunch", 1).commit();
		MainActivity.rateAppFunc(activity);
		// Later resets launch_count to 0 instead of turning the dialog off.
		button(ShadowDialog.getLatestDialog(), R.string.later_button).performClick();
		assertEquals(0, rater.getLong("launch_count", -1));

		rater.edit().putLong("launch_count", 6).commit();
		MainActivity.rateAppFunc(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		button(dialog, R.string.no_button).performClick();
		// After No sets dontshowagain, a further call opens no new dialog. launch_count still
		// rises from 6 to 7, so counting goes on.
		assertTrue(rater.getBoolean("dontshowagain", false));
		MainActivity.rateAppFunc(activity);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(7, rater.getLong("launch_count", -1));
	}

	/**
	 * Finds the toolbar's navigation button by its content description and clicks it, then checks
	 * that the drawer list is visible.
	 */
	private ListView openDrawer(MainActivity activity) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		ArrayList<View> navigation = new ArrayList<>();
		toolbar.findViewsWithText(navigation, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		navigation.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView drawer = activity.findViewById(R.id.left_drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		return drawer;
	}

	/**
	 * Returns the first Button in the dialog whose text equals the given string resource, or null
	 * when there is none.
	 */
	private static View button(Dialog dialog, int text) {
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof android.widget.Button) { return view; }
		}
		return null;
	}
}
