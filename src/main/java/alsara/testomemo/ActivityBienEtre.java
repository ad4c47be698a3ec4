/*
 * Records one rating per qualitative criterion and a free-text note, one day at a time. The date
 * picker holds the day and is handed this activity as its reaction callback; onTReaction saves the
 * notes typed for the day shown until then, loads the new day's ratings, the ratings of the day
 * before and the day's notes, then redraws every row. Each criterion row offers five labels worth
 * 0, 25, 50, 75 and 100. A tap writes its value to the shared database manager at once, while the
 * notes are written only on a day change or on the OK menu action. The previous day's rating stays
 * visible in a faded style beside the current one.
 */
package alsara.testomemo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click listener for the five note labels of every row and as the date picker's reaction
 * callback.
 */
public class ActivityBienEtre extends TMActivity implements View.OnClickListener, TReaction {

    /**
     * Its _tDate is the shown day; while it is null the criteria list stays hidden.
     */
    TMTextDatePicker _tDatePicker = null;
    /**
     * Ratings of the shown day keyed by criterion id; ratings written from this screen are 0, 25,
     * 50, 75 or 100.
     */
    Map<Integer,Float> _tCriteresNotes = null;
    /**
     * Notes text as last loaded or saved; onTReaction compares the field against it to decide
     * whether a save is needed.
     */
    String _sNotes = "";
    // The day whose notes the field holds; typed notes are saved there before another day loads.
    Date _tDateNotes = null;
    /**
     * Same map for the day before the shown day, drawn in the faded style.
     */
    Map<Integer,Float> _tCriteresNotesVeille = null;
    /**
     * One inflated row per criterion id, so a row is found by id whatever its display position.
     */
    Map<Integer,View> _tCriteresViews = null;

    int _iToucheX,_iToucheY;

    // Cycle de vie
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.etat);
        PlaceToolbar();
        getSupportActionBar().setTitle(R.string.str_etat);
        Peuple();
    }

    private void Peuple ()
    {
        // Starts on today with hours cleared and hands this activity to the picker as its reaction
        // callback.
        _tDatePicker = new TMTextDatePicker(this,findViewById(R.id.editTextDate),
                findViewById(R.id.imageDate),
                TMProprietes.GetDateDuJourSansHeures(),
                false,
                this);

        _tCriteresViews = new HashMap<Integer,View>();
        LinearLayout lilay = findViewById(R.id.LinearLayoutCriteres);
        // One row per name in etat_criteres_qualitatifs; criteres_ordre2id maps display position i
        // to the criterion id that row carries.
        for(int i=0;i<getResources().getStringArray(R.array.etat_criteres_qualitatifs).length;i++) {
            View vcril = getLayoutInflater().inflate(R.layout.etat_critere, null);
            final int idcrit = getResources().getIntArray(R.array.criteres_ordre2id)[i];
            PeupleCritere(vcril, null, idcrit);
            lilay.addView(vcril);
            _tCriteresViews.put(idcrit, vcril);
        }

        // With no date the rows are hidden; otherwise the current day is loaded at once.
        if (_tDatePicker._tDate==null) lilay.setVisibility(View.GONE); else onTReaction();
    }

    // Peuple la feuille fille d'un critère : nom et libellés des notes
    private void PeupleCritere (View _vCrit, Date _tDate, int idCritere)
    {
        ((TextView)_vCrit.findViewById(R.id.editTextIDCritere)).setText(""+idCritere);
        ((TextView)_vCrit.findViewById(R.id.editTextCritereNom)).setText(getResources().getStringArray(R.array.etat_criteres_qualitatifs)[idCritere]);
        // Name and scale type are looked up by criterion id, not by display position, so these
        // resource arrays are indexed by id.
        final int echeltyp = getResources().getIntArray(R.array.etat_criteres_qualitatifs_echelle_type)[idCritere];
        // Each label gets its scale text and this activity as click listener; onClick later reads
        // the criterion id back from the row's editTextIDCritere text.
        TextView tv = _vCrit.findViewById(R.id.editTextCritereNote1);
        tv.setText(GetLibelleNote(echeltyp,0));
        tv.setOnClickListener(this);
        tv = _vCrit.findViewById(R.id.editTextCritereNote2);
        tv.setText(GetLibelleNote(echeltyp,1));
        tv.setOnClickListener(this);
        tv = _vCrit.findViewById(R.id.editTextCritereNote3);
        tv.setText(GetLibelleNote(echeltyp,2));
        tv.setOnClickListener(this);
        tv = _vCrit.findViewById(R.id.editTextCritereNote4);
        tv.setText(GetLibelleNote(echeltyp,3));
        tv.setOnClickListener(this);
        tv = _vCrit.findViewById(R.id.editTextCritereNote5);
        tv.setText(GetLibelleNote(echeltyp,4));
        tv.setOnClickListener(this);
    }

    // Va chercher le libellé désiré
    private String GetLibelleNote (int echeltyp, int iPos)
    {
        // iPos 0 to 4 picks the label in the scale; type 1 reads echelle_1 and every other type
        // echelle_2, so each array needs at least five entries.
        return (echeltyp==1)?getResources().getStringArray(R.array.etat_criteres_qualitatifs_echelle_1)[iPos]:getResources().getStringArray(R.array.etat_criteres_qualitatifs_echelle_2)[iPos];
    }

    // Callback
    @Override
    public void onClick(View v) {

        // Précédent
        if (v.getId()==R.id.imagePrevious) {

            // Steps back one day; there is no lower bound.
            _tDatePicker.SetDate(TMProprietes.GetDateDans(_tDatePicker._tDate,-1));
            return;
        }

        // Suivant
        if (v.getId()==R.id.imageNext) {
            // On est pas encore dans le futur
            if (TMProprietes.GetDateDuJourSansHeures().after(_tDatePicker._tDate)) _tDatePicker.SetDate(TMProprietes.GetDateDans(_tDatePicker._tDate,1));
            return;
        }

        // Clic sur note de critère
        TextView tv = (TextView) v;
        // A label already drawn with the jaunesombre text color counts as selected, so tapping it
        // again clears the rating instead of setting it.
        boolean bremove = (tv.getCurrentTextColor()==ContextCompat.getColor(v.getContext(), R.color.jaunesombre));
        // Resets the whole row, lights the tapped label unless clearing, and returns its value:
        // the third label gives GetValeurFromNote(3) = 50.
        float fval = ChangeEtatNote(v,tv,!bremove,true,false);

        // The label's grandparent is the row holding the hidden criterion id, so the etat_critere
        // layout must keep this nesting depth.
        int idcritere = TMProprietes.ParseInt(TMProprietes.GetText((View)v.getParent().getParent(),R.id.editTextIDCritere));

        // Affiche la note de la veille
        if (_tCriteresNotesVeille!=null && _tCriteresNotesVeille.get(idcritere)!=null) {
            // The row reset above also erased the previous day's faded marker, so it is redrawn
            // when clearing or when the new value differs by more than 0.1; an equal value leaves
            // that label in the full style.
            float fvalveille = _tCriteresNotesVeille.get(idcritere);
            if (bremove || Math.abs(fvalveille-fval) > 0.1f) {
                AfficheValeurCritere(idcritere,fvalveille,true);
            }
        }

        // A cleared rating is sent as -100; this also skips the toast below, since the absolute
        // value 100 is not below 0.01.
        if (bremove) fval = -100;

        // Each tap is written at once for the picker's day, unlike the notes text.
        TMProprietes._tPharmacie._tGestionBDD.UpdateEtat(_tDatePicker._tDate, idcritere, fval,false);

        // Petit toast drôle
        if ((idcritere==0 || idcritere==1) && Math.abs(fval)<0.01f) {
            // Criteria 0 and 1 at value 0, the first label, show a random line from
            // str_etat_badmood; Math.random() stays below 1, so the index stays within the array.
            String tas[] = getResources().getStringArray(R.array.str_etat_badmood);
            Toast.makeText(this,tas[(int)(Math.random()*tas.length)],Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the notes field and stores it under _tDateNotes, the day the text was loaded for,
     * rather than the picker's current day, then calls CheckAutoSave.
     */
    private void UpdateNotes ()
    {
        // OK and every change of day call this, so leaving any other way drops edits to the notes.
        _sNotes = GetText(R.id.editTextNotes);
        TMProprietes._tPharmacie._tGestionBDD.UpdateNote(_tDateNotes,_sNotes,false);
        TMProprietes._tPharmacie._tGestionBDD.CheckAutoSave();
    }

    /**
     * Turns off all five labels of every criterion row, walking the rows in display order through
     * criteres_ordre2id.
     */
    private void ResetNotesCriteres ()
    {
        for(int i=0;i<getResources().getStringArray(R.array.etat_criteres_qualitatifs).length;i++) {
            final int idcrit = getResources().getIntArray(R.array.criteres_ordre2id)[i];
            ResetNotesCritere(_tCriteresViews.get(idcrit));
        }
    }

    /**
     * Draws each label of one row in the off style; the values returned here are ignored.
     */
    private void ResetNotesCritere (View vcrit)
    {
        ChangeEtatNote(vcrit, vcrit.findViewById(R.id.editTextCritereNote1),false,false,false);
        ChangeEtatNote(vcrit, vcrit.findViewById(R.id.editTextCritereNote2),false,false,false);
        ChangeEtatNote(vcrit, vcrit.findViewById(R.id.editTextCritereNote3),false,false,false);
        ChangeEtatNote(vcrit, vcrit.findViewById(R.id.editTextCritereNote4),false,false,false);
        ChangeEtatNote(vcrit, vcrit.findViewById(R.id.editTextCritereNote5),false,false,false);
    }

    /**
     * Finds a label by id inside a row and sets its state without resetting the row, so other lit
     * labels, such as the previous day's, stay lit.
     */
    private float ChangeEtatNote (View v, int id, boolean bactive, boolean banniport)
    {
        TextView tv = v.findViewById(id);
        return ChangeEtatNote(tv,tv,bactive,false,banniport);
    }

    /**
     * With breset, the five labels under the tapped label's parent are turned off first, so only
     * one stays lit; banniport selects the CritereNoteOnVeille style and violetfoncealpha
     * background used for the previous day.
     */
    private float ChangeEtatNote (View v, TextView tv, boolean bactive, boolean breset, boolean banniport)
    {
        if (breset) ResetNotesCritere((View)v.getParent());

        // setTextAppearance(int) exists only from API 23; older devices need the overload taking a
        // Context.
        if (Build.VERSION.SDK_INT<23) {
            if (bactive) {
                tv.setTextAppearance(this, banniport?R.style.CritereNoteOnVeille:R.style.CritereNoteOn);
                tv.setBackgroundColor(ContextCompat.getColor(this, banniport?R.color.violetfoncealpha:R.color.violetfonce));
            }
            else {
                tv.setTextAppearance(this, R.style.CritereNoteOff);
                // Color 0 is fully transparent, which removes the highlight.
                tv.setBackgroundColor(0);
            }
        }
        else {
            if (bactive) {
                tv.setTextAppearance(banniport?R.style.CritereNoteOnVeille:R.style.CritereNoteOn);
                tv.setBackgroundColor(ContextCompat.getColor(this, banniport?R.color.violetfoncealpha:R.color.violetfonce));
            }
            else {
                tv.setTextAppearance(R.style.CritereNoteOff);
                tv.setBackgroundColor(0);
            }
        }

        // The value comes from which of the five label ids v has: the fourth label gives 75; any
        // other view maps to note 0, that is -25, which is what ResetNotesCritere receives.
        return GetValeurFromNote((v.getId()==R.id.editTextCritereNote1?1:
                (v.getId()==R.id.editTextCritereNote2?2:
                        (v.getId()==R.id.editTextCritereNote3?3:
                                (v.getId()==R.id.editTextCritereNote4?4:
                                        (v.getId()==R.id.editTextCritereNote5?5:0))))));

    }

    /**
     * Draws every stored rating of the shown day or, with banniport, of the day before; rows are
     * not reset here.
     */
    private void AfficheValeursCriteres (boolean banniport)
    {
        Map<Integer,Float> tvals = banniport?_tCriteresNotesVeille:_tCriteresNotes;

        for (Map.Entry<Integer,Float> entry : tvals.entrySet()) {
            AfficheValeurCritere(entry.getKey(),entry.getValue(),banniport);
        }
    }

    /**
     * Criteria with no row are skipped. The value becomes a note through GetNoteFromValeur: 50
     * gives 3, 60 gives (int)3.4 = 3, and -100 gives -3, which matches no case and draws nothing.
     */
    private void AfficheValeurCritere (int idcritere, float fval, boolean banniport)
    {
        View _vCrit = _tCriteresViews.get(idcritere);
        if (_vCrit==null) return;
        int nnote = GetNoteFromValeur(fval);
        switch (nnote) {
            case 1 :
                ChangeEtatNote(_vCrit, R.id.editTextCritereNote1, nnote==1,banniport);
                break;
            case 2 :
                ChangeEtatNote(_vCrit, R.id.editTextCritereNote2, nnote==2,banniport);
                break;
            case 3 :
                ChangeEtatNote(_vCrit, R.id.editTextCritereNote3, nnote==3,banniport);
                break;
            case 4 :
                ChangeEtatNote(_vCrit, R.id.editTextCritereNote4, nnote==4,banniport);
                break;
            case 5 :
                ChangeEtatNote(_vCrit, R.id.editTextCritereNote5, nnote==5,banniport);
                break;
        }
    }

    /**
     * Reloads the screen for the picker's date; Peuple also calls it directly. A null date leaves
     * the screen unchanged.
     */
    @Override
    public void onTReaction() {
        LinearLayout lilay = findViewById(R.id.LinearLayoutCriteres);
        if (_tDatePicker._tDate!=null) {
            // Notes typed for the day shown until now are saved before the new day's load.
            if (_tDateNotes!=null && !GetText(R.id.editTextNotes).equals(_sNotes)) UpdateNotes();
            // From here on the notes field belongs to the new day.
            _tDateNotes = _tDatePicker._tDate;

            // Both this day's and the previous day's ratings are fetched, so the previous day can
            // be shown beside the current one.
            _tCriteresNotes = TMProprietes._tPharmacie._tGestionBDD.ChargeBienEtre(_tDatePicker._tDate);
            // Affichage États veille
            _tCriteresNotesVeille = TMProprietes._tPharmacie._tGestionBDD.ChargeBienEtre(TMProprietes.GetDateDans(_tDatePicker._tDate,-1));

            _sNotes = TMProprietes._tPharmacie._tGestionBDD.ChargeNotes(_tDatePicker._tDate);
            SetText(R.id.editTextNotes, _sNotes);

            // Assure que tout est éteint et qu'aucune note n'a été cochée
            ResetNotesCriteres();
            // The previous day is drawn first so that when both days hit the same label the
            // current day's full style is drawn last and wins.
            AfficheValeursCriteres(true);
            AfficheValeursCriteres(false);

            // Shows the rows that Peuple hid when it started with no date.
            lilay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the radar chart view with two filled data sets of fixed values, cyan and red, and a
     * fixed list of axis labels.
     */
    private void PeupleGraphiqueCritere ()
    {
        // test des fonctions Radar chart
        ArrayList<RadarEntry> tall = new ArrayList<>();
        ArrayList<RadarEntry> tallms = new ArrayList<>();
        tall.add(new RadarEntry(4.f,0));
        tall.add(new RadarEntry(5.f,1));
        tall.add(new RadarEntry(2.f,2));
        tall.add(new RadarEntry(7.f,3));
        tall.add(new RadarEntry(6.f,4));
        tall.add(new RadarEntry(5.f,5));

        tallms.add(new RadarEntry(1.f,0));
        tallms.add(new RadarEntry(5.f,1));
        tallms.add(new RadarEntry(6.f,2));
        tallms.add(new RadarEntry(3.f,3));
        tallms.add(new RadarEntry(4.f,4));
        tallms.add(new RadarEntry(8.f,5));

        RadarDataSet rdalis = new RadarDataSet(tall,"pouet");
        RadarDataSet rdalis2 = new RadarDataSet(tallms,"ah ok");

        rdalis.setColor(Color.CYAN);
        rdalis2.setColor(Color.RED);

        rdalis.setDrawFilled(true);
        rdalis2.setDrawFilled(true);

        ArrayList<IRadarDataSet> datdatal = new ArrayList<>();
        datdatal.add(rdalis);
        datdatal.add(rdalis2);

        ArrayList<String> ts = new ArrayList<>();
        ts.add("mlk");
        ts.add("ezrggh");
        ts.add("gtgtg");
        ts.add("hropkrheoprht");
        ts.add("zeriju ezgoiezug jeoiz g");

        RadarData rd = new RadarData(datdatal);
        rd.setLabels(ts);
        RadarChart rc = findViewById(R.id.GraphiqueRadarCriteres);
        rc.setData(rd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The edit menu supplies the OK action handled below.
        getMenuInflater().inflate(R.menu.menu_bar_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case (R.id.action_ok) :
                // Notes are saved before finish, so edits to the last day shown are kept.
                UpdateNotes();
                finish();
                return true;
            default:
                // Every other item goes to the base class.
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Maps a value 0 to 100 onto note 1 to 5 by dividing by 25 and truncating: 0 gives 1, 74 gives
     * (int)3.96 = 3, 100 gives 5.
     */
    static int GetNoteFromValeur (float fval)
    {
        return (int)(fval/25+1);
    }

    /**
     * Inverse of GetNoteFromValeur for notes 1 to 5: 1 gives 0, 5 gives 100; note 0 gives -25.
     */
    static float GetValeurFromNote (int note)
    {
        return 25*(note-1);
    }

}
