/*
 * Shows the latest readings from the shared StaticVariable.pulseList as a line graph, with a
 * heading that gives the average pulse. onResume builds the graph and series with initGraphView,
 * then starts a background thread. While StaticVariable.threadRun is true, that thread posts a
 * graph refresh and a text refresh to the UI thread and then waits about five seconds. A screen
 * rotation rebuilds the graph for the new width and sets flagBildschirmGedreht, which ends the
 * current wait early so the next redraw comes at once.
 */
package com.qualetro.awr_pulse.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualetro.awr_pulse.R;
import com.qualetro.awr_pulse.StaticVariable;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;

public class HeartRateGraphFragment extends Fragment {

    /**
     * Number of points drawn per refresh: the smaller of maxPointsX and the current list size.
     */
    private int loopMax;

    private GraphView graphPulse;
    private TextView textHeartRate;

    private LineGraphSeries<DataPoint> seriesPulse;


    int rasterHorizontalPortrait = 5;
    private int maxHorizontalLandscape;
    /**
     * Index in pulseList of the oldest reading shown, so only the newest maxPointsX readings are
     * plotted.
     */
    private int firstPulseIndex;
    private int lastX = 0;
    /**
     * Points that fit on the x axis: four per labelled step.
     */
    private int maxPointsX;
    private float pointSize = 2.1f;
    private int thickness = 2;

    /**
     * Written by onConfigurationChanged on the UI thread and cleared by sleepMs on the worker
     * thread.
     */
    private boolean flagBildschirmGedreht = false;

    private int usableWidth;
    private int usableHeight;

    float scalePixelWidth;
    float scalePixelHeight;
    int maxX;

    // Fragment zum anzeigen des Liniengraphen

    public HeartRateGraphFragment() {
    }

    View rootView;


    /**
     * @return A new instance of fragment HeartRateGraphFragment.
     */
    public static HeartRateGraphFragment newInstance() {

        HeartRateGraphFragment fragment = new HeartRateGraphFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Must run before the thread starts, because showGraph posts data into the seriesPulse
        // created here.
        initGraphView();

        ShowPulseGraphThread showPulseGraphThread = new ShowPulseGraphThread();
        showPulseGraphThread.start();
    }

    /**
     * Graph erzeugen
     */

    private void initGraphView() {

        // Looked up through the activity, not rootView, so the fragment layout must already be
        // attached to the activity when this runs.
        graphPulse = (GraphView) getActivity().findViewById(R.id.graph_heart_rate);
        textHeartRate = (TextView) getActivity().findViewById(R.id.graph_text_ueberschrift);

        maxHorizontalLandscape = 12;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        usableWidth = metrics.widthPixels;
        usableHeight = metrics.heightPixels;

        // One label step per 70 pixels of width. Example: 1080 px gives 15 steps, labels "0" to
        // "15", and maxPointsX = 60.
        rasterHorizontalPortrait = usableWidth / 70;

        scalePixelWidth = usableWidth / 800f;
        scalePixelHeight = usableHeight / 480f;

        String[] lablesKlein = new String[rasterHorizontalPortrait + 1];
        for (int i = 0; i < rasterHorizontalPortrait + 1; i++) {
            lablesKlein[i] = Integer.toString(i);
        }

        // Both branches set the same labels and point count. Only line thickness and dot size
        // differ, scaled against an 800 px reference width, e.g. 1080 px portrait gives thickness
        // 5 and radius about 4.7.
        if (usableWidth < usableHeight) {   // Hochformat
            thickness = (int) (4 * scalePixelWidth);
            pointSize = 3.5f * scalePixelWidth;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphPulse);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);

            graphPulse.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        } else {
            thickness = (int) (2 * scalePixelWidth);
            pointSize = 1.5f * scalePixelWidth;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphPulse);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);

            graphPulse.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        }

        seriesPulse = new LineGraphSeries<>();
        seriesPulse.setDrawDataPoints(true);
        seriesPulse.setDataPointsRadius(pointSize);
        seriesPulse.setColor(getResources().getColor(R.color.awr_blue));
        seriesPulse.setThickness(thickness);
        graphPulse.removeAllSeries();
        graphPulse.addSeries(seriesPulse);

        // Example: 100 readings with maxPointsX 60 gives 40, so readings 40 to 99 are plotted.
        // With 30 readings the value is clamped to 0.
        firstPulseIndex = StaticVariable.pulseList.size() - maxPointsX;
        firstPulseIndex = Math.max(firstPulseIndex, 0);

        Viewport viewportPulse = graphPulse.getViewport();
        viewportPulse.setXAxisBoundsManual(true);
        // Only the x maximum is fixed; the y range is left to the graph library.
        viewportPulse.setMaxX(maxPointsX);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {  // Bildschirm gedreht, hoch- oder querformat
        super.onConfigurationChanged(newConfig);
        // Rebuilds the labels, sizes and series for the new width, replacing the series the thread
        // writes to.
        initGraphView();
        flagBildschirmGedreht = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_heart_graph, container, false);

        return rootView;
    }

    public class ShowPulseGraphThread extends Thread {
        @Override
        public void run() {
            // Set true on every start, so a thread started after an earlier stop runs again; the
            // loop ends only when threadRun is cleared elsewhere.
            StaticVariable.threadRun = true;

            while (StaticVariable.threadRun) {
                showGraph();
                showText();
                sleepMs(5000);   // 5 Sek warten
            }
        }
    }

    private void showText() {

        Activity activity = getActivity();
        // getActivity() is null while the fragment is detached; that pass is skipped but the
        // thread keeps looping.
        if (activity != null) {  // wenn man woanders hin wechselt
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Heading turns red whenever StaticVariable.pulsHochGenug is false.
                    if(StaticVariable.pulsHochGenug){
                        textHeartRate.setTextColor(getResources().getColor(R.color.black));
                    } else{
                        textHeartRate.setTextColor(getResources().getColor(R.color.red));
                    }

                    String freeOrCalories = " -- (pro)";

                    textHeartRate.setText(getResources().getText(R.string.heart_rate) + " Ø " + StaticVariable.durchschnittsPuls + "  ");
                    textHeartRate.append(getResources().getText(R.string.calories) + freeOrCalories);
                }
            });
        }
    }

    /**
     * DecimalFormat follows the default locale, so a comma decimal separator is swapped for a dot
     * before parsing. Example: 3.14159 becomes "3,14" or "3.14", then 3.14. If parsing fails, the
     * unrounded input is returned.
     */
    private float roundFloatTwoDecimals(float f) {
        float ftemp = f;
        DecimalFormat twoFform = new DecimalFormat("#.##");
        String s = twoFform.format(f);
        s = s.replace(",", ".");
        try {
            ftemp = Float.valueOf(s);
        } catch (NumberFormatException n) {
        }

        return ftemp;
    }

    private void showGraph() {

        // Computed on the worker thread and read later by the posted Runnable.
        loopMax = Math.min(maxPointsX, StaticVariable.pulseList.size());

        lastX = 0;   // Anfang
        firstPulseIndex = StaticVariable.pulseList.size() - maxPointsX;
        firstPulseIndex = Math.max(firstPulseIndex, 0);

        if (loopMax > 0) {    // Wenn Elemente da sind

            Activity activity = getActivity();
            if (activity != null) {  // wenn man woanders hin wechselt
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StaticVariable.pulseList != null) {
                            // Redraws only when the list holds at least two readings, so a single
                            // reading leaves the previous line unchanged.
                            if (StaticVariable.pulseList.size() > 1) {
                                seriesPulse.resetData(generateData(loopMax, firstPulseIndex));
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Hängt den Pulswert an firstPulseIndex als Punkt an der Stelle lastX an.
     */
    private void addEntryPulse() {
        // Appends one point at x = lastX without scrolling, keeping at most 200 points in the
        // series.
        if (firstPulseIndex < StaticVariable.pulseList.size()) {
            int pulseTemp = StaticVariable.pulseList.get(firstPulseIndex);
            seriesPulse.appendData(new DataPoint(lastX, pulseTemp), false, 200);
        }
    }

    /**
     * Maps list positions offset to offset+countData-1 onto x = 0 to countData-1. The caller must
     * keep offset+countData within the list size.
     */
    private DataPoint[] generateData(int countData, int offsetInPulseList) {
        DataPoint[] values = new DataPoint[countData];
        for (int i = 0; i < countData; i++) {
            double x = i;
            double y = StaticVariable.pulseList.get(i + offsetInPulseList);
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
        }
        return values;
    }

    /**
     * Schläft in 10-ms-Schritten; bricht ab, wenn der Thread gestoppt oder der Bildschirm gedreht wurde.
     *
     * @param time in Millisekunden
     */
    private void sleepMs(long time) {
        // Example: 5000 ms gives 500 steps of 10 ms. Before each step it checks whether to leave
        // early; on leaving it also clears the rotation flag.
        long sleepTimes = time / 10;

        for (int i = 0; i < sleepTimes; i++) {
            if (StaticVariable.threadRun == true && flagBildschirmGedreht == false) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                flagBildschirmGedreht = false;
                break;    // aus forloop raus
            }
        }
    }

}
