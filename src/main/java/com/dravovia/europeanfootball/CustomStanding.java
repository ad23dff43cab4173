/*
 * Renders each league table row by copying ten string fields from its JSON object into the row's
 * text views, with an empty string for any missing key. The position number is then coloured by
 * the row's "ic" code, with one mapping for the first ten rows and a simpler one after them. As in
 * the other list adapter, a ViewHolder kept in the row's tag lets recycled rows skip the view
 * lookups.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomStanding extends ArrayAdapter<JSONObject> {
	
	/**
	 * Caches the row's ten child views in the row's tag, so a recycled row is only rebound and
	 * never searched again.
	 */
	static class ViewHolder {
		
		TextView team;
		TextView pos;
		TextView pts;
		TextView j;
		TextView v;
		TextView e;
		TextView d;
		TextView gp;
		TextView gc;
		TextView sg;		
	}

	private final Activity context;
	private List<JSONObject> elements = new ArrayList<JSONObject>();
	
	/**
	 * Keeps the list passed to super as elements, so getItem and the base count see the same data.
	 */
	public CustomStanding(Activity cont, List<JSONObject> objects, int pos) {
		super(cont, R.layout.list_standing, objects);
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
		// With no recycled view, a new row is inflated without a parent and its holder is built
		// once.
		if (rowView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_standing, null, false);

			viewHolder = new ViewHolder();
			viewHolder.team = (TextView) rowView.findViewById(R.id.stnd_textListTeam);
			viewHolder.pos = (TextView) rowView.findViewById(R.id.stnd_textListPos);
			viewHolder.pts = (TextView) rowView.findViewById(R.id.stnd_textListPts);
			viewHolder.j = (TextView) rowView.findViewById(R.id.stnd_textListJ);
			viewHolder.v = (TextView) rowView.findViewById(R.id.stnd_textListV);
			viewHolder.e = (TextView) rowView.findViewById(R.id.stnd_textListE);
            viewHolder.d = (TextView) rowView.findViewById(R.id.stnd_textListD);
			viewHolder.gp = (TextView) rowView.findViewById(R.id.stnd_textListGP);
			viewHolder.gc = (TextView) rowView.findViewById(R.id.stnd_textListGC);
			viewHolder.sg = (TextView) rowView.findViewById(R.id.stnd_textListSG);
			

			rowView.setTag(viewHolder);
			
		} else {

			viewHolder = (ViewHolder) rowView.getTag();		
		}
		
		
		JSONObject s = getItem(position);			
		// The team name is read from the "time" key, not from a "team" key.
		viewHolder.team.setText(s.optString("time", ""));
		viewHolder.pos.setText(s.optString("pos", ""));
		viewHolder.pts.setText(s.optString("pts", ""));
		viewHolder.j.setText(s.optString("j", ""));
		viewHolder.v.setText(s.optString("v", ""));
		viewHolder.e.setText(s.optString("e", ""));
		viewHolder.d.setText(s.optString("d", ""));
		viewHolder.gp.setText(s.optString("gp", ""));
		viewHolder.gc.setText(s.optString("gc", ""));
		viewHolder.sg.setText(s.optString("sg", ""));
		
		
		// The position is the zero-based adapter index, so rows 0 to 9 use the first mapping. For
		// example, code "1" gives cor_primaria_escura at index 3 but cor_secundaria at index 12.
		if(position<10){
			// A missing "ic" counts as "0", which gives the secondary text colour in both
			// branches.
			if (s.optString("ic","0").equals("0")){
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_texto_secundaria));
	    	} else if (s.optString("ic","0").equals("1")) {
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_primaria_escura));
	    	} else if (s.optString("ic","0").equals("2")) {
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_primaria));
	    	} else {
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_texto_secundaria));
	    	}
		} else {
			if (s.optString("ic","0").equals("0")){
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_texto_secundaria));
	    	} else {
	    		viewHolder.pos.setTextColor(context.getResources().getColor(R.color.cor_secundaria));
	    	}
		}
		
		
		return rowView;		
	}		
}
