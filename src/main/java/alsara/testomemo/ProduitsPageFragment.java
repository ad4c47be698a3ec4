/*
 * Shows the stored settings of one product on a pager page. newInstance puts the page position in
 * the fragment arguments. onCreateView inflates the layout into _tView, finds the product at that
 * position in the shared pharmacy held by TMProprietes._tPharmacie, and passes it to
 * PeupleDonnees, which fills each field through SetText. _tView must be set before PeupleDonnees
 * runs, because every view lookup goes through it.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ProduitsPageFragment extends Fragment
{
    private static final String KEY_POSITION="position";
    /**
     * Root of the inflated page, searched by SetText and by the checkbox lookups, so it is only
     * usable once onCreateView has assigned it.
     */
    View _tView;

    public static ProduitsPageFragment newInstance(int position)
    {
        ProduitsPageFragment fragment= new ProduitsPageFragment();
        Bundle args=new Bundle();
        args.putInt(KEY_POSITION,position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _tView=inflater.inflate(R.layout.produits_page_fragment,container,false);
        int position=getArguments().getInt(KEY_POSITION,-1);

        TPharmacie tPharmacie=TMProprietes._tPharmacie;
        TProduit tProduit=tPharmacie.GetProduitFromOrdre(position);
        PeupleDonnees(tProduit);

        return _tView;
    }

    private void PeupleDonnees(TProduit tProduit)
    {
        SetText(R.id.editTextNomProduit,tProduit._sNomProduit);

        //Molécule
        int iID=tProduit._iIDMolecule;
        // Molecule ids are not positions in the molecules string array: molecules_id2ordre maps an
        // id to its index there, and id 0 shows an empty field instead of a name.
        int[] tValeurs = getResources().getIntArray(R.array.molecules_id2ordre);
        int iOrdre=tValeurs[iID];
        SetText(R.id.editTextMolecule, iID == 0 ?  "": getResources().getStringArray(R.array.molecules)[iOrdre]);

        //Dose
        SetText(R.id.editTextDose, TMProprietes.Float2String(tProduit._fDoseParPrise));

        //Capacité
        SetText(R.id.editTextCapacite,TMProprietes.Float2String(tProduit._fCapacite));

        //Péremption
        if(tProduit._iJoursConservationApresOuverture==0)//Pas de péremption
            TMProprietes.CacheView(_tView.findViewById(R.id.LayoutPeremption));
        else
            SetText(R.id.editTextNbjPeremption, ""+ tProduit._iJoursConservationApresOuverture);

        //intervalle entre prise
        SetText(R.id.EditIntervalle,""+tProduit._iIntervallePrises);

        //Délai d'alerte
        SetText(R.id.EditAlertDelay,""+tProduit._iAlerteDelai);

        //Unite
        tValeurs = getResources().getIntArray(R.array.unites_id2ordre);
        // The same order index gives the unit name both for the unit field and for the label
        // beside the dose, so the two always show the same text.
        iID=tProduit._iUnite;
        iOrdre=tValeurs[iID];
        SetText(R.id.SpinnerUnite,getResources().getStringArray(R.array.unites)[iOrdre]);

        //Texte accolé à la dose
        SetText(R.id.textViewUnite,getResources().getStringArray(R.array.unites)[iOrdre]);

        //GestionCote
        ((CheckBox) _tView.findViewById(R.id.checkBoxGestionCote)).setChecked(tProduit._estGestionCote);

        //Etat
        ((CheckBox)_tView.findViewById(R.id.checkBoxProduitActif)).setChecked(!(tProduit._iEtat==TProduit.ETAT_NON_UTILISE));
    }

    /**
     * The found view is cast to TextView, so this serves EditText fields and any other TextView
     * subclass; the id must exist in _tView.
     */
    private void SetText(int iID,String sTexte)
    {
        ((TextView)_tView.findViewById(iID)).setText(sTexte);
    }
}
