/*
 * Shows one stored training day: a date heading and, for each session that day, a text block with
 * a line graph of its saved pulse readings. There is also an ad and two buttons that open an app's
 * market page. The day shown is the entry of StaticVariable.singleDatumsInDb at
 * singleDatumsPointer + 1. DatabaseHandler.getAllTrainingsForOneDay fills static per-session
 * lists, and showTrainingToDay reads them by the same index. The text views and graph views are
 * collected in two parallel lists, then added to the layout in pairs. All of this happens once, in
 * onCreateView.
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

public class HistoryFragment0 extends Fragment {

    private View rootView;

    int firstPulseIndex;
    int graphHight;

    // für den Graph
    float scalePixelWidth;
    float scalePixelHeight;
    /**
     * Pulse values of the session currently being graphed; replaced by each makeGraphView call and
     * read by generateData.
     */
    protected ArrayList<Integer> pulseListGlobalInteger;
    protected LineGraphSeries<DataPoint> seriesPulse;
    int loopMax;
    int rasterHorizontalPortrait = 5;
    private int maxPointsX;
    private float pointSize = 2.1f;
    private int thickness = 2;
    private int usableWidth;
    private int usableHeight;

    // Layouteigenschaften
    Button buttonDownload0;
    Button buttonVorteilText0;
    private AdView reklameView;

    private TextView datumText;
    private LinearLayout linearLayoutHistory0;
    private LinearLayout linearLayoutReklame0;
    /**
     * Integer average pulse of the most recently graphed session. makeGraphView writes it and
     * showTrainingToDay then reads it.
     */
    protected int durchschnittsPuls = 0;


    private ArrayList<TextView> listTextView;
    private ArrayList<GraphView> listGraphView;

    // Fragment zum anzeigen des Liniengraphen

    public HistoryFragment0() {
    }

    /**
     * @return A new instance of fragment HistoryFragment0.
     */
    public static HistoryFragment0 newInstance() {

        HistoryFragment0 fragment = new HistoryFragment0();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_history0, container, false);

        datumText = (TextView) rootView.findViewById(R.id.text_datum_history0);

        // einstellungen zum Layout
        linearLayoutHistory0 = (LinearLayout) rootView.findViewById(R.id.linear_layout_history0);
        linearLayoutReklame0 = (LinearLayout) rootView.findViewById(R.id.reklame_layout_history0);

        // buttons
        buttonDownload0 = (Button) rootView.findViewById(R.id.button_download_0);
        buttonVorteilText0 = (Button) rootView.findViewById(R.id.button_vorteil_text0);

        // Creates reklameView, which must exist before the next line adds it to the layout.
        loadReklame();
        linearLayoutReklame0.addView(reklameView);

        buttonDownload0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentDownloadPulsePro();
            }
        });

        buttonVorteilText0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentDownloadPulsePro();
            }
        });



        listTextView = new ArrayList<TextView>();
        listGraphView = new ArrayList<GraphView>();

        boolean datumInDbVorhanden = (StaticVariable.singleDatumsInDb.size() > 0);


        // Requires pointer + 1 to be a valid index. Example: 3 dates with pointer 1 shows date 2;
        // with pointer 2 the "no data" text is shown instead.
        if (datumInDbVorhanden && (StaticVariable.singleDatumsPointer < StaticVariable.singleDatumsInDb.size() - 1)) {
            DatabaseHandler db = new DatabaseHandler(HistoryActivity.history_context);
            // danach sind alle Datensätze zum aktuellen Tag in den Static Listen

            String aktuellesDatum = StaticVariable.singleDatumsInDb.get(StaticVariable.singleDatumsPointer + 1);

            datumText.setText("\n" + getResources().getText(R.string.training_tag) + " " + aktuellesDatum + "\n");
            // Fills the static DatabaseHandler lists that showTrainingToDay reads, so it must come
            // before that call.
            db.getAllTrainingsForOneDay(aktuellesDatum);
            showTrainingToDay();
            db.close();
        } else {   // keine Daten in der DB, die zum Historie passen
            datumText.setText(R.string.no_data_available);
        }

        // Each session adds one text view and one graph view, so text i is followed directly by
        // its own graph.
        if (listTextView.size() > 0) {
            for (int i = 0; i < listTextView.size(); i++) {
                linearLayoutHistory0.addView(listTextView.get(i));

                if (listGraphView.size() > 0) {
                    if (i < listGraphView.size()) {
                        linearLayoutHistory0.addView(listGraphView.get(i));
                    }
                }
            }
        }
        return rootView;
    }

    private void startIntentDownloadPulsePro() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.qualetro.awr_pulse.pro"));
        startActivity(intent);
    }

    /**
     * Session i of every DatabaseHandler list refers to the same training, so all the lists must
     * have at least listUhrzeitStart.size() entries.
     */
    private void showTrainingToDay() {   // alle Informationen zu den einzelnen Trainierten
        Float kalorienRohFloat = 0.0f;
        String kalorienRohString;

        int trainingsToDay = DatabaseHandler.listUhrzeitStart.size();

        for (int i = 0; i < trainingsToDay; i++) {
            listTextView.add(makeTextView());
            listTextView.get(i).setText(getResources().getText(R.string.start_training_time) + " " + DatabaseHandler.listUhrzeitStart.get(i) + "\n");
            listTextView.get(i).append(getResources().getText(R.string.training_dauer) + " " + DatabaseHandler.listTrainingsdauer.get(i) + "\n");
            kalorienRohString = DatabaseHandler.listKalorien.get(i);
            // Stored calorie strings must parse as floats; the value is then rounded to two
            // decimals for display.
            kalorienRohFloat = Float.parseFloat(kalorienRohString);
            Float kalorienRound = roundFloatTwoDecimals(kalorienRohFloat);
            listTextView.get(i).append(getResources().getText(R.string.kalorien_verbrannt) + " " + kalorienRound + "\n");
            listTextView.get(i).append(getResources().getText(R.string.hiit_gemacht) + " " + DatabaseHandler.listHIITanzahl.get(i) + "\n");
            // Must come before the average line below, because building the graph is what computes
            // durchschnittsPuls for session i.
            printGrafikPulswerte(i);
            listTextView.get(i).append(getResources().getText(R.string.heart_rate) + " Ø " + durchschnittsPuls + "  ");

        }
    }

    private void printGrafikPulswerte(int index) {
        listGraphView.add(makeGraphView(index));
    }

    /**
     * Appends every value of the converted SQL string to the date heading, separated by spaces,
     * after two line breaks.
     */
    private void printPuslwerte(String sqlString) {
        ArrayList<String> listTemp = StaticVariable.convertSqlStringToArrayList(sqlString);
        int size = listTemp.size();
        datumText.append("\n\n");

        for (int i = 0; i < size; i++) {
            datumText.append(listTemp.get(i) + " ");
        }
    }

    /**
     * Rounds through a locale-formatted string and turns a comma into a dot before parsing.
     * Example: 12.3456 becomes 12.35. If parsing fails, the unrounded value is returned.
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

    /**
     * Full-width, wrap-height black text. It is built on the activity's static context because the
     * views are created before being attached.
     */
    private TextView makeTextView() {
        TextView viewTemp = new TextView(HistoryActivity.history_context);
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        viewTemp.setLayoutParams(tempParams);
        viewTemp.setTextColor(Color.BLACK);

        return viewTemp;
    }

    private GraphView makeGraphView(int indexDatabase) {
        // New list per session, so readings from an earlier session never leak into this graph.
        pulseListGlobalInteger = new ArrayList<Integer>();

        ArrayList<String> pulseListLocalString = StaticVariable.convertSqlStringToArrayList(DatabaseHandler.listPulswerteJSON.get(indexDatabase));
        int pulseTemp;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        usableWidth = metrics.widthPixels;
        usableHeight = metrics.heightPixels;

        // The graph is 200 dp tall, converted to pixels. Example: a density of 2.625 gives 525 px.
        // The margins set below are raw pixels, not dp.
        graphHight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);

        durchschnittsPuls = 0;

        // Every stored value must parse as an int; each one is kept for plotting and added to the
        // running sum.
        for (int i = 0; i < pulseListLocalString.size(); i++) {
            pulseTemp = Integer.parseInt(pulseListLocalString.get(i));
            pulseListGlobalInteger.add(pulseTemp);
            durchschnittsPuls += pulseTemp;

        }
        // Integer division truncates. Example: 70, 80, 85 sum to 235, and 235 / 3 = 78. With no
        // readings the average stays 0 and no division happens.
        if (pulseListLocalString.size() > 0) {
            durchschnittsPuls /= pulseListLocalString.size();  // Durchschnitt ausrechnen
        }

        GraphView graphView = new GraphView(HistoryActivity.history_context);
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                graphHight
        );

        tempParams.topMargin = 8;
        tempParams.leftMargin = 16;
        tempParams.bottomMargin = 8;

        graphView.setLayoutParams(tempParams);
        graphView.setPadding(6, 3, 6, 3);
        graphView.setBackgroundColor(Color.WHITE);
        graphView.getGridLabelRenderer().setGridColor(Color.GRAY);
        graphView.getGridLabelRenderer().setHorizontalLabelsColor(Color.BLUE);
        graphView.getGridLabelRenderer().setVerticalLabelsColor(Color.BLUE);
        graphView.getGridLabelRenderer().reloadStyles();

        // Same sizing as the live graph: one label step per 70 px and four points per step.
        // Example: 1080 px wide gives 15 steps and up to 60 points.
        rasterHorizontalPortrait = usableWidth / 70;

        scalePixelWidth = usableWidth / 800f;
        scalePixelHeight = usableHeight / 480f;

        String[] lablesKlein = new String[rasterHorizontalPortrait + 1];
        for (int i = 0; i < rasterHorizontalPortrait + 1; i++) {
            lablesKlein[i] = Integer.toString(i);
        }

        // Portrait and landscape differ only in line thickness and dot radius, both scaled against
        // an 800 px reference width.
        if (usableWidth < usableHeight) {   // Hochformat

            thickness = (int) (4 * scalePixelWidth);
            pointSize = 3.5f * scalePixelWidth;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);

            graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        } else {

            thickness = (int) (2 * scalePixelWidth);
            pointSize = 1.5f * scalePixelWidth;
            maxPointsX = rasterHorizontalPortrait * 4;
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
            staticLabelsFormatter.setHorizontalLabels(lablesKlein);

            graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        }

        seriesPulse = new LineGraphSeries<>();
        seriesPulse.setDrawDataPoints(true);
        seriesPulse.setDataPointsRadius(pointSize);
        seriesPulse.setColor(Color.BLUE);
        seriesPulse.setThickness(thickness);
        graphView.removeAllSeries();
        graphView.addSeries(seriesPulse);

        // Only the last maxPointsX readings are plotted. Example: 90 readings with 60 slots start
        // at index 30.
        firstPulseIndex = pulseListGlobalInteger.size() - maxPointsX;
        firstPulseIndex = Math.max(firstPulseIndex, 0);

        Viewport viewportPulse = graphView.getViewport();
        viewportPulse.setXAxisBoundsManual(true);
        viewportPulse.setMaxX(maxPointsX);

        // Fewer readings than slots draws them all from x = 0 and leaves the right side of the
        // axis empty.
        loopMax = Math.min(maxPointsX, pulseListGlobalInteger.size());

        if (loopMax > 0) {    // Wenn Elemente da sind

            // onCreateView runs on the UI thread, where runOnUiThread runs the Runnable at once.
            // It therefore fills this session's series with this call's loopMax and
            // firstPulseIndex before the next session overwrites those fields.
            getActivity().runOnUiThread(new Runnable() {  // runOnUIThread sicherstellen, dass seriesPulse.resetData() in UI-Thread gemacht wird.
                @Override
                public void run() {
                    seriesPulse.resetData(generateData(loopMax, firstPulseIndex));
                }
            });
        }

        return graphView;
    }

    /**
     * x runs 0 to countData-1; y comes from pulseListGlobalInteger starting at the offset, which
     * must leave countData readings.
     */
    private DataPoint[] generateData(int countData, int offsetInPulseList) {

        DataPoint[] values = new DataPoint[countData];
        for (int i = 0; i < countData; i++) {
            double x = i;
            double y = pulseListGlobalInteger.get(i + offsetInPulseList);
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
        }
        return values;
    }

    /**
     * Medium-rectangle ad view built on the activity context; the ad request is sent as soon as it
     * is created.
     */
    private void loadReklame() {
        reklameView = new AdView(HistoryActivity.history_context);

        reklameView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        reklameView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        reklameView.loadAd(adRequestBuilder.build());
    }

}
