/*
 * Shows a form that either adds a new product or edits the one selected in the shared TMProprietes
 * state, chosen by TMProprietes._iActionProduit when the screen is created. onCreate picks a fresh
 * TProduit or the stored one, and PeupleDonnees copies its fields into the widgets and remembers
 * the original dose, capacity, interval and unit. The OK menu action runs ValideProduit, which
 * reads the widgets back through GetProduit and writes through TMProprietes._tPharmacie.
 * Notification switches write into _tProduit as they toggle, while the advanced-mode switch saves
 * a shared setting at once, whether or not OK is pressed.
 */
package alsara.testomemo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class ActivityEditProduit extends TMActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * The product being edited. GetProduit and the notification switches both write into this same
	 * object, so at OK time it carries the typed fields and the switch states together.
	 */
	TProduit	_tProduit = null;
	/**
	 * The four originals are captured in PeupleDonnees so ValideProduit can tell which of dose,
	 * capacity, interval and unit were changed.
	 */
	float _fDoseOrigine;
	float _fCapaciteOrigine;
	int _iIntervalleOrigine;
	int _iUniteOrigine;
	
	/**
	 * Decides the title, where _tProduit comes from, and whether ValideProduit updates or adds.
	 */
	boolean _estModification = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_produit);
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// 1 = modification d'un produit existant
		_estModification = (TMProprietes._iActionProduit == TMProprietes.ACTION_EDIT);
		Spinner spin = findViewById(R.id.SpinnerUnite);
		// The listener is registered before PeupleDonnees sets the unit selection, so the unit
		// label can follow the initial selection as well as later changes.
		spin.setOnItemSelectedListener(this);
		if (_estModification)
			this.getSupportActionBar().setTitle(R.string.str_prod_titre_edit);
		else
			this.getSupportActionBar().setTitle(R.string.str_prod_titre_add);
		if (_estModification == false)
		{	// Rien à peupler -> on attend du vide !
			// A new product shows whatever defaults the TProduit constructor gives its fields.
			_tProduit = new TProduit();
		} else {
			// Récupère les informations du produit sélectionné
			_tProduit = TMProprietes._tPharmacie.GetProduit(TMProprietes._iIDProduitCourant);
		}
		PeupleDonnees(_tProduit);
	}
	
	private void	PeupleDonnees(TProduit	tProduit)
	{
		final Resources res = this.getResources();
		// The id2ordre arrays are indexed by stored ID and give the spinner position, and
		// GetProduit uses the ordre2id arrays for the way back; for example if id2ordre is
		// {0,2,1}, ID 1 shows at position 2, so ordre2id must hold 1 at position 2. A stored ID
		// outside the array throws.
		final int[] molecule_id2ordre = res.getIntArray(R.array.molecules_id2ordre);
		final int[] unites_id2ordre = res.getIntArray(R.array.unites_id2ordre);

		SetText(R.id.editTextNomProduit, tProduit._sNomProduit);
		int iOrdreMol = molecule_id2ordre[tProduit._iIDMolecule];
		((Spinner)findViewById(R.id.SpinnerMolecule)).setSelection(iOrdreMol);
		// Shown with Float2String and read back with ParseFloat in GetProduit.
		SetText(R.id.editTextDose, TMProprietes.Float2String(tProduit._fDoseParPrise));
		_fDoseOrigine = tProduit._fDoseParPrise;
		SetText(R.id.editTextCapacite, TMProprietes.Float2String(tProduit._fCapacite));
		_fCapaciteOrigine = tProduit._fCapacite;
		SetText(R.id.editTextNbjPeremption, tProduit._iJoursConservationApresOuverture+"");
		SetText(R.id.EditIntervalle, tProduit._iIntervallePrises+"");
		_iIntervalleOrigine = tProduit._iIntervallePrises;
		SetText(R.id.EditAlertDelay, tProduit._iAlerteDelai+"");
		int iOrdreUnite = unites_id2ordre[tProduit._iUnite];
		_iUniteOrigine = tProduit._iUnite;
		((Spinner)findViewById(R.id.SpinnerUnite)).setSelection(iOrdreUnite);
		((Switch)findViewById(R.id.checkBoxGestionCote)).setChecked(tProduit._estGestionCote);
		// Etat 1 = produit inactif
		((Switch)findViewById(R.id.checkBoxProduitActif)).setChecked(tProduit._iEtat != TProduit.ETAT_NON_UTILISE);
		((Switch)findViewById(R.id.checkBoxModeAvance)).setChecked(TSettings._estModeAvance);  // On PEUPLE et on modifie pas Mode avancé (commun)
		((Switch)findViewById(R.id.checkBoxModeAvance)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxModeAvance)).setOnCheckedChangeListener(this);

		((Switch)findViewById(R.id.checkBoxNotifAll)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxNotifAll)).setChecked(tProduit._estNotificationsActives);
		// Called here because the checked-change listener on the master switch is attached only
		// after setChecked, so it does not fire for the initial state.
		EnableNotifications(tProduit._estNotificationsActives);
		((Switch)findViewById(R.id.checkBoxNotifAll)).setOnCheckedChangeListener(this);
		((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setChecked(tProduit._estNotificationsPriseBientot);
		((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setOnCheckedChangeListener(this);
		((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setChecked(tProduit._estNotificationsPrisePassee);
		((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setOnCheckedChangeListener(this);
		((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setChecked(tProduit._estNotificationsBoiteVide);
		((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setOnCheckedChangeListener(this);
		((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setChecked(tProduit._estNotificationsBoitePerimee);
		((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setOnClickListener(this);
		((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setOnCheckedChangeListener(this);
		
		// Visibility of the advanced rows follows the shared TSettings._estModeAvance, not a
		// product field.
		EnableModeAvance(TSettings._estModeAvance);
	}
	
	/**
	 * Overwrites the fields of _tProduit from the widgets and returns that same object, keeping
	 * its ID. Notification flags are not read here because onClick has already stored them.
	 */
	private TProduit	GetProduit()	// Pas soucis de pointeur on RETOURNE à la fin donc on peut directement jouer sur _tProduit
	{
		TProduit	tProduit = _tProduit;

		tProduit._sNomProduit = GetText(R.id.editTextNomProduit);
		int iPositionMolecule = ((Spinner)findViewById(R.id.SpinnerMolecule)).getSelectedItemPosition();
		final Resources res = this.getResources();
		final int[] molecule_ordre2id = res.getIntArray(R.array.molecules_ordre2id);
		tProduit._iIDMolecule = molecule_ordre2id[iPositionMolecule];
		tProduit._fDoseParPrise = TMProprietes.ParseFloat(GetText(R.id.editTextDose));
		tProduit._fCapacite = TMProprietes.ParseFloat(GetText(R.id.editTextCapacite));
		tProduit._iJoursConservationApresOuverture = TMProprietes.ParseInt(GetText(R.id.editTextNbjPeremption));
		tProduit._iIntervallePrises = TMProprietes.ParseInt(GetText(R.id.EditIntervalle));
		tProduit._iAlerteDelai = TMProprietes.ParseInt(GetText(R.id.EditAlertDelay));
		// For example interval 7 and alert delay 10 store an alert delay of 7.
		if (tProduit._iAlerteDelai > tProduit._iIntervallePrises)
			tProduit._iAlerteDelai = tProduit._iIntervallePrises;  // Alerte après la prochaine prise DOIT etre impossible
		int iPositionUnite = ((Spinner)findViewById(R.id.SpinnerUnite)).getSelectedItemPosition();
		final int[] unites_ordre2id = res.getIntArray(R.array.unites_ordre2id);
		tProduit._iUnite = unites_ordre2id[iPositionUnite];
		tProduit._estGestionCote = ((Switch)findViewById(R.id.checkBoxGestionCote)).isChecked();

		// Whatever state the product had is replaced by one of these two values.
		boolean b = ((Switch)findViewById(R.id.checkBoxProduitActif)).isChecked();
		// 2 = actif, 1 = inactif
		tProduit._iEtat = b ? TProduit.ETAT_UTILISE : TProduit.ETAT_NON_UTILISE;

		return tProduit;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)	// <TODO à factoriser
	{
		// The label next to the quantity fields shows the text of the selected unit.
		String	strUnite = parent.getItemAtPosition(position).toString();
		((TextView)findViewById(R.id.textViewUnite)).setText(strUnite);
		
		if (strUnite.equals("oz"))
		{
			
		}
		// A faire si nécessaire (constantes affichées à l'écran)
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
     // DO Nothing
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu_principal)
	{
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.menu_bar_edit, menu_principal);
		return true;  // si on renvoie false -> pas de menu (onCreateOptionsMenu devrait toujours être TRUE)
	}

// Listener + réactions
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// OK saves and then closes this screen; other items, such as the up arrow, go to the
		// superclass.
		switch (item.getItemId())
		{
			case R.id.action_ok:
				ValideProduit();
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Persists the product, then keeps its active intake and containers consistent with the
	 * change: adjust the intake, discard the container, create an intake, or remove both,
	 * depending on what changed and on the active state.
	 */
	private void	ValideProduit()
	{
		TProduit	tProduit = GetProduit();

		if (_estModification)
		{
			TMProprietes._tPharmacie.UpdateProduitRAMBDD(tProduit);
			Toast.makeText(this, R.string.str_action_edit, Toast.LENGTH_LONG).show();
			// Intervalle, unité ou dose modifiés -> la prise active est mise à jour
			if ( (_iIntervalleOrigine != tProduit._iIntervallePrises) || (_iUniteOrigine != tProduit._iUnite) || (Math.abs(_fDoseOrigine-tProduit._fDoseParPrise)>0.001F) )
			{
				
				// Example: original interval 7, new 10, so the planned date moves by 10-7 = 3; a
				// new interval of 5 moves it back by 2.
				TPrise tPrise = TMProprietes._tPharmacie.GetPrise(TMProprietes._tPharmacie.GetPriseIDActiveFromIDProduit(tProduit._iIDproduit));
				if (tPrise != null)
				{
					tPrise._iUnite = tProduit._iUnite;
					tPrise._fDosePrevue = tProduit._fDoseParPrise;
					// On ajuste la date (une augmentation de l'intervalle repousse la date de la prochaine prise)
					tPrise._tDatePrevue = TMProprietes.GetDateDans(tPrise._tDatePrevue, tProduit._iIntervallePrises-_iIntervalleOrigine);
					TMProprietes._tPharmacie.UpdatePriseRAMBDD(tPrise);
				}
			}
			// Floats are compared within 0.001, so a dose or capacity going from 2.0 to 2.0005 is
			// not treated as a change.
			if ( (_iUniteOrigine != tProduit._iUnite) || (Math.abs(_fCapaciteOrigine-tProduit._fCapacite)>0.001F) )
			{
				// Unité ou capacité modifiée -> le contenant courant est jeté
				TMProprietes._tPharmacie.JetteContenant(TMProprietes._tPharmacie.GetContenantFromProduit(tProduit._iIDproduit));
			}
		} else {
			TMProprietes._tPharmacie.AjouteProduitRAMBDD(tProduit);
			Toast.makeText(this, R.string.str_action_add, Toast.LENGTH_LONG).show();
		}
	// Crée AUSSI une prise pour le produit s'il est actif et n'en a pas
		if ( (TMProprietes._tPharmacie.GetPrise(TMProprietes._tPharmacie.GetPriseIDActiveFromIDProduit(tProduit._iIDproduit)) == null) && (tProduit._iEtat == TProduit.ETAT_UTILISE) )
		{
			// Runs after both adding and editing: an active product without an active intake gets
			// a new container and an intake with an undefined side, then the intake edit screen is
			// started.
			TMProprietes._tPharmacie.AjouteNouveauContenant(tProduit._iIDproduit);
			// Rajoute une prise puis ouvre son activité d'édition
			TMProprietes._tPharmacie.AjouteNouvellePrise(tProduit._iIDproduit, null, TPrise.COTE_UNDEFINIED);
			
			Intent intent = new Intent(getApplicationContext(), ActivityEditPrise.class);
			startActivityForResult(intent, 0);
		}
		// Only reached for inactive products, so it never overlaps the creation block above, which
		// needs ETAT_UTILISE.
		if (tProduit._iEtat == TProduit.ETAT_NON_UTILISE)
		{	// Supprime prise et contenant le cas échéant (si produit désactivé)
			TMProprietes._tPharmacie.SupprimePriseActive(tProduit._iIDproduit);
			TMProprietes._tPharmacie._tGestionBDD.SupprimeContenantNeufProduit(tProduit._iIDproduit);
			
			// Force le rechargement des données
			TMProprietes.Initialise(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A tap usually reaches onClick through both the click and the checked-change listener;
		// each path writes the same value.
		onClick(buttonView);
	}
	@Override
	public void onClick(View view)
	{
		boolean estChecked = false;
		// A view that is not a Switch leaves estChecked false; every ID handled below is a Switch.
		try {
			estChecked = ((Switch)view).isChecked();
		} catch (Exception e) {}

		switch (view.getId()) {
		case R.id.checkBoxModeAvance:
			// The instance reference and TSettings._estModeAvance name the same static field, so
			// the stored "X" or empty value is the one just set, saved immediately and for all
			// products.
			TMProprietes._tSettings._estModeAvance = estChecked;
			EnableModeAvance(estChecked);
			TMProprietes._tPharmacie._tGestionBDD.UpdateSetting("MODE_AVANCE_ON", TSettings._estModeAvance ? "X" : "", false);
			break;
		case R.id.checkBoxNotifPrisePassee:
			// These flags reach storage only through the update or add in ValideProduit.
			_tProduit._estNotificationsPrisePassee = estChecked;
			break;
		case R.id.checkBoxNotifPriseBientot:
			_tProduit._estNotificationsPriseBientot = estChecked;
			break;
		case R.id.checkBoxNotifBoiteVide:
			_tProduit._estNotificationsBoiteVide = estChecked;
			break;
		case R.id.checkBoxNotifBoitePerimee:
			_tProduit._estNotificationsBoitePerimee = estChecked;
			break;
		case R.id.checkBoxNotifAll:
			_tProduit._estNotificationsActives = estChecked;
			EnableNotifications(estChecked);
			break;
		}
	}

	/**
	 * Hidden fields keep their values and GetProduit still reads them, so in simple mode the
	 * populated values are saved unchanged.
	 */
	private void EnableModeAvance(boolean bModeAvanceActif)
	{
		findViewById(R.id.LayoutDoseParPrise).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
		findViewById(R.id.LayoutCapacite).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
		findViewById(R.id.LayoutDLC).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
		findViewById(R.id.LayoutAlertDelai).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);

		findViewById(R.id.checkBoxNotifAll).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);	// <TODO Notif pourrait être en mode simple lorsque TESTé !
		findViewById(R.id.checkBoxNotifPrisePassee).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
		findViewById(R.id.checkBoxNotifPriseBientot).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
		findViewById(R.id.checkBoxNotifBoiteVide).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);

		findViewById(R.id.checkBoxNotifBoitePerimee).setVisibility(bModeAvanceActif?View.VISIBLE:View.GONE);
	}
	/**
	 * The detail switches are disabled, not hidden, and keep their checked states.
	 */
	private void EnableNotifications(boolean bModeNotifActives)
	{
		((Switch)findViewById(R.id.checkBoxNotifPrisePassee)).setEnabled(bModeNotifActives);
		((Switch)findViewById(R.id.checkBoxNotifPriseBientot)).setEnabled(bModeNotifActives);
		((Switch)findViewById(R.id.checkBoxNotifBoiteVide)).setEnabled(bModeNotifActives);
		((Switch)findViewById(R.id.checkBoxNotifBoitePerimee)).setEnabled(bModeNotifActives);
	}
}
