/*
 * Builds the well-being statistics page from data that TStatistiques already holds in static
 * fields. onCreateView inflates the layout and calls PeupleDonnees, which fills the date range and
 * the counts, restores the period spinner from TMProprietes._iPeriodeNbJours and, when there are
 * day labels, adds one labelled line chart per criterion. The x labels list (_tDonneesBienEtreX)
 * and the per-criterion entry map (_tDonneesBienEtreCriteres) are shared by every chart. A spinner
 * choice writes a new period back to TMProprietes and calls TStatistiques.Restart, so the
 * statistics are rebuilt outside this fragment.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Map;

public class StatistiquesBienEtrePageFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    private static final String KEY_POSITION="position";
    /**
     * Root of the inflated page; every findViewById in this class searches it.
     */
    View _tView;
    private LineChart _tGraphiqueBienEtreCumul;
    private LineChart _tGraphiqueEcartDoses;
    /**
     * Declared but not read or written by any method here.
     */
    private boolean _estPeuplage;

    public static StatistiquesBienEtrePageFragment newInstance(int position)
    {
        StatistiquesBienEtrePageFragment fragment= new StatistiquesBienEtrePageFragment();
        Bundle args=new Bundle();
        args.putInt(KEY_POSITION,position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _tView=inflater.inflate(R.layout.statistiques_bienetre_page_fragment,container,false);
        PeupleDonnees();

        return _tView;
    }

    private void PeupleDonnees()
    {
        // Only the day labels list decides whether data exists; the criteria map is then assumed
        // to be non-null when its size is read.
        boolean aDonnees= TStatistiques._tDonneesBienEtreX != null && TStatistiques._tDonneesBienEtreX.size() > 0;

        if(aDonnees)
        {
            SetText(R.id.TextViewDateDebut, TStatistiques._tDonneesBienEtreX.get(0));
            // With one recorded day only the start date is set, and the end date keeps its layout
            // text.
            if(TStatistiques._tDonneesBienEtreX.size()>1)
                SetText(R.id.TextViewDateFin, TStatistiques._tDonneesBienEtreX.get(TStatistiques._tDonneesBienEtreX.size() - 1));
        }

        SetText(R.id.TextViewJoursSuivis,(aDonnees?TStatistiques._tDonneesBienEtreX.size():0)+"");
        SetText(R.id.TextViewCriteresSuivis,(aDonnees?TStatistiques._tDonneesBienEtreCriteres.size():0)+"");

        //Période
        Spinner spinner=_tView.findViewById(R.id.SpinnerPeriode);
        // Maps a stored number of days to a spinner position, mirroring onItemSelected: 7 gives 1,
        // 31 gives 2, 183 gives 3, and any other value, including 0, stays at position 0.
        int iID=0;
        switch(TMProprietes._iPeriodeNbJours)
        {
            case 7://Une semaine
                iID=1;
                break;
            case 31://Un mois
                iID=2;
                break;
            case 183://Six mois
                iID=3;
                break;
        }
        // The listener is removed while the selection is set from code and then put back, so
        // restoring the saved period does not call onItemSelected, which would rewrite the period
        // and call TStatistiques.Restart.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(iID,false);
        spinner.setOnItemSelectedListener(this);

        if(aDonnees)
        {
            AfficheGraphiques();
        }
    }

    private void SetText(int iID,String sTexte)
    {
        ((TextView)_tView.findViewById(iID)).setText(sTexte);
    }

    /**
     * For each criterion in the map, appends a title TextView and then a new LineChart to
     * LayoutGraphes, in the map's iteration order.
     */
    private void AfficheGraphiques()
    {
        LinearLayout tLayoutMain = _tView.findViewById(R.id.LayoutGraphes);

        for (Map.Entry<Integer, ArrayList<Entry>> entry : TStatistiques._tDonneesBienEtreCriteres.entrySet())
        {
            TextView tLibelle=new TextView(getContext());
            // The map key is used directly as the index into etat_criteres_qualitatifs for the
            // title.
            tLibelle.setText(getResources().getStringArray(R.array.etat_criteres_qualitatifs)[entry.getKey()]);
            tLibelle.setTextAppearance(getContext(),R.style.StatLibelle);
            tLibelle.setPadding(0, (int)getResources().getDimension(R.dimen.marge_hauteur), 0, (int)getResources().getDimension(R.dimen.marge_hauteur));
            tLayoutMain.addView(tLibelle);
            LineChart tGraphique=new LineChart(getContext());
            int iTailleDp=150;
            // 150 dp is converted to pixels for the current screen; at a density of 2 it gives a
            // minimum height of 300 px.
            tGraphique.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iTailleDp, getResources().getDisplayMetrics()));
            tGraphique.setPadding(0, (int)getResources().getDimension(R.dimen.marge_hauteur), 0, (int)getResources().getDimension(R.dimen.marge_hauteur));
            {
                tGraphique.getAxisLeft().setDrawGridLines(true);
                // The axis runs half a unit below the note for value 0 and half a unit above the
                // note for value 100, so points on the lowest and highest notes are not drawn on
                // the chart edge.
                tGraphique.getAxisLeft().setAxisMinimum(ActivityBienEtre.GetNoteFromValeur(0)-0.5f);
                tGraphique.getAxisLeft().setAxisMaximum(ActivityBienEtre.GetNoteFromValeur(100)+0.5f);

                //Ligne de moyenne du critère
                float fMoyenne = TStatistiques.GetMoyenneCritere(entry.getKey());
                // The label rounds the mean to two decimals: a mean of 3.14159 becomes
                // round(314.159) = 314, then 314 / 100 = 3.14.
                String sLabel = getText(R.string.str_stat_moyenne).toString()+" : " + (Math.round(fMoyenne * 100f) / 100f);
                // The dashed line is drawn at the exact mean; only its label is rounded.
                LimitLine line_moy = new LimitLine(fMoyenne, sLabel);

                line_moy.setLineWidth(2f);
                line_moy.enableDashedLine(10f, 10f, 0f);
                line_moy.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                line_moy.setTextSize(10f);
                line_moy.setLineColor(getResources().getColor(R.color.violetfonce));
                tGraphique.getAxisLeft().addLimitLine(line_moy);
            }
            tGraphique.getAxisRight().setDrawGridLines(false);
            tGraphique.getAxisRight().setAxisMinimum(ActivityBienEtre.GetNoteFromValeur(0)-0.5f);
            tGraphique.getAxisRight().setAxisMaximum(ActivityBienEtre.GetNoteFromValeur(100)+0.5f);
            tGraphique.getXAxis().setDrawGridLines(false);
            // The right axis bounds are set to match the left axis, and the right axis is then
            // hidden, so only the left axis shows labels.
            tGraphique.getAxisRight().setEnabled(false);
            tGraphique.getDescription().setText("");
            // Data and axis formatters are applied before the chart is added to the layout.
            SetDataGraph(tGraphique,entry.getKey());
            tLayoutMain.addView(tGraphique);
        }
    }

    /**
     * Fills the combined chart from the layout with every criterion and allows dragging and
     * scaling on it.
     */
    private void AfficheGraphiqueBienEtre()
    {
        _tGraphiqueBienEtreCumul= _tView.findViewById(R.id.LinearChartBienEtre);

        SetDataGraphCumul();

        _tGraphiqueBienEtreCumul.getDescription().setText(getString(R.string.str_stat_graph_date_titre));

        //scroll/focus-zoom
        _tGraphiqueBienEtreCumul.setTouchEnabled(true);
        _tGraphiqueBienEtreCumul.setDragEnabled(true);
        _tGraphiqueBienEtreCumul.setScaleEnabled(true);

    }

    /**
     * Puts all criteria on one chart, one data set each; colours are taken from
     * colorGraphesCriteres in iteration order, so the nth criterion gets the nth colour whatever
     * its key.
     */
    private void SetDataGraphCumul()
    {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        int index=0;

        for (Map.Entry<Integer, ArrayList<Entry>> entry : TStatistiques._tDonneesBienEtreCriteres.entrySet())
        {
            LineDataSet firstDataSet = new LineDataSet(entry.getValue(),getResources().getStringArray(R.array.etat_criteres_qualitatifs)[entry.getKey()]);
            firstDataSet.setColor(getResources().getIntArray(R.array.colorGraphesCriteres)[index++]);
            firstDataSet.setCircleColor(getResources().getColor(R.color.violetsombre));//Disparait si y a pas de points
            firstDataSet.setLineWidth(2f);
            firstDataSet.setCircleRadius(3f);
            firstDataSet.setDrawCircleHole(false);
            firstDataSet.setValueTextSize(9f);
            firstDataSet.setDrawFilled(false);
            firstDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            firstDataSet.setDrawValues(false);
            dataSets.add(firstDataSet); // add the data sets
        }
        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        _tGraphiqueBienEtreCumul.setData(data);

        //Date
        final ArrayList<String> t_libelles_x = TStatistiques._tDonneesBienEtreX;

        // Turns an x value into the day label at that index, truncating it first (2.7 becomes 2);
        // the value is not range-checked here.
        final IAxisValueFormatter tFormatX = new IAxisValueFormatter(){
            public String getFormattedValue(float valeur, AxisBase axis) {
                return t_libelles_x.get((int) valeur);
            }
            public int getDecimalDigits() { return 0; }
        };

        XAxis xAxis= _tGraphiqueBienEtreCumul.getXAxis();
        // A granularity of 1 keeps the axis on whole indices, so each label matches exactly one
        // day.
        xAxis.setGranularity(1f);//forcer affichage
        xAxis.setValueFormatter(tFormatX);

    }

    /**
     * Builds four entries at x 0 to 3 with y equal to x, since i % 5 equals i while i is below 5.
     */
    private ArrayList<Entry> RandomYValues()
    {
        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < 4; i++)
        {
            float val = i%5;
            values.add(new Entry(i, val));
        }

        return values;
    }

    /**
     * Fills a single-criterion chart. Unlike the combined chart, the colour is indexed by the
     * criterion key itself, and the y labels come from that criterion's scale.
     */
    private void SetDataGraph(LineChart tGraph,int iCritere)
    {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet firstDataSet = new LineDataSet(TStatistiques._tDonneesBienEtreCriteres.get(iCritere),getResources().getStringArray(R.array.etat_criteres_qualitatifs)[iCritere]);
        firstDataSet.setValueTextColor(getResources().getColor(R.color.violetsombre));
        firstDataSet.setColor(getResources().getIntArray(R.array.colorGraphesCriteres)[iCritere]);
        firstDataSet.setCircleColor(getResources().getColor(R.color.violetsombre));//Disparait si y a pas de points
        firstDataSet.setLineWidth(3f);
        firstDataSet.setCircleRadius(3f);
        firstDataSet.setDrawCircleHole(true);
        firstDataSet.setValueTextSize(9f);
        firstDataSet.setDrawFilled(false);
        firstDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        firstDataSet.setDrawValues(false);
        dataSets.add(firstDataSet); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        tGraph.setData(data);

        //Date
        IAxisValueFormatter tFormatX = GetFormaterX();

        XAxis xAxis = tGraph.getXAxis();
        xAxis.setGranularity(1f);//forcer affichage
        // The x labels come from the bounds-checked formatter, so values outside the day list show
        // as empty text.
        xAxis.setValueFormatter(tFormatX);

        YAxis yAxis = tGraph.getAxisLeft();
        // A granularity of 1 keeps the y axis on whole notes, each of which has a scale label.
        yAxis.setGranularity(1f);//forcer affichage

        IAxisValueFormatter tFormatY = GetFormaterY(iCritere);

        yAxis.setValueFormatter(tFormatY);
    }

    private IAxisValueFormatter GetFormaterX()
    {
        final ArrayList<String> t_libelles_x = TStatistiques._tDonneesBienEtreX;
        return new IAxisValueFormatter() {
            public String getFormattedValue(float valeur, AxisBase axis) {

                if (valeur >= 0 && valeur < t_libelles_x.size())
                    return t_libelles_x.get((int) valeur);
                else
                    return "";
            }
            public int getDecimalDigits() { return 0; }
        };
    }

    /**
     * Chooses one of two label scales by the criterion's entry in
     * etat_criteres_qualitatifs_echelle_type; type 1 uses echelle_1, any other type uses
     * echelle_2. The arrays are read once here and captured by the formatter.
     */
    private IAxisValueFormatter GetFormaterY(final int iCritere)
    {
        final int i_type_echelle=getResources().getIntArray(R.array.etat_criteres_qualitatifs_echelle_type)[iCritere];
        final String[] t_libelles_y_1=getResources().getStringArray(R.array.etat_criteres_qualitatifs_echelle_1);
        final String[] t_libelles_y_2=getResources().getStringArray(R.array.etat_criteres_qualitatifs_echelle_2);

        return new IAxisValueFormatter() {
            public String getFormattedValue(float valeur, AxisBase axis) {
                // Notes start at 1 while the label arrays start at 0, so a value of 3 shows the
                // label at index 2; values below 1 or past the array end show as empty text.
                valeur-=1;


                if(i_type_echelle==1)
                    if (valeur >= 0 && valeur < t_libelles_y_1.length)
                        return t_libelles_y_1[(int) valeur];
                    else
                        return "";
                else
                    if (valeur >= 0 && valeur < t_libelles_y_2.length)
                        return t_libelles_y_2[(int) valeur];
                    else
                        return "";
            }
            public int getDecimalDigits() { return 0; }
        };
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Positions follow the spinner entries: whole history (0 days), one week, one month, six
        // months; any other position also means the whole history.
        switch(pos)
        {
            case 0://Tout
                TMProprietes._iPeriodeNbJours=0;
                break;
            case 1://Une semaine
                TMProprietes._iPeriodeNbJours=7;
                break;
            case 2://Un mois
                TMProprietes._iPeriodeNbJours=31;
                break;
            case 3://Six mois
                TMProprietes._iPeriodeNbJours=183;
                break;
            default:
                TMProprietes._iPeriodeNbJours=0;
                break;
        }

        // Only the shared period value changes here; the statistics are recomputed by
        // TStatistiques.Restart, not by this fragment.
        TStatistiques.Restart();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
