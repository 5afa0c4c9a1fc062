/*
 * Shows every training stored for one date as a summary text plus a pulse graph. onCreateView
 * picks the date at StaticVariable.singleDatumsPointer, calls
 * DatabaseHandler.getAllTrainingsForOneDay for it, and showTrainingToDay then reads
 * DatabaseHandler's static per-training lists to build one TextView and one GraphView per
 * training. makeGraphView parses that training's stored readings into pulseListGlobalInteger, sets
 * durchschnittsPuls, and plots at most the newest maxPointsX readings through generateData. Those
 * fields are overwritten for each training, so each graph must be finished before the next one
 * starts. The views are added to the layout in pairs, text before graph, below an ad banner and
 * two buttons that open a store listing.
 */
package com.qualetro.awr_pulse.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualetro.awr_pulse.HistoryActivity;
import com.qualetro.awr_pulse.R;
import com.qualetro.awr_pulse.StaticConstants;
import com.qualetro.awr_pulse.StaticVariable;
import com.qualetro.awr_pulse.database.DatabaseHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryFragment1 extends Fragment{
    View rootView;
    private AdView reklameView;
    /**
     * maxPointsX caps how many readings one graph shows; usableWidth and usableHeight hold the
     * display size in pixels and are read again for every graph.
     */
    private int maxPointsX,usableWidth,usableHeight;
    protected LineGraphSeries<DataPoint> seriesPulse;
    /**
     * Readings of the training currently being graphed; makeGraphView replaces the list for each
     * training and generateData reads from it.
     */
    protected ArrayList<Integer> pulseListGlobalInteger;
    /**
     * Integer mean of the current training's readings, written by makeGraphView and read by
     * showTrainingToDay right after that call.
     */
    protected int durchschnittsPuls;
    float scalePixelWidth,scalePixelHeight;
    /**
     * rasterHorizontalPortrait starts at 5 but is recomputed from the screen width in
     * makeGraphView; firstPulseIndex and loopMax carry the plot window from makeGraphView into its
     * Runnable.
     */
    int rasterHorizontalPortrait=5,firstPulseIndex,graphHight,loopMax;
    private float pointSize = 2.1f;
    private int thickness = 2;
    /**
     * Index-aligned with listTextView: entry i of both lists belongs to training i, which is how
     * onCreateView pairs them.
     */
    ArrayList<GraphView> listGraphView;
    ArrayList<TextView> listTextView;
    TextView datumText;
    Button buttonDownload1,buttonVorteilText1;
    LinearLayout linearLayoutHistory1;
    private LinearLayout linearLayoutReklame1;


    public HistoryFragment1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment HistoryFragment1.
     */
    public static HistoryFragment1 newInstance() {
        // No arguments are stored; the fragment takes its date from StaticVariable instead.
        HistoryFragment1 fragment = new HistoryFragment1();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history1, container, false);

        datumText = (TextView) rootView.findViewById(R.id.text_datum_history1);
        linearLayoutHistory1 = (LinearLayout) rootView.findViewById(R.id.linear_layout_history1);
        linearLayoutReklame1 = (LinearLayout) rootView.findViewById(R.id.reklame_layout_history1);
        buttonDownload1 = (Button)rootView.findViewById(R.id.button_download_1);
        buttonVorteilText1 = (Button) rootView.findViewById(R.id.button_vorteil_text1);
        // loadReklame must run first, since reklameView is null until it is created there and is
        // added on the next line.
        loadReklame();
        linearLayoutReklame1.addView(reklameView);
        buttonDownload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentDownloadPulsePro();
            }
        });
        buttonVorteilText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentDownloadPulsePro();
            }
        });
        listTextView = new ArrayList<>();
        listGraphView = new ArrayList<>();
        // With no stored dates, no training views are created and the loop below adds nothing.
        if(StaticVariable.singleDatumsInDb.size()>0) {
            DatabaseHandler db = new DatabaseHandler(HistoryActivity.history_context);
            // singleDatumsPointer must be a valid index into singleDatumsInDb, or get throws
            // IndexOutOfBoundsException.
            String aktuellesDatum = StaticVariable.singleDatumsInDb.get(StaticVariable.singleDatumsPointer);
            datumText.setText(getResources().getText(R.string.training_tag) + " " + aktuellesDatum + "\n");
            // Runs before showTrainingToDay, which reads DatabaseHandler's static lists for the
            // chosen date; the handler is closed only after all views are built.
            db.getAllTrainingsForOneDay(aktuellesDatum);
            showTrainingToDay();
            db.close();
        }else{
            datumText.setText(R.string.no_data_available);
        }
        // Adds text and graph in pairs; the size check skips a graph if fewer graphs than texts
        // exist.
        for(int i=0; i<listTextView.size(); i++){
            linearLayoutHistory1.addView(listTextView.get(i));
            if(listGraphView.size()>0 && (i<listGraphView.size())) {
                linearLayoutHistory1.addView(listGraphView.get(i));
            }
        }
        return rootView;
    }

    private void startIntentDownloadPulsePro(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.qualetro.awr_pulse.pro"));
        startActivity(intent);
    }

    private void showTrainingToDay() {
        // The count comes from listUhrzeitStart alone; the other static lists are read with the
        // same index, so each needs at least as many entries.
        int anzahlTrainings = DatabaseHandler.listUhrzeitStart.size();
        for(int i=0; i<anzahlTrainings; i++) {
            listTextView.add(makeTextView());
            listTextView.get(i).setText(getResources().getText(R.string.start_training_time) + " " + DatabaseHandler.listUhrzeitStart.get(i) + "\n");
            listTextView.get(i).append(getResources().getText(R.string.training_dauer) + " " + DatabaseHandler.listTrainingsdauer.get(i) + "\n");
            String kalorienRohString = DatabaseHandler.listKalorien.get(i);
            // Float.parseFloat throws NumberFormatException on a non-numeric calories entry, which
            // ends view creation.
            Float kalorienRohFloat = Float.parseFloat(kalorienRohString);
            Float kalorienRound = roundFloatTwoDecimals(kalorienRohFloat);
            listTextView.get(i).append(getResources().getText(R.string.kalorien_verbrannt) + " " + kalorienRound + "\n");
            listTextView.get(i).append(getResources().getText(R.string.hiit_gemacht) + " " + DatabaseHandler.listHIITanzahl.get(i) + "\n");
            // also computes durchschnittsPuls for this training
            printGrafikPulswerte(i);
            // durchschnittsPuls was just set by printGrafikPulswerte for training i; moving this
            // line above that call would print the previous training's average, or 0 for the
            // first.
            listTextView.get(i).append(getResources().getText(R.string.heart_rate) + " Ø " + durchschnittsPuls + "  ");
        }

    }

    private void printGrafikPulswerte(int i) {
        // Appending keeps the graph's index equal to the TextView added for the same training.
        listGraphView.add(makeGraphView(i));
    }

    private void printPuslwerte(String sqlString) {
        ArrayList<String> listTemp = StaticVariable.convertSqlStringToArrayList(sqlString);
        int size = listTemp.size();
        listTextView.get(0).append("\n\n");
        for(int i=0; i<size; i++) {
            listTextView.get(0).append(listTemp.get(i) + " ");
        }
    }

    /**
     * DecimalFormat follows the default locale and may print a comma as the decimal separator;
     * replacing it with a dot lets Float.valueOf parse the text. Example: 123.456 formats as
     * "123.46" or "123,46" and returns 123.46f. If parsing still fails, the unrounded input is
     * returned.
     */
    private float roundFloatTwoDecimals(float f) {
        float ftemp=f;
        DecimalFormat twoFform = new DecimalFormat("#.##");
        String s = twoFform.format(f).replace(",",".");
        try {
            ftemp = Float.valueOf(s);
        } catch (NumberFormatException n){

        }
        return ftemp;
    }

    /**
     * Built with the static history_context; fills the row width and grows to fit its text.
     */
    private TextView makeTextView(){
        TextView viewTemp;
        viewTemp = new TextView(HistoryActivity.history_context);
        LinearLayout.LayoutParams tempParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        viewTemp.setLayoutParams(tempParams);
        viewTemp.setTextColor(Color.BLACK);
        return viewTemp;
    }

    /**
     * Besides returning the graph for training indexDatabase, resets pulseListGlobalInteger,
     * durchschnittsPuls, seriesPulse, maxPointsX, firstPulseIndex and loopMax for that training.
     */
    private GraphView makeGraphView(int indexDatabase){
        ArrayList<String> pulseListLocalString;
        GraphView graphView;
        pulseListGlobalInteger = new ArrayList<>();
        pulseListLocalString = StaticVariable.convertSqlStringToArrayList(DatabaseHandler.listPulswerteJSON.get(indexDatabase));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        usableWidth = metrics.widthPixels;
        usableHeight = metrics.heightPixels;
        // Converts 200 dp to pixels; at a density of 3.0 this gives 600 px.
        graphHight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
        durchschnittsPuls=0;
        // Integer.parseInt throws on a non-numeric reading. The sum is an int and the later
        // division truncates: readings 70, 71 and 73 sum to 214 and average 71.
        for(int i=0; i<pulseListLocalString.size(); i++){
            int pulseTemp = Integer.parseInt(pulseListLocalString.get(i));
            pulseListGlobalInteger.add(pulseTemp);
            durchschnittsPuls += pulseTemp;
        }
        // An empty list leaves the average at 0 and avoids dividing by zero.
        if (pulseListLocalString.size() > 0) {
            durchschnittsPuls /= pulseListLocalString.size();
        }
        graphView = new GraphView(HistoryActivity.history_context);
        LinearLayout.LayoutParams tempParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,graphHight);
        // Margins and padding are raw pixels, not dp.
        tempParams.topMargin = 8;
        tempParams.leftMargin = 16;
        tempParams.bottomMargin = 8;
        graphView.setLayoutParams(tempParams);
        graphView.setPadding(6,3,6,3);
        graphView.setBackgroundColor(Color.WHITE);
        graphView.getGridLabelRenderer().setGridColor(Color.GRAY);
        graphView.getGridLabelRenderer().setHorizontalLabelsColor(Color.BLUE);
        graphView.getGridLabelRenderer().setVerticalLabelsColor(Color.BLUE);
        graphView.getGridLabelRenderer().reloadStyles();
        // One label per 70 px of width, plus one: a 1080 px wide display gives 15, so labels "0"
        // to "15", and maxPointsX becomes 60 in either branch.
        rasterHorizontalPortrait=usableWidth/70;
        scalePixelWidth=(float)usableWidth/800;
        scalePixelHeight=(float)usableHeight/480;
        String[] lablesKlein = new String[rasterHorizontalPortrait+1];
        for(int i=0; i<rasterHorizontalPortrait+1; i++){
            lablesKlein[i] = Integer.toString(i);
        }
        // Portrait uses thicker lines and larger points. With scalePixelWidth = 1080 / 800 = 1.35,
        // portrait gives thickness (int) 5.4 = 5 and radius 4.725; landscape gives (int) 2.7 = 2
        // and radius 2.025.
        if(usableWidth<usableHeight) {
            thickness = (int) (scalePixelWidth * 4.0f);
            pointSize = scalePixelWidth * 3.5f;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);

            graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        }else{
            thickness = (int) (scalePixelWidth * 2.0f);
            pointSize = scalePixelWidth * 1.5f;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);
            graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        }
        seriesPulse = new LineGraphSeries<DataPoint>();
        seriesPulse.setDrawDataPoints(true);
        seriesPulse.setDataPointsRadius(pointSize);
        seriesPulse.setColor(Color.BLUE);
        seriesPulse.setThickness(thickness);
        graphView.removeAllSeries();
        graphView.addSeries(seriesPulse);
        // Shows only the newest maxPointsX readings: with 100 readings and maxPointsX 60,
        // firstPulseIndex is 40 and x = 0..59 plots readings 40..99; with 30 readings it clamps to
        // 0 and loopMax is 30.
        firstPulseIndex = pulseListGlobalInteger.size() - maxPointsX;
        firstPulseIndex = Math.max(firstPulseIndex, 0);
        Viewport viewportPulse = graphView.getViewport();
        viewportPulse.setXAxisBoundsManual(true);
        // Fixing the x bound at maxPointsX gives every graph the same x scale, whatever its number
        // of readings.
        viewportPulse.setMaxX(maxPointsX);
        loopMax = Math.min(maxPointsX, pulseListGlobalInteger.size());
        // An empty training gets no data, leaving its series empty.
        if (loopMax > 0) {
            // onCreateView runs on the UI thread, where runOnUiThread executes the Runnable at
            // once; this matters because the Runnable reads seriesPulse, loopMax and
            // firstPulseIndex, which the next makeGraphView call overwrites.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seriesPulse.resetData(generateData(loopMax, firstPulseIndex));
                }
            });
        }
        return graphView;
    }

    /**
     * Maps readings offsetInPulseList to offsetInPulseList + countData - 1 onto x = 0 to countData
     * - 1; the caller keeps that range inside pulseListGlobalInteger.
     */
    private DataPoint[] generateData(int countData, int offsetInPulseList) {
        DataPoint[] values = new DataPoint[countData];
        for (int i=0; i<countData; i++) {
            double x = i;
            double y = pulseListGlobalInteger.get(i + offsetInPulseList);
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
        }
        return values;
    }

    private void loadReklame(){
        // The AdView is built on the application context rather than the activity.
        reklameView = new AdView (getActivity().getApplication().getApplicationContext());
        reklameView.setAdUnitId(StaticConstants.MY_AD_UNIT_ID);
        reklameView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest= new AdRequest.Builder().build();
        reklameView.loadAd(adRequest);
    }


}
