/*
 * Checks each screen's content against the sample data. This covers the dashboard figures and
 * animated percentages for the chosen team, and the favourite team kept across starts. It also
 * covers standings rows and their position colours, round paging and calendar intents, predictor
 * rows, live scores and top scorers. Last, it checks the score table PredictorCalc builds.
 * Expected odds come from calling PredictorCalc with the same inputs and formatting the result
 * with percent, so the assertions follow the calculation instead of fixed numbers.
 */
package com.dravovia.europeanfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ScreensTest extends AppTest {

	@Test
	public void dashboardShowsFavouriteTeam() {
		MainActivity activity = start();
		Spinner spinner = activity.findViewById(R.id.dash_team_spinner);
		// The spinner lists the four teams of the sample table in order. Position 0 is selected
		// because nothing is saved yet in a fresh test.
		assertEquals(4, spinner.getCount());
		assertEquals("Arsenal", spinner.getItemAtPosition(0));
		assertEquals("Tottenham", spinner.getItemAtPosition(3));
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals("20pts", text(activity, R.id.dashTextPontos));
		assertEquals("6w", text(activity, R.id.dashTextVitorias));
		// animated advances the looper by 1.6 s so the progress-bar animations finish before the
		// label is read.
		assertEquals("83%", animated(activity, R.id.dashProgressBarPontos, R.id.dashTextPontosPct));
		assertEquals("75%", animated(activity, R.id.dashProgressBarVitorias, R.id.dashTextPontosVit));
		assertEquals("50%", animated(activity, R.id.dashProgressBarPredChamp, R.id.dashTextPredChamp));
		assertEquals("87%", animated(activity, R.id.dashProgressBarCL, R.id.dashTextCL));
		assertEquals("1", text(activity, R.id.dashTextClassPos));
		// The team in first place has nobody above it, so the label for the team above stays empty
		// while the one below names second place.
		assertEquals("", text(activity, R.id.dashTextClassPosSup));
		assertEquals("2. Liverpool (18pts)", text(activity, R.id.dashTextClassPosInf));
		assertEquals("Arsenal", text(activity, R.id.dash_text_PJ_home));
		assertEquals("Chelsea", text(activity, R.id.dash_text_PJ_away));
		// Expected next-match odds are computed here from the same six inputs rather than written
		// as constants.
		JSONObject pred = new PredictorCalc().predictorCalcSimple(1.4, 0.8, 0.9, 1.1, 1.5, 1.2);
		assertEquals(percent(pred, "win"), text(activity, R.id.dashTextNextJgPctT1));
		assertEquals(percent(pred, "draw"), text(activity, R.id.dashTextNextJgPctEmp));
		assertEquals(percent(pred, "lose"), text(activity, R.id.dashTextNextJgPctT2));
	}

	@Test
	public void dashboardLabelsBelowOnePercent() {
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.dash_team_spinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0%", animated(activity, R.id.dashProgressBarPredChamp, R.id.dashTextPredChamp));
		assertEquals("~0%", animated(activity, R.id.dashProgressBarCL, R.id.dashTextCL));
		assertEquals(1, ((ProgressBar) activity.findViewById(R.id.dashProgressBarCL)).getProgress());
	}

	@Test
	public void favouriteTeamIsPreselectedNextStart() {
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.dash_team_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ImageButton star = activity.findViewById(R.id.dash_button_fav);
		// The star saves the spinner position under timeIDen and the team name under timeen, with
		// both keys ending in the country code.
		star.performClick();
		assertEquals(1, activity.getSharedPreferences("PrefsPred", 0).getInt("timeIDen", -1));
		assertEquals("Chelsea", activity.getSharedPreferences("PrefsPred", 0).getString("timeen", ""));
		assertEquals(R.drawable.fav_sel, shadowOf(star.getDrawable()).getCreatedFromResId());

		MainActivity next = start();
		// A new start reads the saved position back, so it selects row 1 and shows that team's
		// points.
		assertEquals(1, ((Spinner) next.findViewById(R.id.dash_team_spinner)).getSelectedItemPosition());
		assertEquals("14pts", text(next, R.id.dashTextPontos));
	}

	@Test
	public void standingsRowsAndPositionColours() throws Exception {
		MainActivity activity = start();
		menu(activity, R.id.action_standing);
		ListView list = activity.findViewById(R.id.listStanding);
		assertEquals(4, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Arsenal", text(first, R.id.stnd_textListTeam));
		assertEquals("20", text(first, R.id.stnd_textListPts));
		// Expected position colours: the first and second rows each get their own colour, and rows
		// 3 and 4 the secondary text colour.
		int[] colours = { R.color.cor_primaria_escura, R.color.cor_primaria, R.color.cor_texto_secundaria, R.color.cor_texto_secundaria };
		for (int i = 0; i < 4; i++) {
			assertEquals(activity.getColor(colours[i]), posColour(list.getAdapter(), i, list));
		}

		List<JSONObject> rows = new ArrayList<>();
		// Twelve bare rows in which only the last has ic set to "1". Row 10, with "0", keeps the
		// secondary text colour, while row 11 gets cor_secundaria, so the ic flag decides that
		// colour.
		for (int i = 0; i < 12; i++) {
			rows.add(new JSONObject().put("ic", i == 11 ? "1" : "0"));
		}
		CustomStanding adapter = new CustomStanding(activity, rows, 0);
		assertEquals(activity.getColor(R.color.cor_texto_secundaria), posColour(adapter, 10, list));
		assertEquals(activity.getColor(R.color.cor_secundaria), posColour(adapter, 11, list));

		// Detaching and reattaching the fragment rebuilds its view. The new list must be filled
		// again from the stored file, with the same four rows.
		Standing standing = (Standing) activity.fm.findFragmentByTag("standing");
		activity.fm.beginTransaction().detach(standing).commit();
		activity.fm.executePendingTransactions();
		activity.fm.beginTransaction().attach(standing).commit();
		finishDownloads();
		assertEquals(4, ((ListView) activity.findViewById(R.id.listStanding)).getCount());
	}

	@Test
	public void matchesOpenOnRodadaAndWrap() {
		MainActivity activity = start();
		menu(activity, R.id.action_matches);
		// The matches screen opens on Round 2 rather than the first round.
		assertEquals("Round 2", text(activity, R.id.matches_textRound));
		ListView list = activity.findViewById(R.id.list_matches);
		assertEquals("Chelsea", text(list.getAdapter().getView(0, null, list), R.id.match_list_textHome));
		// From Round 2, next goes to 3 and then wraps to 1; prev goes back to 3 and then 2. Both
		// ends therefore wrap around.
		String[] rounds = { "Round 3", "Round 1", "Round 3", "Round 2" };
		int[] buttons = { R.id.matches_button_next, R.id.matches_button_next, R.id.matches_button_prev, R.id.matches_button_prev };
		for (int i = 0; i < 4; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(rounds[i], text(activity, R.id.matches_textRound));
		}
		assertEquals("Arsenal", ((JSONObject) list.getAdapter().getItem(1)).optString("home"));
	}

	@Test
	public void roundButtonsWithoutStoredMatchesKeepRound() throws Exception {
		// With jogos.json removed from the server, no match data is stored, and the next button
		// leaves the label at Round 1.
		Files.delete(served.resolve("futebol/en/jogos.json"));
		MainActivity activity = start();
		menu(activity, R.id.action_matches);
		activity.findViewById(R.id.matches_button_next).performClick();
		assertEquals("Round 1", text(activity, R.id.matches_textRound));
	}

	@Test
	public void calendarButtonAddsMatchEvent() {
		MainActivity activity = start();
		menu(activity, R.id.action_matches);
		calendarButton(activity, 0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("Premier League: Chelsea x Tottenham", intent.getStringExtra("title"));
		// The sample kick-off is read as UTC and the event lasts two hours, so endTime = beginTime
		// + 7 200 000 ms.
		long begin = LocalDateTime.of(2026, 3, 8, 15, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
		assertEquals(begin, intent.getLongExtra("beginTime", 0));
		assertEquals(begin + 2 * 60 * 60 * 1000, intent.getLongExtra("endTime", 0));
		assertEquals("Stamford Bridge", intent.getStringExtra("eventLocation"));
	}

	@Test
	public void unparsableMatchDateAddsNoEvent() throws Exception {
		Path jogos = served.resolve("futebol/en/jogos.json");
		// Replacing the date text with a word makes parsing fail, and then no calendar intent is
		// started.
		Files.writeString(jogos, Files.readString(jogos).replace("08/03/2026 - 15:00", "soon"));
		MainActivity activity = start();
		menu(activity, R.id.action_matches);
		calendarButton(activity, 0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void predictorRowsShowOddsAndFinishedScores() {
		MainActivity activity = start();
		menu(activity, R.id.action_predictor);
		ListView list = activity.findViewById(R.id.list_predictor);
		assertEquals(2, list.getCount());
		View finished = list.getAdapter().getView(0, null, list);
		assertEquals("Chelsea", text(finished, R.id.pred_list_textTeam1));
		assertEquals("2:1", text(finished, R.id.pred_list_textPlacar));
		// These inputs differ from the dashboard's, because each predictor row uses the figures of
		// its own match.
		JSONObject pred = new PredictorCalc().predictorCalcSimple(1.1, 1.0, 0.8, 1.3, 1.5, 1.2);
		assertEquals(percent(pred, "win"), text(finished, R.id.predTextNextJgPctT1));
		assertEquals(percent(pred, "lose"), text(finished, R.id.predTextNextJgPctT2));
		// The second match is not finished, so its score view shows only the separator.
		assertEquals(":", text(list.getAdapter().getView(1, null, list), R.id.pred_list_textPlacar));
	}

	@Test
	public void liveShowsScores() {
		MainActivity activity = start();
		menu(activity, R.id.action_live);
		ListView list = activity.findViewById(R.id.list_live);
		assertEquals(2, list.getCount());
		assertEquals("Chelsea  2:1  Tottenham", list.getItemAtPosition(0));
	}

	@Test
	public void artilhariaShowsTopScorers() {
		MainActivity activity = start();
		menu(activity, R.id.action_artilharia);
		ListView list = activity.findViewById(R.id.list_artilharia);
		assertEquals(3, list.getCount());
		assertEquals("1. Bukayo Saka (Arsenal)  9", list.getItemAtPosition(0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void scoreLinesMostLikelyFirst() {
		PredictorCalc calc = new PredictorCalc();
		JSONObject full = calc.predictorCalc(1.4, 0.8, 0.9, 1.1, 1.5, 1.2);
		JSONObject simple = calc.predictorCalcSimple(1.4, 0.8, 0.9, 1.1, 1.5, 1.2);
		for (String key : new String[] { "win", "draw", "lose" }) {
			// The full calculation must return the same win, draw and lose odds as the simple one,
			// to within 1e-12.
			assertEquals(simple.optDouble(key), full.optDouble(key), 1e-12);
		}
		// resultadosOrdenados has 36 score lines. They must be sorted from most to least likely,
		// their shares must add up to 1 within 1e-9, and the labels must include the +5 forms on
		// either side and on both sides.
		List<PredictorCalc.Placares> scores = (List<PredictorCalc.Placares>) full.opt("resultadosOrdenados");
		assertEquals(36, scores.size());
		double total = 0;
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < scores.size(); i++) {
			assertTrue(i == 0 || scores.get(i - 1).getPct() >= scores.get(i).getPct());
			total += scores.get(i).getPct();
			labels.add(scores.get(i).getPlacar());
		}
		assertEquals(1.0, total, 1e-9);
		assertTrue(labels.contains("+5:0") && labels.contains("2:+5") && labels.contains("+5:+5"));
	}

	/**
	 * Builds the row fresh, so its calendar button carries the tag for that row's position.
	 */
	private static View calendarButton(MainActivity activity, int row) {
		ListView list = activity.findViewById(R.id.list_matches);
		return list.getAdapter().getView(row, null, list).findViewById(R.id.match_list_button_calendar);
	}

	/**
	 * Text colour of the position label in a freshly built row of the given adapter.
	 */
	private static int posColour(ListAdapter adapter, int row, ListView parent) {
		return ((TextView) adapter.getView(row, null, parent).findViewById(R.id.stnd_textListPos)).getCurrentTextColor();
	}

	private static String percent(JSONObject pred, String key) {
		// Truncates instead of rounding: 0.876 becomes 87.6 after multiplying by 100, and the int
		// cast gives 87%.
		return (int) ((float) pred.optDouble(key) * 100) + "%";
	}

	/**
	 * The bar id is not read; only the label is checked after the animation time has passed.
	 */
	private static String animated(MainActivity activity, int bar, int label) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return text(activity, label);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
