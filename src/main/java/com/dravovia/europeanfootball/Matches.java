/*
 * Shows one round of matches at a time from the stored jogos.json file, whose "jogos" array holds
 * one array of match objects per round and whose "rodada" field gives the starting round.
 * onActivityCreated reads the stored file and asks MainActivity to download a fresh copy, after
 * which MainActivity calls readFile again. The arrow buttons move currentRound and redraw through
 * readArrays, and adicionaEvento turns a tapped match into a calendar event request.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matches extends Fragment {
	
	/**
	 * Indexed by MainActivity.paisPos, so it must follow the drawer's country order.
	 */
	private String[] tituloPaises;
	
	/**
	 * The text last read; readFile compares new text with it to skip reparsing an unchanged file.
	 */
	String jsonStr = "";
	
	JSONArray jsonFile;
	TextView roundLabel;
	int currentRound;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_matches, container,false);
				
		tituloPaises = getResources().getStringArray(R.array.titulo_paises_array);
		
		// Both buttons share buttonClick, which tells the direction from the view's tag.
		ImageButton button_next = (ImageButton) view.findViewById(R.id.matches_button_next);
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { buttonClick(v);
			}
		});
		
		ImageButton button_back = (ImageButton) view.findViewById(R.id.matches_button_prev);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { buttonClick(v); }
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		currentRound = 0;
		// The label is found in the activity's views rather than through the inflated fragment
		// view.
		roundLabel = (TextView)getActivity().findViewById(R.id.matches_textRound);
		roundLabel.setText(String.format(getString(R.string.round), currentRound+1));
		// Shows the stored file first, then requests a fresh copy, which is reread when the
		// download succeeds.
		// A new view shows nothing yet, so the stored file is read in full again.
		jsonStr = "";
		readFile();
		((MainActivity)getActivity()).updateFile("jogos.json");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void buttonClick(View v) {
		// Tag "0" steps back and tag "1" steps forward; both wrap, so with 10 rounds going back
		// from 0 gives 9 and forward from 9 gives 0.
		// Without a parsed file there are no rounds to step through.
		if (jsonFile == null) { return; }
		if (v.getTag().equals("0")) {
			if (currentRound == 0) {
				currentRound = jsonFile.length();
			}
			currentRound = currentRound-1;
		} else if (v.getTag().equals("1")) {
			currentRound = currentRound+1;
			if (currentRound == jsonFile.length()) {
				currentRound = 0;
			}
		}
		roundLabel.setText(String.format(getString(R.string.round), currentRound+1));
		readArrays();
		
	}
	
	/**
	 * Unchanged text leaves the list as it is; new text resets currentRound to the file's "rodada"
	 * and shows it counted from 1.
	 */
	public void readFile() {
		String oldStr = jsonStr;
		jsonStr = FileUtil.openFile("jogos.json", getActivity());
		try {
			if (!oldStr.equals(jsonStr)) {
				
				JSONObject jsonObj = new JSONObject(jsonStr);
				jsonFile = jsonObj.getJSONArray("jogos");
				
				// With no "rodada" the first round is shown; "rodada" 3 shows as round 4.
				currentRound = jsonObj.optInt("rodada", 0);
				
				roundLabel.setText(String.format(getString(R.string.round), currentRound+1));
				readArrays();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the current round's match objects into a list for CustomMatches; any error, such as a
	 * round past the end, is only logged.
	 */
	public void readArrays() {
		try {
			JSONArray jsonArray = jsonFile.getJSONArray(currentRound);
			List<JSONObject> grupo = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				grupo.add(jsonObject);
			}
			loadList(grupo,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadList(List<JSONObject> grupo,int pos) {
		CustomMatches adapter = new CustomMatches(getActivity(), grupo,pos);
		ListView lv = (ListView) getActivity().findViewById(R.id.list_matches);
		lv.setAdapter(adapter);
	}
	
	public void adicionaEvento(View v) {
		try {
			// v's tag holds the match's index within the current round.
			JSONArray jsonArray = jsonFile.getJSONArray(currentRound);
			JSONObject jsonObjeto = jsonArray.getJSONObject((Integer)v.getTag());
			
			MainActivity mainActivity = (MainActivity)getActivity();
			String tituloStr = tituloPaises[mainActivity.paisPos];
			
			String eventoStr = tituloStr + ": "+jsonObjeto.optString("home", "")+ " x "+jsonObjeto.optString("away", "");
			String dateStr = jsonObjeto.optString("data", "");
			String localStr = jsonObjeto.optString("local", "");
			
			Calendar calStart = Calendar.getInstance();
			// Match times in the "dd/MM/yyyy - HH:mm" form are read as GMT, so the calendar
			// receives the absolute instant; the event lasts two hours, 7,200,000 ms.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			calStart.setTime(sdf.parse(dateStr));
			
			// An edit intent of the calendar event type lets the calendar app prefill a new event;
			// title and description are both the country title followed by ": home x away".
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", calStart.getTimeInMillis());
			intent.putExtra("allDay", false);
			intent.putExtra("endTime", calStart.getTimeInMillis()+60*60*1000*2);
			intent.putExtra("title", eventoStr);
			intent.putExtra("description", eventoStr);
			intent.putExtra("eventLocation", localStr);
			
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
