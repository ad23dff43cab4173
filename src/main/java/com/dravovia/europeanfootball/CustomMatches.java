/*
 * Turns the match JSON objects of one round into rows of the list_matches layout. getView fills in
 * the team names, the score, and the date followed by the place. It also stores the row position
 * on the calendar button, so the click handler can find the match again. Each inflated row keeps a
 * ViewHolder as its tag, so a recycled row skips the child-view lookups.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter for the matches of one round: teams, score, date and place, and a calendar
 * button whose click (onClick adicionaEvento in list_matches) reads the match index from its tag.
 */
public class CustomMatches extends ArrayAdapter<JSONObject> {
	
	/**
	 * Holds the five child views of one inflated row. It is stored as the row's tag and read back
	 * whenever the list hands that row in for reuse.
	 */
	static class ViewHolder {
		
		TextView home;
		TextView away;
		TextView placar;
		TextView data;
		ImageButton calendar;
	}

	private final Activity context;
	/**
	 * Refers to the list given to the constructor. getItem indexes it directly.
	 */
	private List<JSONObject> elements = new ArrayList<JSONObject>();
	
	public CustomMatches(Activity cont, List<JSONObject> objects, int pos) {
		super(cont, R.layout.list_matches, objects);
		this.context = cont;
		this.elements = objects;
	}

	@Override
	public JSONObject getItem(int index) {
		return elements.get(index);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder viewHolder = null;		
		View rowView = view;		
		if (rowView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			// The row is inflated with no parent, so the root layout parameters in list_matches
			// are not applied when it is inflated.
			rowView = inflater.inflate(R.layout.list_matches, null, false);

			viewHolder = new ViewHolder();
			viewHolder.home = (TextView) rowView.findViewById(R.id.match_list_textHome);
			viewHolder.away = (TextView) rowView.findViewById(R.id.match_list_textAway);
			viewHolder.placar = (TextView) rowView.findViewById(R.id.match_list_textPlacar);
			viewHolder.data = (TextView) rowView.findViewById(R.id.match_list_textData);
			viewHolder.calendar = (ImageButton) rowView.findViewById(R.id.match_list_button_calendar);
			
			rowView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) rowView.getTag();	
		}
		
		JSONObject s = getItem(position);			
		viewHolder.home.setText(s.optString("home", ""));
		viewHolder.away.setText(s.optString("away", ""));
		// As in the predictor rows, the score shows only for statusID 3.
		if (s.optInt("statusID", 0) == 3) {
			viewHolder.placar.setText(s.optString("placar", ":"));
		} else {
			viewHolder.placar.setText(":");
		}
		// A missing date or place gives an empty string, and the two values are joined by one
		// space.
		viewHolder.data.setText(s.optString("data", "") + " " + s.optString("local", ""));
		// The tag must be set on every bind because a recycled row still carries the previous
		// position, for example 3 when the row is reused for item 0.
		viewHolder.calendar.setTag(position);
		
		return rowView;		
	}		
}
