package alsara.testomemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

//############################################################################
//	Liste de toutes les prises en mode flux
//############################################################################
public class ActivityPrises extends TMActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prise);

		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_prises);

		LinearLayout parent = findViewById(R.id.LayoutMain);

		// An empty pharmacy gets a placeholder, but the loop below still runs over every prise.
		if (TMProprietes._tPharmacie.GetNbProduits() == 0) {
			parent.addView(getLayoutInflater().inflate(R.layout.produits_vide, null));
		}

		// Ajoute les prises dans leur ordre
		for (int iOrdre = 0; iOrdre < TMProprietes._tPharmacie.GetNbPrises(); iOrdre++) {
			// Chargement de la liste des prises
			View vue = getLayoutInflater().inflate(R.layout.prise, null);
			// Prises are added in display order from 0 to GetNbPrises() - 1, so the screen order
			// follows the order index and not the ID.
			Peuple(vue, TMProprietes._tPharmacie.GetPriseFromOrdre(iOrdre));
			parent.addView(vue);
		}
	}

	//############################################################################
	//	Remplissage de la prise
	//############################################################################
	private void Peuple(View vue, TPrise tPrise) {

		// false selects linearLayoutFond as the view whose background reflects the state of the
		// prise.
		ChoisisFond(vue, tPrise, false);

		TProduit tProduit = TMProprietes._tPharmacie.GetProduit(tPrise._iIDproduit);

		// Identifiant de la prise
		((TextView) vue.findViewById(R.id.editTextIDPrise)).setText("" + tPrise._iIDprise);
		// Nom du produit
		((TextView) vue.findViewById(R.id.editTextNomProduit)).setText(tProduit._sNomProduit);
		// Molecule
		TextView tNomMolecule = vue.findViewById(R.id.editTextMolecule);
		tNomMolecule.setText(tProduit._sNomProduit);
		// The molecule ID is turned into a position in the molecules array. This lookup runs even
		// for ID 0, so molecules_id2ordre needs an entry at index 0.
		int iPos = getResources().getIntArray(R.array.molecules_id2ordre)[tProduit._iIDMolecule];
		tNomMolecule.setText(tProduit._iIDMolecule == 0 ? "" : getResources().getStringArray(R.array.molecules)[iPos]);
		// Unité
		int iPosUnite = getResources().getIntArray(R.array.unites_id2ordre)[tPrise._iUnite];
		((TextView) vue.findViewById(R.id.SpinnerUnite)).setText(getResources().getStringArray(R.array.unites)[iPosUnite]);
		// Date/heure de la prise prévue
		((TextView) vue.findViewById(R.id.editTextDatePrevue)).setText(TMProprietes.GetDate(tPrise._tDatePrevue));
		// Dose de la prise prévue
		((TextView) vue.findViewById(R.id.editTextDosePrevue)).setText(TMProprietes.Float2String(tPrise._fDosePrevue));
		// Cote de la prise prévue
		((TextView) vue.findViewById(R.id.editTextCotePrevu)).setText(TPrise.GetChaineCote(this, tPrise._iCotePrevu));

		// Only a realised prise has an actual date, dose and cote to show. Otherwise their rows
		// are hidden.
		if (tPrise.EstRealisee()) {
			// La prise a été effectuée
			// Date/heure de la prise effectivement effectuée
			((TextView) vue.findViewById(R.id.editTextDateRealisee)).setText(TMProprietes.GetDate(tPrise._tDateEffectuee));
			// Dose de la prise effectivement effectuée
			((TextView) vue.findViewById(R.id.editTextDoseRealisee)).setText(TMProprietes.Float2String(tPrise._fDoseReelle));
			// Unité
			((TextView) vue.findViewById(R.id.SpinnerUnite2)).setText(getResources().getStringArray(R.array.unites)[iPosUnite]);
			// Cote de la prise effectivement effectuée
			((TextView) vue.findViewById(R.id.editTextCoteRealise)).setText(TPrise.GetChaineCote(this, tPrise._iCoteEffectue));
		} else {
			// Masque les informations propres aux prises réalisées
			TMProprietes.CacheView(vue.findViewById(R.id.layoutdaterealisee));
			TMProprietes.CacheView(vue.findViewById(R.id.layoutdoserealisee));
			TMProprietes.CacheView(vue.findViewById(R.id.LayoutCoteRealise));
		}

		// S'il pas de gestion de la cote, n'afficher ni la cote prévue, ni la cote réalisée
		if (!tProduit._estGestionCote) {
			// This applies whether or not the prise is realised, so a realised prise of a product
			// without cote management still shows no cote.
			TMProprietes.CacheView(vue.findViewById(R.id.LayoutCotePrevu));
			TMProprietes.CacheView(vue.findViewById(R.id.LayoutCoteRealise));
		}

		vue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// The prise ID is read back from the text Peuple wrote, so that field must keep
				// holding only the decimal ID.
				TMProprietes._iIDPriseCourant = Integer.parseInt((String) ((TextView) vue.findViewById(R.id.editTextIDPrise)).getText());
				// On relance l'activité courante
				RelanceActivity();
				Intent i = new Intent(getApplicationContext(), ActivityEditPrise.class);
				startActivityForResult(i, 0);
			}
		});
	}

	//############################################################################
	//	Chargement du bon fond
	//############################################################################
	private void ChoisisFond(View vue, TPrise tPrise, boolean estDetail) {

		// The checks below run in sequence, so each later match overrides the earlier one:
		// realised beats late or undated, which beats soon.
		LinearLayout fond;
		if (estDetail)
			fond = vue.findViewById(R.id.linearLayoutContour);
		else
			fond = vue.findViewById(R.id.linearLayoutFond);

		// Si la prise est pour bientôt, on l'affiche avec l'ombre jaune
		if (tPrise.EstBientot(TMProprietes._tPharmacie.GetProduit(tPrise._iIDproduit)._iAlerteDelai)) {
			fond.setBackgroundResource(R.drawable.ombre_arrondi_warning);
		}
		// Si la prise est en retard ou sans date prévue, on l'affiche avec l'ombre rouge
		if (tPrise.EstRetard() || tPrise._tDatePrevue == null)
			fond.setBackgroundResource(R.drawable.ombre_arrondi_alert);
		// Si la prise a été effectuée, on l'affiche avec l'ombre grise
		if (tPrise.EstRealisee())
			fond.setBackgroundResource(R.drawable.ombre_arrondi_passe);

		// getDimension returns pixels as a float, and the cast drops the fraction.
		int marge = (int)getResources().getDimension(R.dimen.marge);
		int margeHauteur = (int)getResources().getDimension(R.dimen.marge_hauteur);
		// Padding is set after the background because setBackgroundResource can replace it with
		// the padding of the drawable.
		fond.setPadding(marge, margeHauteur, marge, margeHauteur);
	}
}
