/*
 * Lists the free-text notes from TStatistiques._tJournalNotes, one inflated row per note, and
 * shows the earliest and latest note dates as the covered period. onCreateView inflates the page
 * and calls PeupleDonnees. If there are notes, it runs AfficheNotes, which adds the rows and finds
 * _tDateMin and _tDateMax in the same pass, and it then writes those two dates.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

public class StatistiquesNotesPageFragment extends Fragment
{
    private static final String KEY_POSITION="position";
    View _tView;
    /**
     * Latest note date, set by AfficheNotes and null until it has run.
     */
    Date _tDateMax;
    Date _tDateMin;

    public static StatistiquesNotesPageFragment newInstance(int position)
    {
        StatistiquesNotesPageFragment fragment= new StatistiquesNotesPageFragment();
        Bundle args=new Bundle();
        args.putInt(KEY_POSITION,position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _tView=inflater.inflate(R.layout.statistiques_notes_page_fragment,container,false);
        PeupleDonnees();

        return _tView;
    }

    private void PeupleDonnees()
    {
        // With no journal, or an empty one, no rows are added and the date fields keep their
        // layout text.
        if(TStatistiques._tJournalNotes == null || TStatistiques._tJournalNotes.size() == 0)
            return;

        AfficheNotes();

        SetText(R.id.TextViewDateDebut, TMProprietes.GetDate(_tDateMin));
        SetText(R.id.TextViewDateFin, TMProprietes.GetDate(_tDateMax));
    }

    private void AfficheNotes()
    {
        // Both bounds are reset first so each run starts from the first note rather than from
        // earlier results.
        _tDateMax=null;_tDateMin=null;

        for(int i=0;i<TStatistiques._tJournalNotes.size();i++)
        {
            // The stored number is truncated to a long and read as milliseconds since the epoch.
            Date tDate=new Date(TStatistiques._tJournalNotes.get(i)._fDate.longValue());
            AfficheNote(tDate,TStatistiques._tJournalNotes.get(i)._sNote);

            //Dates Min/max
            if(_tDateMin == null || tDate.before(_tDateMin))
                _tDateMin=tDate;
            // Tests against null let the first note set both bounds; later notes replace a bound
            // only when strictly earlier or later.
            if(_tDateMax == null || tDate.after(_tDateMax))
                _tDateMax=tDate;
        }
    }
    private void AfficheNote(Date tDate,String sNote)
    {
        LinearLayout tLayoutMain = _tView.findViewById(R.id.LayoutNotes);

        // Each note gets its own row inflated from statistiques_notes and is appended to
        // LayoutNotes, so rows appear in journal order.
        View tNote=getLayoutInflater().inflate(R.layout.statistiques_notes,null);

        ((TextView)tNote.findViewById(R.id.editTextDate)).setText(TMProprietes.GetDate(tDate));
        ((TextView)tNote.findViewById(R.id.editTextNotes)).setText(sNote);

        tLayoutMain.addView(tNote);
    }

    private void SetText(int iID,String sTexte)
    {
        ((TextView)_tView.findViewById(iID)).setText(sTexte);
    }
}
