/*
 * Renders each match in a list row with both team names, the score only for finished matches, and
 * win, draw and loss chances from PredictorCalc. The constructor creates one PredictorCalc and
 * calls readFile on it with the activity before any row is drawn, so every later predictorForTeams
 * call reads data that is already loaded. Row views are reused: a ViewHolder stored as the row's
 * tag keeps the child views, so a recycled row skips the lookups and only gets new text, weights
 * and progress.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomPredictor extends ArrayAdapter<JSONObject> {
	
	/**
	 * Holds the row's child views and is stored as the row's tag, so findViewById runs once per
	 * inflated row and not once per bind.
	 */
	static class ViewHolder {
		
		TextView team1;
		TextView team2;
		TextView placar;
		TextView txtPctHome;
		TextView txtPctDraw;
		TextView txtPctAway;
		ProgressBar predChart;			
	}

	private final Activity context;
	private List<JSONObject> elements = new ArrayList<JSONObject>();
	private PredictorCalc calc;
	
	/**
	 * Loads the predictor data once per adapter, not once per row.
	 */
	public CustomPredictor(Activity cont, List<JSONObject> objects, int pos) {
		super(cont, R.layout.list_predictor, objects);
		this.context = cont;
		this.elements = objects;
		calc = new PredictorCalc();
		calc.readFile(cont);
	}

	@Override
	public JSONObject getItem(int index) {
		// Reads the same list that is passed to super, so a position here matches the base
		// adapter's count.
		return elements.get(index);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder viewHolder = null;		
		View rowView = view;		
		// A null view means there is no row to recycle, so one is inflated without attaching it to
		// a parent.
		if (rowView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_predictor, null, false);

			viewHolder = new ViewHolder();
			viewHolder.team1 = (TextView) rowView.findViewById(R.id.pred_list_textTeam1);
			viewHolder.team2 = (TextView) rowView.findViewById(R.id.pred_list_textTeam2);
			viewHolder.placar = (TextView) rowView.findViewById(R.id.pred_list_textPlacar);
            viewHolder.txtPctHome = (TextView) rowView.findViewById(R.id.predTextNextJgPctT1);
            viewHolder.txtPctDraw = (TextView) rowView.findViewById(R.id.predTextNextJgPctEmp);
            viewHolder.txtPctAway = (TextView) rowView.findViewById(R.id.predTextNextJgPctT2);
            viewHolder.predChart = (ProgressBar) rowView.findViewById(R.id.pred_progressPredNextGame);
            
			rowView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) rowView.getTag();	
		}
		
		JSONObject s = getItem(position);			
		viewHolder.team1.setText(s.optString("home", ""));
		viewHolder.team2.setText(s.optString("away", ""));
		// Only status 3 shows the stored "placar" value, falling back to ":"; every other status,
		// including a missing one, shows ":".
		if(s.optInt("statusID", 0) == 3){
			viewHolder.placar.setText(s.optString("placar", ":"));
		}else{
			viewHolder.placar.setText(":");
		}
		
		JSONObject predJSON = calc.predictorForTeams(s.optString("home", ""), s.optString("away", ""));
		float pctHome = (float) predJSON.optDouble("win");
		float pctDraw = (float) predJSON.optDouble("draw");
		float pctAway = (float) predJSON.optDouble("lose");
		
		// The three labels get zero width and weights equal to their chances, so they split the
		// row in proportion, e.g. 0.456, 0.30 and 0.244 give text "45%", "30%" and "24%" by
		// truncation.
		viewHolder.txtPctHome.setText((int)(pctHome*100)+"%");
		viewHolder.txtPctHome.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctHome));
		viewHolder.txtPctDraw.setText((int)(pctDraw*100)+"%");
		viewHolder.txtPctDraw.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctDraw));
		viewHolder.txtPctAway.setText((int)(pctAway*100)+"%");
		viewHolder.txtPctAway.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctAway));
		
		
        // One stacked bar: primary is the home chance and secondary is home plus draw, e.g. 0.45
        // and 0.30 give 45 and 75, leaving 25 for the away side.
        viewHolder.predChart.setProgress((int)(pctHome*100));
        viewHolder.predChart.setSecondaryProgress((int)((pctHome+pctDraw)*100));
        
		
			
		return rowView;		
	}		
}
