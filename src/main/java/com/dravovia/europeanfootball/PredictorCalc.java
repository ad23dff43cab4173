/*
 * Predicts a match with a Poisson model from the team and league strength figures in
 * dashboard.json. readFile must run first to load that file into jsonObject. predictorForTeams
 * then looks up both teams and the "liga" object and passes the figures to predictorCalcSimple.
 * Both calc methods turn each side's expected goals into probabilities for 0 to maxGols-1 goals
 * plus one "or more" bucket. They then sum the products of every home/away pair into win, draw and
 * lose probabilities, and predictorCalc also returns every score line sorted by probability.
 */
package com.dravovia.europeanfootball;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictorCalc {

    JSONObject jsonObject;
    /**
     * Number of exact goal counts modelled; each side gets maxGols + 1 buckets, so the default of
     * 5 gives 6 × 6 = 36 score lines.
     */
    int        maxGols         = 5;

    /**
     * Computes valor! as a double; 0 and negative input return 1 because the loop does not run,
     * and 4 gives 24.
     */
    public double calculateFatorial(int valor) {
        double factorial = 1;
        for (int i = 1; i <= valor; i++) {
            factorial *= i;
        }
        return factorial;
    }

    public void readFile(Context cont) {

        String jsonStr = FileUtil.openFile("dashboard.json", cont);

            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public JSONObject predictorForTeams(String homeStr, String awayStr) {
        double fah;
        double fdh;
        double faa;
        double fda;
        double gpht;
        double gcht;
        // Any figure missing from a team or from "liga" defaults to 1, which leaves its factor in
        // the expected-goals product neutral.
        fah = jsonObject.optJSONObject(homeStr).optDouble("fah", 1);
        fdh = jsonObject.optJSONObject(homeStr).optDouble("fdh", 1);
        faa = jsonObject.optJSONObject(awayStr).optDouble("faa", 1);
        fda = jsonObject.optJSONObject(awayStr).optDouble("fda", 1);
        gpht = jsonObject.optJSONObject("liga").optDouble("gpht", 1);
        gcht = jsonObject.optJSONObject("liga").optDouble("gcht", 1);
        return predictorCalcSimple(fah,fdh,faa,fda,gpht,gcht);

    }

    public JSONObject predictorCalc(double fah, double fdh, double faa, double fda, double gpht, double gcht) {

        // Expected goals are home attack times away defence times the league home figure, and the
        // mirror for the away side; for example 1.2 × 1.0 × 1.5 gives yh = 1.8.
        double yh = fah * fda * gpht;
        double ya = faa * fdh * gcht;

        ArrayList<Double>  homeGolsArray = new ArrayList<>();
        ArrayList<Double>  awayGolsArray = new ArrayList<>();
        double plusScoreH = 1;
        double plusScoreA = 1;

        for (int g = 0; g < maxGols; g++) {
            // Poisson probability of exactly g goals; with yh = 1.8 the loop yields about 0.165,
            // 0.298, 0.268, 0.161 and 0.072 for 0 to 4 goals.
            double poissonH = ((Math.exp(-yh)) * (Math.pow(yh, g)) / calculateFatorial(g));
            double poissonA = ((Math.exp(-ya)) * (Math.pow(ya, g)) / calculateFatorial(g));
            homeGolsArray.add(poissonH);
            awayGolsArray.add(poissonA);
            plusScoreH -= (poissonH);
            plusScoreA -= (poissonA);
            Log.d("Teste", "Gols: " + g + " PH: " + poissonH);
        }

        // The remainder, 1 minus the five exact values (about 0.036 for yh = 1.8), becomes the
        // last bucket, so each list sums to 1 and the three outcome totals do too.
        homeGolsArray.add(plusScoreH);
        awayGolsArray.add(plusScoreA);

        double homePct = 0;
        double awayPct = 0;
        double drawPct = 0;

        ArrayList<Placares> placarArray = new ArrayList<>();

        for (int h = 0; h < homeGolsArray.size(); h++) {

            double pctHome = homeGolsArray.get(h);

            for (int a = 0; a < awayGolsArray.size(); a++) {

                double pctAway  = awayGolsArray.get(a);
                double pctPlacar = pctHome * pctAway;

                // The outcome is decided by bucket index, so the "or more" bucket counts as
                // exactly maxGols: it beats every lower count and draws with the other side's "or
                // more" bucket.
                if (h == a) {
                    drawPct += pctPlacar;
                } else if (h > a) {
                    homePct += pctPlacar;
                } else {
                    awayPct += pctPlacar;
                }
                String homeGolsStr = Integer.toString(h);
                String awayGolsStr = Integer.toString(a);

                // Only the last index gets a leading plus, so with the default it reads as "+5" in
                // labels such as "2:+5".
                if (a == maxGols) {
                    awayGolsStr = "+" + awayGolsStr;
                }
                if (h == maxGols) {
                    homeGolsStr = "+" + homeGolsStr;
                }

                String placarStr = homeGolsStr + ":" + awayGolsStr;

                Placares placar = new Placares();
                placar.pct      = pctPlacar;
                placar.placar   = placarStr;
                placarArray.add(placar);
            }
        }

        // Reverses Placares' ascending order, so the most likely score line comes first.
        Collections.sort(placarArray, Collections.reverseOrder());

        JSONObject finalPredictor = new JSONObject();

        try {
            finalPredictor.put("win", homePct);
            finalPredictor.put("draw", drawPct);
            finalPredictor.put("lose", awayPct);
            finalPredictor.put("resultadosOrdenados", placarArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalPredictor;

    }

    /**
     * Gives the same win, draw and lose totals as predictorCalc without building or sorting the
     * score lines.
     */
    public JSONObject predictorCalcSimple(double fah, double fdh, double faa, double fda, double gpht, double gcht) {

        double yh = fah * fda * gpht;
        double ya = faa * fdh * gcht;

        ArrayList<Double>  homeGolsArray = new ArrayList<>();
        ArrayList<Double>  awayGolsArray = new ArrayList<>();
        double plusScoreH = 1;
        double plusScoreA = 1;

        for (int g = 0; g < maxGols; g++) {
            double poissonH = ((Math.exp(-yh)) * (Math.pow(yh, g)) / calculateFatorial(g));
            double poissonA = ((Math.exp(-ya)) * (Math.pow(ya, g)) / calculateFatorial(g));
            homeGolsArray.add(poissonH);
            awayGolsArray.add(poissonA);
            plusScoreH -= (poissonH);
            plusScoreA -= (poissonA);
        }

        homeGolsArray.add(plusScoreH);
        awayGolsArray.add(plusScoreA);

        double homePct = 0;
        double awayPct = 0;
        double drawPct = 0;

        for (int h = 0; h < homeGolsArray.size(); h++) {

            double pctHome = homeGolsArray.get(h);

            for (int a = 0; a < awayGolsArray.size(); a++) {

                double pctAway  = awayGolsArray.get(a);
                double pctPlacar = pctHome * pctAway;

                if (h == a) {
                    drawPct += pctPlacar;
                } else if (h > a) {
                    homePct += pctPlacar;
                } else {
                    awayPct += pctPlacar;
                }
            }
        }

        JSONObject finalPredictor = new JSONObject();

        try {
            finalPredictor.put("win", homePct);
            finalPredictor.put("draw", drawPct);
            finalPredictor.put("lose", awayPct);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalPredictor;

    }

    /**
     * One score line with its probability; ordering compares pct only, so two lines with equal pct
     * compare as equal. The fields are set directly by the enclosing class.
     */
    public class Placares implements Comparable<Placares> {
        private Double pct;
        private String placar;

        @Override
        public int compareTo(Placares another) {
            return this.pct.compareTo(another.pct);
        }

        public String getPlacar() {
            return placar;
        }

        public Double getPct() {
            return pct;
        }
    }

}
