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
 * Fragment listing the top scorers from the JSON array in artilharia.json, one
 * {"jogador","time","gols"} object per player, best first.
 */
public class Artilharia extends Fragment {

    /**
     * Starts empty so the first read parses whenever the file holds text.
     */
    String           jsonStr     = "";
    JSONArray        jsonArray;

    public Artilharia() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_artilharia, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the cached list at once, then asks the activity to refresh artilharia.json.
        // A new view shows nothing yet, so the stored file is read in full again.
        jsonStr = "";
        readFile();
        ((MainActivity) getActivity()).updateFile("artilharia.json");
    }

    /**
     * Reparses and redraws only when the stored text differs from the last read. A missing file
     * reads as "", which equals the starting value, so nothing is drawn. Malformed text is only
     * logged and leaves the old list, and it is not retried until the file changes.
     */
    public void readFile() {
        String oldStr = jsonStr;
        jsonStr = FileUtil.openFile("artilharia.json", getActivity());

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
     * Rows keep the array order and are numbered from 1. Missing keys show as "" or 0.
     */
    public void readArrays() {
        List<String> jogadores = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject s = jsonArray.optJSONObject(i);
            // {"jogador":"Bukayo Saka","time":"Arsenal","gols":9} at index 0 becomes "1. Bukayo
            // Saka (Arsenal)  9", with two spaces before the goals.
            jogadores.add((i + 1) + ". " + s.optString("jogador", "") + " (" + s.optString("time", "") + ")  " + s.optInt("gols", 0));
        }

        // The list is found through the activity, so this needs the fragment's view to be
        // attached.
        ListView lv = (ListView) getActivity().findViewById(R.id.list_artilharia);
        lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, jogadores));
    }

}
