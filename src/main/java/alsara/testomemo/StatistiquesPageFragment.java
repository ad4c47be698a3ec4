/*
 * Builds one page of the statistics screen for a single product and unit. A page index stored in
 * the fragment arguments is turned into a TStatsUnite by TStatistiques.GetStatFromOrdre.
 * PeupleDonnees writes its counts, rates and averages into text views and then draws two
 * MPAndroidChart line charts: gaps between intake dates, and dose gaps. Both charts label their x
 * axis from the same list of intake dates, indexed by entry position. _tView must be inflated
 * before any field is filled, and _tStatsUnite must be set before either chart is built.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance shows one statistics entry, chosen by the position passed to newInstance.
 */
public class StatistiquesPageFragment extends Fragment {

    /**
     * Set only by PeupleDonnees, then read by the axis helpers, so the charts can be built only
     * after it is assigned.
     */
    TStatsUnite _tStatsUnite;
    /**
     * Root of the inflated layout; SetText, ChoisisFond and the chart setup all look up their
     * child views through it.
     */
    View _tView;

    private static final String KEY_POSITION = "position";
    private LineChart _tGraphiqueEcartDates;
    private LineChart _tGraphiqueEcartDoses;

    /**
     * Instantiates a new Fragment for the page of statistics at the given position.
     */
    public static StatistiquesPageFragment newInstance(int position) {
        // Position travels in the arguments bundle rather than a constructor parameter, so it is
        // read back from getArguments in onCreateView.
        StatistiquesPageFragment fragment = new StatistiquesPageFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _tView = inflater.inflate(R.layout.statistiques_page_fragment, container, false);

        Bundle args = getArguments();

        // Falls back to -1 when no position was stored; the lookup below may then yield null, and
        // the page stays unfilled.
        int position = args.getInt(KEY_POSITION, -1);

        // Runs after inflation because every SetText call searches _tView.
        PeupleDonnees(TStatistiques.GetStatFromOrdre(position));

        return _tView;
    }

    //Lit les statistiques du produit et remplit les champs de l'affichage
    private void PeupleDonnees(TStatsUnite tStat) {
        // A null statistic or an undefined product id leaves the layout's default texts and draws
        // no chart.
        if (tStat == null || tStat._iIDProduit == TProduit.ID_PRODUIT_UNDEFINED)
            return;

        _tStatsUnite = tStat;
        TProduit tProduit = TMProprietes._tPharmacie.GetProduit(tStat._iIDProduit);

        //Toutes les données
        SetText(R.id.editTextNomProduit, tProduit._sNomProduit);
        // Two-step lookup: the molecule id indexes molecules_id2ordre, which gives the index of
        // the name in the molecules array. The unit below follows the same id-to-order mapping.
        int iOrdre = getResources().getIntArray(R.array.molecules_id2ordre)[tProduit._iIDMolecule];
        SetText(R.id.editTextMolecule, getResources().getStringArray(R.array.molecules)[iOrdre]);
        int iOrdreUnite = getResources().getIntArray(R.array.unites_id2ordre)[tStat._iUnite];
        String sUnite = getResources().getStringArray(R.array.unites)[iOrdreUnite];
        SetText(R.id.TextViewUnite, "( " + sUnite + " )");

        SetText(R.id.TextViewDateDebut, TMProprietes.GetDate(tStat._tDatePremierePrise));
        SetText(R.id.TextViewDateFin, TMProprietes.GetDate(tStat._tDateDernierePrise));
        SetText(R.id.TextViewNbPrises, "" + tStat._iNbPrises);
        if (tStat._iNbPrises> 0) {
            // Casting before dividing avoids integer division. For example, 7 correct intakes out
            // of 10 gives 0.7 × 100, shown as "70.0 %".
            float fPourc = (float) tStat._iNbDateDoseOK / tStat._iNbPrises * 100;
            SetText(R.id.TextViewTauxOK, TMProprietes.Float2String(fPourc, 1) + " %");
        }
        SetText(R.id.TextViewNbBoites, "" + tStat._iNbBoites);
        if (tStat._iNbBoites > 0) {
            // Average per box; for example, 30 units left over 3 boxes shows "10.00" plus the
            // unit.
            SetText(R.id.TextViewBoitesReste, TMProprietes.Float2String(tStat._fCapaciteRestante/ tStat._iNbBoites, 2) + " " + sUnite);
            SetText(R.id.TextViewBoitesPlus, TMProprietes.Float2String(tStat._fCapaciteEnPlus/ tStat._iNbBoites, 2) + " " + sUnite);
        }

        // With no intake, the gap and dose averages would divide by zero, so the rest of the page
        // and both charts are skipped.
        if (tStat._iNbPrises == 0)
            return;


        // Mean of the accumulated date gap over all intakes, with the day word chosen by
        // GetGraphieJours for that value.
        float fDelta = (float) tStat._iEcartDate / tStat._iNbPrises;
        SetText(R.id.TextViewDatesDelta, TMProprietes.Float2String(fDelta, 2) + " " + TMProprietes.GetGraphieJours(getContext(), fDelta));
        // Divides by one fewer than the intake count; for example, 12 over 4 intakes gives 4.00.
        // With a single intake, fDelta keeps the value from the line above.
        if (tStat._iNbPrises > 1)
            fDelta = (float) tStat._iEcartDernierePrise / (tStat._iNbPrises - 1);
        SetText(R.id.TextViewDatesMoy, TMProprietes.Float2String(fDelta, 2)+ " " + TMProprietes.GetGraphieJours(getContext(), fDelta));
        SetText(R.id.TextViewDatesMax, tStat._iPlusGrandIntervalle + " " + TMProprietes.GetGraphieJours(getContext(), tStat._iPlusGrandIntervalle));
        if (tStat._iNbPrises > 0)
            SetText(R.id.TextViewDosesDelta, TMProprietes.Float2String(tStat._fEcartDose/tStat._iNbPrises, 2) + " " + sUnite);
        SetText(R.id.TextViewDosesTotal, TMProprietes.Float2String(tStat._fTotalDose, 2) + " " + sUnite);
        if (tStat._iNbPrises > 0)
            SetText(R.id.TextViewDosesMoy, TMProprietes.Float2String(tStat._fTotalDose / tStat._iNbPrises, 2) + " " + sUnite);


        //Graphiques
        AfficheGraphiqueEcartDates();
        // Both charts read _tStatsUnite, which was assigned at the top of this method.
        AfficheGraphiqueEcartDoses();
    }

    /**
     * The tests run in sequence, so a later match overrides an earlier one: thrown away beats
     * expired, and expired beats empty. A container that is both empty and thrown away gets the
     * "passe" background.
     */
    private void ChoisisFond(TContenant tContenant) {
        //La couleur du fond
        LinearLayout layMain = _tView.findViewById(R.id.lay_main);
        if (tContenant.EstVide())
            layMain.setBackgroundResource(R.drawable.ombre_arrondi_warning);
        if (tContenant.EstPerime())
            layMain.setBackgroundResource(R.drawable.ombre_arrondi_alert);
        if (tContenant.EstJete())
            layMain.setBackgroundResource(R.drawable.ombre_arrondi_passe);

        // Padding is applied after any background change, so the margin holds whichever drawable
        // is set.
        int dMarge = (int)getResources().getDimension(R.dimen.marge);
        layMain.setPadding(dMarge, dMarge, dMarge, dMarge);
    }

    /**
     * Expects the id to exist in the inflated layout; findViewById returns null otherwise.
     */
    private void SetText(int iIDView, String sTexte) {
        TextView iet = _tView.findViewById(iIDView);
        iet.setText(sTexte);
    }

    //                                                  ECART ENTRE LES DATES
    //***************************************************************************************************************
    private void AfficheGraphiqueEcartDates() {
        // The field must be assigned before SetDataEcartDates, which writes data into it.
        _tGraphiqueEcartDates = _tView.findViewById(R.id.LinearChartEcartDates);

        SetDataEcartDates();

        _tGraphiqueEcartDates.getDescription().setText(getString(R.string.str_stat_graph_date_titre));
        _tGraphiqueEcartDates.setTouchEnabled(true);
        _tGraphiqueEcartDates.setDragEnabled(true);
        _tGraphiqueEcartDates.setScaleEnabled(true);
    }

    private void AfficheGraphiqueEcartDoses() {
        // Same order as the date chart: find the view, fill its data, then set the description and
        // touch options.
        _tGraphiqueEcartDoses = _tView.findViewById(R.id.LinearChartEcartDoses);

        SetDataEcartDoses();

        _tGraphiqueEcartDoses.getDescription().setText(getString(R.string.str_stat_graph_dose_titre));
        _tGraphiqueEcartDoses.setTouchEnabled(true);
        _tGraphiqueEcartDoses.setDragEnabled(true);
        _tGraphiqueEcartDoses.setScaleEnabled(true);
    }

    /**
     * One label per intake date, in list order; label i is shown under the entry with x = i.
     */
    private ArrayList<String> setXAxisValues(){
        ArrayList<String> xVals = new ArrayList<>();
        for (Date d:_tStatsUnite._tListDatePrises) {
            xVals.add(TMProprietes.GetDate(d));
        }

        return xVals;
    }

    /**
     * The x value is the entry's index, not a date, so it lines up with the labels from
     * setXAxisValues.
     */
    private ArrayList<Entry> setYAxisValuesEcartDates(){
        ArrayList<Entry> yVals = new ArrayList<>();
        int i = 0;
        for (Integer ecart:_tStatsUnite._tListEcartDate) {
            yVals.add(new Entry(i, ecart));
            i++;
        }

        return yVals;
    }

    /**
     * Same index-based x as the date gaps, with float dose gaps as y.
     */
    private ArrayList<Entry> setYAxisValuesEcartDoses(){
        ArrayList<Entry> yVals = new ArrayList<>();
        int i = 0;
        for (Float ecart:_tStatsUnite._tListEcartDose) {
            yVals.add(new Entry(i, ecart));
            i++;
        }

        return yVals;
    }

    private void SetDataEcartDates() {
        final ArrayList<String> xValues = setXAxisValues();
        ArrayList<Entry> yValues = setYAxisValuesEcartDates();

        LineDataSet set1;

        set1 = new LineDataSet(yValues, getString(R.string.str_stat_graph_date_titre));
        // The alpha is on a 0–255 scale, so 110 gives a semi-transparent fill under the line.
        set1.setFillAlpha(110);
        set1.setColor(getResources().getColor(R.color.violetfonce));      //Line color
        set1.setCircleColor(getResources().getColor(R.color.violetsombre));      //Couleur de l'intersection
        set1.setFillColor(getResources().getColor(R.color.violetfonce));

        set1.setLineWidth(1.0f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        // Draws a smoothed curve through the points; values are hidden so only the curve and
        // circles appear.
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        _tGraphiqueEcartDates.setData(data);

        // Turns an axis position back into a date label. For example, with 5 dates, 2.0 gives the
        // third date, while 7.0 or -1.0 falls outside and prints "7" or "-1". The (int) cast
        // truncates any fraction.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= 0 && value < xValues.size())
                    return xValues.get((int) value);
                else
                    return (int)value + "";
            }

            public int getDecimalDigits() { return 0; }
        };

        XAxis xAxis = _tGraphiqueEcartDates.getXAxis();
        // A step of 1 keeps axis positions whole, so each tick maps to one date label through the
        // formatter.
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setValueFormatter(formatter);

        // Both y axes step by 1 because the date gaps are integers.
        YAxis axis = _tGraphiqueEcartDates.getAxisLeft();
        axis.setGranularity(1f);
        axis = _tGraphiqueEcartDates.getAxisRight();
        axis.setGranularity(1f);
    }

    private void SetDataEcartDoses() {
        final ArrayList<String> xValues = setXAxisValues();
        ArrayList<Entry> yValues = setYAxisValuesEcartDoses();

        LineDataSet set1;

        set1 = new LineDataSet(yValues, getString(R.string.str_stat_graph_dose_titre));
        set1.setFillAlpha(110);
        set1.setColor(getResources().getColor(R.color.violetfonce));      //Line color
        set1.setCircleColor(getResources().getColor(R.color.violetsombre));      //Couleur de l'intersection
        set1.setFillColor(getResources().getColor(R.color.violetfonce));

        set1.setLineWidth(2.0f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        _tGraphiqueEcartDoses.setData(data);

        // Same index-to-date mapping as the date chart, built over a fresh list of labels.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= 0 && value < xValues.size())
                    return xValues.get((int) value);
                else
                    return (int)value + "";
            }

            public int getDecimalDigits() { return 0; }
        };

        // Only the x axis is configured here, so the y axes keep the chart's default granularity
        // for the float doses.
        XAxis xAxis = _tGraphiqueEcartDoses.getXAxis();
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setValueFormatter(formatter);
    }

}
