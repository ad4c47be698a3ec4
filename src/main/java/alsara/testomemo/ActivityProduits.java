package alsara.testomemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

//############################################################################
//	Liste de tous les produits en mode tableaux
//############################################################################
public class ActivityProduits extends TMActivity {

	private Toolbar _tToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout, the menu and the pager setup all depend on the same product count. They must
		// agree, since the empty layout has no ViewPager.
		if (TMProprietes._tPharmacie.GetNbProduits() == 0)
			setContentView(R.layout.activity_produits_vide);
		else
			setContentView(R.layout.activity_produits);

		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_produits);

		if (TMProprietes._tPharmacie.GetNbProduits() != 0)
			configureViewPager();
		else {
			// Texte d'aide pour ajouter un produit
			View vue = findViewById(R.id.LayoutMain);
			TMProprietes.SetText(vue, R.id.editTextPasDeProduitTitre, getString(R.string.str_produit_aucun_titre));
			String sActions = getString(R.string.str_produit_aucun_action_icone);
			TMProprietes.SetText(vue, R.id.editTextPasDeProduitDetail, sActions);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Edit and delete are offered only when there is a current product to act on.
		if (TMProprietes._tPharmacie.GetNbProduits() > 0) {
			inflater.inflate(R.menu.menu_bar_view, menu);
		} else {
			inflater.inflate(R.menu.menu_bar_view_addonly, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// _iActionProduit records the last action for configureViewPager: 0 none, 1 edit, 2
			// add, 3 delete.
			case R.id.action_add:
				RelanceActivity();
				AjouteProduit();
				return true;
			case R.id.action_edit:
				RelanceActivity();
				ModifieProduit();
				finish();
				return true;
			case R.id.action_delete:
				SupprimeProduit();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	//############################################################################
	//	Chargement de l'activité qui va permettre de modifier un produit
	//############################################################################
	private void ModifieProduit() {

		finish();
		// 1 : modification d'un produit
		TMProprietes._iActionProduit = TMProprietes.ACTION_EDIT;
		// Code 1 makes the rebuilt pager return to the product number that was being edited.
		Intent i = new Intent(getApplicationContext(), ActivityEditProduit.class);
		startActivityForResult(i, 0);
	}

	//############################################################################
	//	Chargement de l'activité qui va permettre d'ajouter un produit
	//############################################################################
	private void AjouteProduit() {

		// 2 : ajout d'un produit
		TMProprietes._iActionProduit = TMProprietes.ACTION_NEW;
		Intent i = new Intent(getApplicationContext(), ActivityEditProduit.class);
		startActivityForResult(i, 0);
	}

	//############################################################################
	//	Supprime le produit courant
	//############################################################################
	private void SupprimeProduit() {

		// Nothing is deleted here. The removal happens only from the positive button of the
		// dialog.
		ConfirmationSuppression();
	}

	//############################################################################
	//	Chargement du ViewPager
	//############################################################################
	private void configureViewPager() {

		// Récupération du ViewPager
		ViewPager viewPager = findViewById(R.id.activity_main_viewpager);
		// Set Adapter PageAdapter and glue it together
		viewPager.setAdapter(new ProduitsPageAdapter(getSupportFragmentManager(), getResources().getIntArray(R.array.colorPagesViewPager)));

		// Swiping keeps both the product number and its ID current, and the edit and delete
		// actions read them.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {}

			@Override
			public void onPageScrollStateChanged(int i) { }

			// Mise à jour de l'ID du produit courant
			public void onPageSelected(int iOrdre) {
				TMProprietes._iNumProduitCourant = iOrdre;
				TMProprietes._iIDProduitCourant = TMProprietes._tPharmacie.ProduitGetOrdre2ID(TMProprietes._iNumProduitCourant);
			}
		});

		// En mode ajout on affiche le dernier de la liste, sans action ou en modification le numéro précédent, sinon le premier.
		int iSelect = 0;
		// Cases 0 and 1 keep the previous number. Case 2 selects the newly added product: with 5
		// products, iSelect is 4. Case 3, after a deletion, leaves 0 and shows the first product.
		switch(TMProprietes._iActionProduit) {
			case TMProprietes.ACTION_NONE:
			case TMProprietes.ACTION_EDIT:
			case TMProprietes.ACTION_NEW:
				iSelect = TMProprietes._iActionProduit == TMProprietes.ACTION_NEW ? TMProprietes._tPharmacie.GetNbProduits() - 1 : TMProprietes._iNumProduitCourant;
				break;
		}
		// A remembered page that no longer exists (product gone, backup imported) gives way to the first.
		if (iSelect >= TMProprietes._tPharmacie.GetNbProduits()) iSelect = 0;

		// Mise à jour de l'ID du produit courant
		TMProprietes._iNumProduitCourant = iSelect;
		// onPageSelected is not called when the requested page is already the current one, so the
		// current product is set here directly.
		TMProprietes._iIDProduitCourant = TMProprietes._tPharmacie.ProduitGetOrdre2ID(TMProprietes._iNumProduitCourant);

		viewPager.setCurrentItem(iSelect, false);
		// This resets the action so that a later rebuild without an action keeps the current
		// number.
		TMProprietes._iActionProduit = TMProprietes.ACTION_NONE;
	}

	//############################################################################
	//	Demande confirmation de suppression du produit courant
	//############################################################################
	private void ConfirmationSuppression() {

		// Confirmation de suppression
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_yousure, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(ActivityProduits.this);
		alert.setView(textEntryView);
		alert.setTitle(getResources().getText(R.string.str_alerte_produit_delete_titre));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Suppression + message
				int iNbLignesSupprimees = TMProprietes._tPharmacie.SupprimeProduitRAMBDD(TMProprietes._iIDProduitCourant);
				// Etat de sortie
				if (iNbLignesSupprimees > 0) {
					Toast.makeText(getApplicationContext(), R.string.str_action_delete, Toast.LENGTH_LONG).show();
					// 3 : suppression d'un produit
					TMProprietes._iActionProduit = TMProprietes.ACTION_DELETE;
					RelanceActivity();
				} else {
					Toast.makeText(getApplicationContext(), R.string.str_action_delete_erreur, Toast.LENGTH_LONG).show();
					TMProprietes._iActionProduit = TMProprietes.ACTION_NONE;
				}
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling changes neither the product list nor _iActionProduit.
				Toast.makeText(getApplicationContext(), R.string.str_action_delete_cancel, Toast.LENGTH_LONG).show();
			}
		});
		alert.show();
	}

	public void onNothingSelected(AdapterView<?> view) {}
}
