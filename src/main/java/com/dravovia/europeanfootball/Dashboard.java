/*
 * Shows one team's season summary from the cached dashboard.json, an object keyed by team name
 * plus a "liga" entry. readFile parses it, sorts the keys and fills a spinner; picking a team runs
 * carregaValores, which animates points and win rate bars, title and top-three chances, shows the
 * nearby table places, and predicts the next game from team and league factors. The favourite
 * team's spinner index is kept in SharedPreferences per codePais and used as the starting
 * selection. Views are looked up in onActivityCreated before readFile because the spinner and
 * carregaValores write into them.
 */
package com.dravovia.europeanfootball;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment{
	
	/**
	 * The selected team's object inside jsonObject, replaced on each selection.
	 */
	JSONObject jsonTime;
	JSONObject jsonObject;
	/**
	 * All top-level keys of jsonObject in sorted order, "liga" included.
	 */
	JSONArray timesArray;
	/**
	 * The last file text read; readFile compares against it to skip parsing when nothing changed.
	 */
	String jsonStr = "";
	
	TextView pontosText;
	TextView pontosPctText;
	TextView vitoriasText;
	TextView vitoriasPctText;
	TextView championText;
	TextView clText;
	TextView posStandingText;
	TextView posNextStandText;
	TextView posLastStandText;
	TextView nextGameHomeText;
	TextView nextGameAwayText;
	TextView nextGamePredHomeText;
	TextView nextGamePredDrawText;
	TextView nextGamePredAwayText;
	
	ProgressBar pbPontos;
	ProgressBar pbVitorias;
	ProgressBar pbChampion;
	ProgressBar pbCL;
	ProgressBar pbNextGame;
	
	ImageButton btnFavorito;
	
	/**
	 * The favourite's spinner index, read from preferences; timeSelected is the index shown now.
	 */
	int favTime;
	int timeSelected;
	String timeSelectedStr;
	/**
	 * Team names in spinner order without "liga"; spinner positions index this array.
	 */
	String[] timesArrayStr;
	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
		// Views are found through the activity, which works here because the fragment's layout is
		// already attached.
		pbPontos = (ProgressBar) getActivity().findViewById(R.id.dashProgressBarPontos); 
		pbVitorias = (ProgressBar) getActivity().findViewById(R.id.dashProgressBarVitorias);
		pbChampion = (ProgressBar) getActivity().findViewById(R.id.dashProgressBarPredChamp);
		pbCL = (ProgressBar) getActivity().findViewById(R.id.dashProgressBarCL);
		
		// setRotation exists from API 11 on, so older devices keep the bars unrotated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			rotacionaChart();
		}
		
		pbNextGame = (ProgressBar) getActivity().findViewById(R.id.dash_progressPredNextGame);
		
		pontosText = (TextView) getActivity().findViewById(R.id.dashTextPontos);
		pontosPctText = (TextView) getActivity().findViewById(R.id.dashTextPontosPct);
		vitoriasText = (TextView) getActivity().findViewById(R.id.dashTextVitorias);
		vitoriasPctText = (TextView) getActivity().findViewById(R.id.dashTextPontosVit);
		championText = (TextView) getActivity().findViewById(R.id.dashTextPredChamp);
		clText = (TextView) getActivity().findViewById(R.id.dashTextCL);
		
		posStandingText = (TextView) getActivity().findViewById(R.id.dashTextClassPos);
		posNextStandText = (TextView) getActivity().findViewById(R.id.dashTextClassPosSup);
		posLastStandText = (TextView) getActivity().findViewById(R.id.dashTextClassPosInf);
		
		nextGameHomeText = (TextView) getActivity().findViewById(R.id.dash_text_PJ_home);
		nextGameAwayText = (TextView) getActivity().findViewById(R.id.dash_text_PJ_away);
		nextGamePredHomeText = (TextView) getActivity().findViewById(R.id.dashTextNextJgPctT1);
		nextGamePredDrawText = (TextView) getActivity().findViewById(R.id.dashTextNextJgPctEmp);
		nextGamePredAwayText = (TextView) getActivity().findViewById(R.id.dashTextNextJgPctT2);
		
		btnFavorito = (ImageButton) getActivity().findViewById(R.id.dash_button_fav);
		btnFavorito.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	defineFavorito(v);
		    }
		});
		
		
			
		// Loads the cached file first, then asks the activity to refresh it.
		// A new view shows nothing yet, so the stored file is read in full again.
		jsonStr = "";
		readFile();
		((MainActivity) getActivity()).updateFile("dashboard.json");
	}
	
	
	/**
	 * Reads the favourite index stored under "timeID" plus codePais (0 if unset) and also makes it
	 * the current selection.
	 */
	public void timeFavorito(){
		SharedPreferences infoPrefs = getActivity().getSharedPreferences("PrefsPred", Context.MODE_PRIVATE);
		MainActivity mainActivity = (MainActivity) getActivity();
		favTime = infoPrefs.getInt("timeID"+mainActivity.codePais, 0);
		timeSelected = favTime;
	}
	
	/**
	 * The annotation only allows the API 11 calls; the caller's SDK check keeps them from running
	 * on older versions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void rotacionaChart(){
		pbPontos.setRotation(90);
		pbVitorias.setRotation(90);
		pbChampion.setRotation(90);
		pbCL.setRotation(90);
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}
	
	
	/**
	 * Calls timeFavorito first so that a rebuilt spinner starts on the favourite. When the text is
	 * unchanged nothing is parsed or rebuilt; a parse error is printed and the old spinner stays.
	 */
	public void readFile(){
		
		timeFavorito();
		String oldStr = jsonStr;
		jsonStr = FileUtil.openFile("dashboard.json", getActivity());
		try {
			if (!oldStr.equals(jsonStr)){
			
				jsonObject = new JSONObject(jsonStr);
				JSONArray timesArrayTemp = jsonObject.names();

				List<String> jsonValues = new ArrayList<String>();
	
				// Copies every key so it can be sorted, giving the same spinner order, and so the
				// same stored indexes, for the same set of keys.
				for (int i = 0; i < timesArrayTemp.length(); i++) {
	
					jsonValues.add(timesArrayTemp.getString(i));
				}
				
				Collections.sort(jsonValues);
				timesArray = new JSONArray(jsonValues);
				inicializaSpinner();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	void inicializaSpinner(){
		
		Spinner dropdown = (Spinner)getActivity().findViewById(R.id.dash_team_spinner);
		// every key except "liga" is a team
		timesArrayStr = new String[timesArray.length()-1];
		int c = 0;
		// Skips "liga" while c counts the filled slots, e.g. keys A, B, liga, C give A, B, C in an
		// array of three.
		for(int a=0; a<timesArray.length(); a++){
			
			if (!timesArray.optString(a).equals("liga")){
				timesArrayStr[c]=timesArray.optString(a, "");
				c=c+1;
			}
		}
		
		MyAdapter adapter = new MyAdapter(getActivity(), R.layout.custom_spinner, timesArrayStr);
		dropdown.setAdapter(adapter);
		
		
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes timesArrayStr because the adapter was built from that array in that
				// order.
				timeSelected = pos;
				timeSelectedStr = timesArrayStr[pos];
				// The star shows whether the team now shown is the stored favourite.
				if(favTime == timeSelected){
					btnFavorito.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fav_sel));
				} else {
					btnFavorito.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fav_not_sel));
				}
				carregaValores();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}		
		});
		
		// Moving to the stored index makes the listener report a selection, which triggers the
		// first carregaValores.
		dropdown.setSelection(timeSelected);		
	}	
	
	/**
	 * Fills every dashboard view for timeSelectedStr; fields missing from "classifica" count as
	 * "0", and factors or predictions that are missing fall back to the defaults given below.
	 */
	void carregaValores(){
		
		try {
			jsonTime = jsonObject.getJSONObject(timeSelectedStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String pontosStr = jsonTime.optJSONObject("classifica").optString("pts", "0");
		String vitoriasStr = jsonTime.optJSONObject("classifica").optString("v", "0");
		String jogosStr = jsonTime.optJSONObject("classifica").optString("j", "0");
		
		int jogos = Integer.parseInt(jogosStr);
		int vitorias = Integer.parseInt(vitoriasStr);
		int pontos = Integer.parseInt(pontosStr);
		
		// A win is worth 3 points, so 20 points in 10 games give 20/30 = 0.667 and the bar runs to
		// 66.7, shown as "66%"; 6 wins in 10 give 0.6.
		float aprovPts = (float)pontos / (jogos*3);
		float aprovVit = (float)vitorias / jogos;
		
		pontosText.setText(pontosStr+getResources().getString(R.string.pts).toLowerCase());
		vitoriasText.setText(vitoriasStr+getResources().getString(R.string.v).toLowerCase());
		
		
		// Each bar animates from 0 over 1500 ms and updates its percentage text on every frame.
		ProgressBarAnimation animPts = new ProgressBarAnimation(0, aprovPts*100, pbPontos, pontosPctText);
		animPts.setDuration(1500);
		pbPontos.startAnimation(animPts);
		
		ProgressBarAnimation animVit = new ProgressBarAnimation(0, aprovVit*100, pbVitorias, vitoriasPctText);
		animVit.setDuration(1500);
		pbVitorias.startAnimation(animVit);
		
		// Element 0 of "champion" is the chance of finishing first; missing entries count as 0.
		float championPred = (float) jsonTime.optJSONArray("champion").optDouble(0,0.0);
		// sum of the chances for the first three places
		float cleaguePred = 0.0f;
        // For example, 0.40, 0.25 and 0.15 add up to 0.80, so the bar runs to 80.
        for (int a=0; a < 3; a++){
        	cleaguePred += (float) jsonTime.optJSONArray("champion").optDouble(a,0.0);
        }
        
        ProgressBarAnimation animChamp = new ProgressBarAnimation(0, championPred*100, pbChampion, championText);
		animChamp.setDuration(1500);
		pbChampion.startAnimation(animChamp);
		
		ProgressBarAnimation animCL = new ProgressBarAnimation(0, cleaguePred*100, pbCL, clText);
		animCL.setDuration(1500);
		pbCL.startAnimation(animCL);

        
        posStandingText.setText(jsonTime.optJSONObject("classifica").optString("pos", ""));
        
		
		// An empty or one-character value clears the line; otherwise the points label and ")" are
		// appended.
		if (jsonTime.optString("classificaNext", "").length()>1){
			posNextStandText.setText(jsonTime.optString("classificaNext", "")+getResources().getString(R.string.pts).toLowerCase()+")");
		} else {
			posNextStandText.setText("");
		}
		
		if (jsonTime.optString("classificaLast", "").length()>1){
			posLastStandText.setText(jsonTime.optString("classificaLast", "")+getResources().getString(R.string.pts).toLowerCase()+")");
		} else {
			posLastStandText.setText("");
		}
		nextGameHomeText.setText(jsonTime.optJSONObject("next").optString("home", ""));
		nextGameAwayText.setText(jsonTime.optJSONObject("next").optString("away", ""));
		
		// predictorCalcSimple takes every factor as an argument, so no readFile call is made on
		// this instance.
		PredictorCalc calc = new PredictorCalc();		
		
		// Factors are read from the top-level entries named by the next game's two teams, each
		// defaulting to 1; the league goal values come from "liga".
		double fah = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("home")).optDouble("fah", 1);
		double fdh = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("home")).optDouble("fdh", 1);
		double faa = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("away")).optDouble("faa", 1);
		double fda = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("away")).optDouble("fda", 1);
		double gpht = jsonObject.optJSONObject("liga").optDouble("gpht", 1);
		double gcht = jsonObject.optJSONObject("liga").optDouble("gcht", 1);
		
		JSONObject predJson = calc.predictorCalcSimple(fah, fdh, faa, fda, gpht, gcht);
		float pctHome = (float) predJson.optDouble("win");
		float pctDraw = (float) predJson.optDouble("draw");
		float pctAway = (float) predJson.optDouble("lose");
		
		// Same proportional layout as the list rows: zero width and the chance as weight.
		nextGamePredHomeText.setText((int)(pctHome*100)+"%");
		nextGamePredHomeText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctHome));
		nextGamePredDrawText.setText((int)(pctDraw*100)+"%");
		nextGamePredDrawText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctDraw));
		nextGamePredAwayText.setText((int)(pctAway*100)+"%");
		nextGamePredAwayText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctAway));
		
		
		// Stacked bar: home chance as primary progress, home plus draw as secondary progress.
		pbNextGame.setProgress((int)(pctHome*100));
		pbNextGame.setSecondaryProgress((int)((pctHome+pctDraw)*100));
		
	}
	
	/**
	 * Saves the selected index and name under keys ending in codePais only when they differ from
	 * the stored index; tapping the current favourite changes nothing, so there is no unset.
	 * commit writes synchronously.
	 */
	public void defineFavorito(View v){
		
		SharedPreferences infoPrefs = getActivity().getSharedPreferences("PrefsPred", Context.MODE_PRIVATE);
		MainActivity mainActivity = (MainActivity) getActivity();
		int favId = infoPrefs.getInt("timeID"+mainActivity.codePais, 0);
		
		if (favId != timeSelected){
			
			SharedPreferences.Editor info = infoPrefs.edit();
			info.putInt("timeID"+mainActivity.codePais, timeSelected);
			info.putString("time"+mainActivity.codePais, timeSelectedStr);
			info.commit();
			
			favTime = timeSelected;
			btnFavorito.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fav_sel));
		}
	}
	
	
	/**
	 * Inflates a new view on every call, ignores convertView, and takes each label from
	 * timesArrayStr; getView shows the closed spinner with custom_spinner, and dropdown rows use
	 * custom_dropdown.
	 */
	public class MyAdapter extends ArrayAdapter {

	    public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
	        super(ctx, txtViewResourceId, objects);
	    }

	    @Override
	    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View myDropdown = inflater.inflate(R.layout.custom_dropdown, prnt, false);
	        TextView tvSpinner = (TextView) myDropdown.findViewById(R.id._customSpinnerText);
	        tvSpinner.setText(timesArrayStr[position]);
	        return myDropdown;
	    }
	    @Override
	    public View getView(int pos, View cnvtView, ViewGroup prnt) {
	        return getCustomView(pos, cnvtView, prnt);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
	        TextView tvSpinner = (TextView) mySpinner.findViewById(R.id._customSpinnerSelText);
	        tvSpinner.setText(timesArrayStr[position]);
	        return mySpinner;
	    }
	}
	
	/**
	 * Moves a bar from "from" to "to" in a straight line over the animation's time and writes the
	 * matching percentage text on each frame.
	 */
	private class ProgressBarAnimation extends Animation{
        private ProgressBar pb;
        private TextView tv;
        private float from;
        private float to;
        private boolean toZero;
        private String textZero;

        public ProgressBarAnimation(float from, float to, ProgressBar p, TextView t) {
            super();
            this.from = from;
            this.to = to;
            this.pb = p;
            this.tv = t;
            
            // values below 1% show a fixed text; non-zero ones still animate to 1
            if (to < 1){
            	toZero = true;	
            	if (to == 0){
            		textZero = "0%";
            	} else {
            		textZero = "~0%";
            		// For example, a target of 0.4 shows "~0%" while the bar animates to 1, so a
            		// sliver stays visible; a target of exactly 0 shows "0%" and the bar stays
            		// empty.
            		this.to = 1.0f;
            	}
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The value is truncated for both bar and text, so a target of 66.7 ends at 66 and
            // "66%".
            float value = from + (to - from) * interpolatedTime;
            String prg = (int)value+"%";
            pb.setProgress((int) value);
            
            if (toZero){
            	tv.setText(textZero);
            } else {
            	tv.setText(prg);
            }
        }
    }

}
