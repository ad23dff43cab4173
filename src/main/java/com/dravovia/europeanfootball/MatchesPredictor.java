/*
 * Shows a list built from the cached live.json file: readFile loads the stored text and, only when
 * it differs from what was last shown, parses it as a JSON array, and readArrays hands its objects
 * to a CustomPredictor adapter on the list_predictor view. onActivityCreated drives the first
 * render and then asks MainActivity to refresh dashboard.json and live.json.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesPredictor extends Fragment {

    /**
     * Holds the file text last rendered; readFile compares against it and skips rebuilding the
     * list when the content has not changed.
     */
    String           jsonStr     = "";
    JSONArray        jsonArray;

    public MatchesPredictor() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_matches_predictor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Renders from the cached file first, then asks the activity to refresh dashboard.json and
        // live.json.
        // A new view shows nothing yet, so the stored file is read in full again.
        jsonStr = "";
        readFile();
        ((MainActivity) getActivity()).updateFile("dashboard.json");
        ((MainActivity) getActivity()).updateFile("live.json");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void readFile() {
        try {
            String oldStr = jsonStr;
            jsonStr = FileUtil.openFile("live.json", getActivity());
            if (!oldStr.equals(jsonStr)) {
                jsonArray = new JSONArray(jsonStr);
                // An empty array leaves the list as it was, rather than setting an adapter with no
                // rows.
                if (jsonArray.length() > 0) {
                    readArrays();
                }
            }
        } catch (JSONException e) {
            Log.d("erro2", "Erro dentro do array");
            e.printStackTrace();
        }
    }

    public void readArrays() {

        try {
            List<JSONObject> grupo = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                grupo.add(jsonObject);
            }


            CustomPredictor adapter = new CustomPredictor(getActivity(), grupo, 0);
            // The list is looked up through the activity rather than the fragment's own view, so
            // this only works once the layout is attached, as it is when called from
            // onActivityCreated. Any failure here, such as a missing view or an element that is
            // not an object, is logged and leaves the previous adapter in place.
            ListView lv = (ListView) getActivity().findViewById(R.id.list_predictor);
            lv.setAdapter(adapter);

        } catch (Exception e) {
            Log.d("erro2", "Erro dentro do array");
            e.printStackTrace();
        }
    }

}
