package com.dravovia.europeanfootball;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the live matches with their scores from the JSON array in live.json.
 */
public class Live extends Fragment {

    /**
     * Starts empty so the first read parses whenever the file holds text.
     */
    String           jsonStr     = "";
    JSONArray        jsonArray;

    public Live() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the cached matches at once, then asks the activity to refresh live.json.
        // A new view shows nothing yet, so the stored file is read in full again.
        jsonStr = "";
        readFile();
        ((MainActivity) getActivity()).updateFile("live.json");
    }

    /**
     * Reparses and redraws only when the stored text differs from the last read. A missing file
     * reads as "", which equals the starting value, so nothing is drawn. Malformed text is only
     * logged and leaves the old list.
     */
    public void readFile() {
        String oldStr = jsonStr;
        jsonStr = FileUtil.openFile("live.json", getActivity());

        try {
            if (!oldStr.equals(jsonStr)) {
                jsonArray = new JSONArray(jsonStr);
                readArrays();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One line per match, in array order.
     */
    public void readArrays() {
        List<String> jogos = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject s = jsonArray.optJSONObject(i);
            // {"home":"Chelsea","placar":"2:1","away":"Tottenham"} becomes "Chelsea  2:1
            // Tottenham", with two spaces on each side. A missing placar shows ":".
            jogos.add(s.optString("home", "") + "  " + s.optString("placar", ":") + "  " + s.optString("away", ""));
        }

        // The list is found through the activity, so this needs the fragment's view to be
        // attached.
        ListView lv = (ListView) getActivity().findViewById(R.id.list_live);
        lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, jogos));
    }

}
