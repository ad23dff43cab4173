/*
 * Shows the standings list from the cached classifica.json: readFile parses the stored text as a
 * JSON array when it differs from the text last shown. readArrays collects its objects, and
 * loadList sets a CustomStanding adapter on listStanding. onActivityCreated renders from the cache
 * and then asks MainActivity to refresh the file.
 */
package com.dravovia.europeanfootball;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Standing extends Fragment {

    JSONArray                   jsonFile;
    /**
     * Text last rendered; an unchanged file skips parsing and rebuilding the list.
     */
    String                      jsonStr     = "";

    public Standing() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_standing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // Shows the cached table at once, then asks the activity to refresh classifica.json.
            // A new view shows nothing yet, so the stored file is read in full again.
            jsonStr = "";
            readFile();
            ((MainActivity) getActivity()).updateFile("classifica.json");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void readFile() {
        String oldStr = jsonStr;
        jsonStr = FileUtil.openFile("classifica.json", getActivity());

        try {
            // Unlike the predictor screen, an empty array is still passed on and gives an adapter
            // with no rows.
            if (!(oldStr.equals(jsonStr))) {
                jsonFile = (new JSONArray(jsonStr));
                readArrays();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void readArrays() {
        try {
            List<JSONObject> grupo = new ArrayList<>();

            for (int i = 0; i < jsonFile.length(); i++) {

                JSONObject jsonObject = jsonFile.getJSONObject(i);
                grupo.add(jsonObject);

            }

            // Other callers can pass a different pos to loadList; this path always uses 0.
            loadList(grupo, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadList(List<JSONObject> grupo, int pos) {

        CustomStanding adapter = new CustomStanding(getActivity(), grupo, pos);
        // Found through the activity, so this needs the fragment's layout attached; when called
        // from readArrays, a missing view throws and only the stack trace is printed.
        ListView lv = (ListView) getActivity().findViewById(R.id.listStanding);
        lv.setAdapter(adapter);

    }

}
