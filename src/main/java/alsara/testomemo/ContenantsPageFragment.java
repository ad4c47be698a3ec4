/*
 * Builds one read-only page for a single container. newInstance stores only the page position in
 * the arguments. onCreateView inflates the layout, looks up the container for that position in the
 * shared pharmacy data, and fills the fields from the container and its product. The background is
 * chosen last from the container's state.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ContenantsPageFragment extends Fragment
{
    /**
     * Kept so PeupleDonnees and SetText can find views before onCreateView returns the root.
     */
    View _tView;

    private static final String KEY_POSITION = "position";

    public static ContenantsPageFragment newInstance(int iPosition)
    {
        ContenantsPageFragment tPageFragment = new ContenantsPageFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, iPosition);
        tPageFragment.setArguments(args);

        return tPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater tInflater, ViewGroup tContainer, Bundle tSavedInstanceState)
    {
        View tView = tInflater.inflate(R.layout.contenants_page_fragment, tContainer, false);

        _tView = tView;

        // A missing argument gives -1, which GetContenantFromOrdre then receives as is.
        int iPosition = getArguments().getInt(KEY_POSITION, -1);

        PeupleDonnees(TMProprietes._tPharmacie.GetContenantFromOrdre(iPosition));

        return tView;
    }

    private void PeupleDonnees(TContenant tContenant)
    {
        TProduit tProduit = TMProprietes._tPharmacie.GetProduit(tContenant._iIDproduit);

        SetText(R.id.editTextNomProduit, tProduit._sNomProduit);

        int[] ListeMolecules = getResources().getIntArray(R.array.molecules_id2ordre);
        // A molecule id of 0 shows an empty field. Any other id is turned into a position in the
        // molecule name array through the molecules_id2ordre table.
        SetText(R.id.editTextMolecule, (tProduit._iIDMolecule == 0) ? "" : getResources().getStringArray(R.array.molecules)[ListeMolecules[tProduit._iIDMolecule]]);

        // A missing opening or expiry date hides the whole row, not just the value.
        if (tContenant._tDateOuverture == null) TMProprietes.CacheView(_tView.findViewById(R.id.LayoutOuverture));
        else SetText(R.id.editTextDateOpen, TMProprietes.GetDate(tContenant._tDateOuverture));

        if (tContenant._tDatePeremption == null) TMProprietes.CacheView(_tView.findViewById(R.id.LayoutPeremption));
        else SetText(R.id.editTextDatePeremption, TMProprietes.GetDate(tContenant._tDatePeremption));

        SetText(R.id.editTextQuantiteRestante, TMProprietes.Float2String(tContenant._fCapaciteRestante));
        SetText(R.id.editTextQuantiteUtilisee, TMProprietes.Float2String(tContenant._fCapaciteUtilisee));

        int[] ListeUnites = getResources().getIntArray(R.array.unites_id2ordre);
        // The unit id is mapped to a position in the unit name array through unites_id2ordre, and
        // the same label is placed next to both quantities.
        SetText(R.id.textViewUnites, getResources().getStringArray(R.array.unites)[ListeUnites[tContenant._iUnite]]);
        SetText(R.id.textViewUnites2, getResources().getStringArray(R.array.unites)[ListeUnites[tContenant._iUnite]]);

        ProgressBar _bar = _tView.findViewById(R.id.progressBarProduit);

        // ProgressBar works with integers, so both values are multiplied by 100 to keep two
        // decimals. For example, a capacity of 2.5 gives a maximum of 250, and 1.25 remaining
        // gives a progress of 125.
        _bar.setMax((int)(tProduit._fCapacite*100));
        _bar.setProgress((int)(tContenant._fCapaciteRestante*100));

        ChoisisFond(tContenant);
    }

    private void ChoisisFond(TContenant tContenant)
    {
        LinearLayout _layout = _tView.findViewById(R.id.lay_main);
        // The checks run in order and each match replaces the background set before, so discarded
        // wins over expired, and expired wins over empty.
        if (tContenant.EstVide()) _layout.setBackgroundResource(R.drawable.ombre_arrondi_warning);
        if (tContenant.EstPerime()) _layout.setBackgroundResource(R.drawable.ombre_arrondi_alert);
        if (tContenant.EstJete()) _layout.setBackgroundResource(R.drawable.ombre_arrondi_passe);
        int iMarge = (int)getResources().getDimension(R.dimen.marge);
        // Setting a background resource can replace the layout's padding with the drawable's own,
        // so the margin is applied again afterwards.
        _layout.setPadding(iMarge, iMarge, iMarge, iMarge);
    }

    private void SetText(int iElement, String sText)
    {
        TextView textView = _tView.findViewById(iElement);
        textView.setText(sText);
    }

}
