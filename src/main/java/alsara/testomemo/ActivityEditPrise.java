package alsara.testomemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits the intake TMProprietes._iIDPriseCourant. On OK the form is written back into the same
 * TPrise, and only the change in real dose is taken from stock. An intake that has just become
 * done also schedules the next one.
 */
public class ActivityEditPrise extends TMActivity implements View.OnClickListener
{
	// Prise editee
	TPrise	        _tPrise= null;
	/**
	 * These are captured before any edit, so ValidePrise can tell a newly done intake from one
	 * that was already done and consume only the difference. The initial dose stays 0 when the
	 * intake was not done, so the whole new dose is consumed.
	 */
	boolean         _estRealiseInitial;
	float           _fDoseReelleInitiale;

	// Gestion DatePicker
	TMTextDatePicker	_tDatePickerPrevue= null;
	TMTextDatePicker	_tDatePickerRealisee= null;
	
	// Chagement de la boite en cours
	boolean         _estNouvelleBoitePerimee= false;
	boolean         _estNouvelleBoitePerimeeDemande= false;
	/**
	 * Once either the empty-box flag or the expired-box flag is true,
	 * VerificationCapaciteContenant stops checking. Both flags are passed to Consomme when the
	 * intake is validated.
	 */
	boolean         _estNouvelleBoiteVide= false;
	boolean         _estNouvelleBoiteVideDemande= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.edit_prise);

	    // Ajoute la barre d'action
		PlaceToolbar();
		// Affiche le titre
		getSupportActionBar().setTitle(R.string.str_prises);

		// Peuple le formulaire
		View  vMain= findViewById(R.id.lay_main);
		Peuple(vMain, TMProprietes._tPharmacie.GetPrise(TMProprietes._iIDPriseCourant));
	}

	// Remplit les infos du produit a partir des infos renseignees
	private void Peuple(View vLayout, TPrise tPrise)
	{
		// Stocke la prise en variable globale
		_tPrise= tPrise;

		// Memorise l'etat realise initial de la prise
		if ((_estRealiseInitial= tPrise.EstRealisee()) == true)
			// Memorise la dose reelle initiale
			_fDoseReelleInitiale= _tPrise._fDoseReelle;
		else
			// Positionne la dose reelle initiale (non utilisee, mais pour etre complet)
			_fDoseReelleInitiale= 0;

		// Recherche le produit
		TProduit  tProduit= TMProprietes._tPharmacie.GetProduit(tPrise._iIDproduit);

		// Definit le titre du produit
		((TextView) vLayout.findViewById(R.id.editTextNomProduit)).setText(tProduit._sNomProduit);

		//==========================================================================================================
		// Definit la molecule du produit
		TextView tv= vLayout.findViewById(R.id.editTextMolecule);
		// Ajoute le nom du produit
		tv.setText(tProduit._sNomProduit);
		// Recherche l'ordre de la molecule
		int iOrdreMolecule= getResources().getIntArray(R.array.molecules_id2ordre)[tProduit._iIDMolecule];
		// Ajoute la molecule pour le libelle principal
		tv.setText(tProduit._iIDMolecule == 0 ? "" : getResources().getStringArray(R.array.molecules)[iOrdreMolecule]);

		//==========================================================================================================
		// Recherche l'id de l'unite
		int iOrdreUnite= getResources().getIntArray(R.array.unites_id2ordre)[tPrise._iUnite];
		// Affiche l'unite
		((TextView) vLayout.findViewById(R.id.SpinnerUnite)).setText(getResources().getStringArray(R.array.unites)[iOrdreUnite]);

		//==========================================================================================================
		// Edite les elements propres a la date de prise prevue
		// Recherche le champ text de la prise prevue
		EditText  et= vLayout.findViewById(R.id.editTextDatePrevue);
		// Remplit la date prevue
		et.setText(TMProprietes.GetDate(tPrise._tDatePrevue));
		// Recherche l'icone de la date prevue
		ImageView iv= vLayout.findViewById(R.id.imageDatePrevue);
		// Cree le calendrier pour l'icone de la date prevue
		_tDatePickerPrevue= new TMTextDatePicker(this, et, iv, tPrise._tDatePrevue, true, null);

		// Si date de prevu nulle
		if (tPrise._tDatePrevue == null)
		{
			// Enleve le cadre affiche de la prise realisee
			TMProprietes.CacheView(vLayout.findViewById(R.id.LayoutRealise));
		}
		// Si date de prevu non nulle
		else
		{
			// Desactive les infos prevues
			EnablePrevu(false);
			// With a planned date the planned fields start disabled, and tapping their frame asks
			// for confirmation before enabling them again. Without a planned date the realised
			// frame is hidden and no realised picker is created.
			findViewById(R.id.LayoutPrevu).setOnClickListener(this);
		}

		// Remplit la dose prevue
		((TextView) vLayout.findViewById(R.id.editTextDosePrevue)).setText(TMProprietes.Float2String(tPrise._fDosePrevue));

		//==========================================================================================================
		// Coche le cote prevu
		if (tPrise._iCotePrevu == TPrise.COTE_GAUCHE)
			// Active le bouton gauche
			((RadioButton) findViewById(R.id.RadioLeftPrevu)).setChecked(true);
		// Side 1 is left and 2 is right; any other value leaves both buttons unchecked.
		if (tPrise._iCotePrevu == TPrise.COTE_DROIT)
			// Active le bouton droit
			((RadioButton) findViewById(R.id.RadioRightPrevu)).setChecked(true);

		// Definit la date de la prise realisee
		Date dRealisation= tPrise._tDateEffectuee;
		// Definit la dose de la prise realisee
		float fDoseEffectuee= tPrise._fDoseReelle;
        // Si la prise n'est pas realisee
        if (!tPrise.EstRealisee())
        	// Definit la dose reelle sur la dose prevue
        	fDoseEffectuee= tPrise._fDosePrevue;

		// Si date de prevu non nulle
		if (tPrise._tDatePrevue != null)
		{
			// Recherche le champ text de la prise realisee
			et= vLayout.findViewById(R.id.editTextDateRealisee);
			// Remplit la date
			et.setText(TMProprietes.GetDate(dRealisation));
			// Recherche l'icone de la date realisee
			iv= vLayout.findViewById(R.id.imageDateRealisee);
			// Cree le calendrier pour l'icone de la date realisee
			_tDatePickerRealisee= new TMTextDatePicker(this, et, iv, tPrise._tDateEffectuee, false, null);

			// Recherche la dose reellement prise
	        TextView DoseRealisee= vLayout.findViewById(R.id.editTextDoseRealisee);
			// Remplit la dose de la prise realisee
	        DoseRealisee.setText(TMProprietes.Float2String(fDoseEffectuee));

	        // Active la verification du contenant en fonction de la dose
	        DoseRealisee.addTextChangedListener(new TextWatcher()
	        {
	            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

	            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

	            // Empty text and a lone decimal point are skipped, so an incomplete number is
	            // never checked. Every other change re-runs the capacity check.
	            @Override
				public void afterTextChanged(Editable editable)
	            {
					// Si la dose est non nulle
                    if (editable != null && !editable.toString().equals("") && !editable.toString().equals("."))
                    {
    					String sDose= editable.toString();
    					VerificationCapaciteContenant(TMProprietes.ParseFloat(sDose));
        			}
                }
                });

	        // Affiche l'unite
			((TextView) vLayout.findViewById(R.id.SpinnerUnite2)).setText(getResources().getStringArray(R.array.unites)[iOrdreUnite]);

			// Coche le cote realise
			if (tPrise._iCoteEffectue == TPrise.COTE_GAUCHE)
				// Active le bouton gauche
				((RadioButton) findViewById(R.id.RadioLeftReel)).setChecked(true);
			if (tPrise._iCoteEffectue == TPrise.COTE_DROIT)
				// Active le bouton droit
				((RadioButton) findViewById(R.id.RadioRightReel)).setChecked(true);
		}

		// Si le produit n'a rien de lateralise
		if (!tProduit._estGestionCote)
		{
			// Cache les elements de cote
			TMProprietes.CacheView(vLayout.findViewById(R.id.LayoutCotePrevu));
			TMProprietes.CacheView(vLayout.findViewById(R.id.LayoutCoteRealise));
		}

		// Si la prise n'est pas realisee mais est a faire
		if (_tPrise._tDateEffectuee == null && _tPrise._tDatePrevue != null)
		{
			// Recherche le contenant du produit
			TContenant  tContenant= TMProprietes._tPharmacie.GetContenantFromProduit(tPrise._iIDproduit);

			// Without a container the expiry question is skipped. When the box is both expired and
			// too small, both dialogs can open at once.
			if (tContenant != null)
			{
				// Verifie si le conteneant n est pas perime
				if (tContenant.EstPerime() == true)
				{
					// Ouvre la boite de dialogue
					DemandePerimee();
				}
			}

			// The planned dose is checked when the screen opens; later edits of the realised dose
			// are checked again through the text listener.
			VerificationCapaciteContenant(_tPrise._fDosePrevue);
		}
	}

	/**
	 * Acts only on an intake that is planned and not yet done, and only while no new box has been
	 * chosen. Example: 0.5 left in the box and a dose of 1 triggers it. A single-use product takes
	 * a new box without asking. Otherwise the user is asked, and answering no leaves the flag
	 * false, so a later check can ask again.
	 */
	private void VerificationCapaciteContenant(float fDoseFractionnee)
	{
		// Si la prise est a faire
		if (_tPrise._tDateEffectuee == null && _tPrise._tDatePrevue != null)
			// Si on n'est pas dans le cas d'un changement de boite
			if (!_estNouvelleBoiteVide && !_estNouvelleBoitePerimee)
			{
				// Est-ce que le potentiel de la boite est assez grand pour accueillir le potentiel demande?
				// Recherche le contenant du produit
				TContenant  tContenant= TMProprietes._tPharmacie.GetContenantFromProduit(_tPrise._iIDproduit);
				// Recherche le produit
				TProduit tProduit= TMProprietes._tPharmacie.GetProduit(_tPrise._iIDproduit);

				// Si le contenant existe
				if (tContenant != null)
				{
					// Si la capacite restante est inferieure a la dose prevue
					if (tContenant._fCapaciteRestante < fDoseFractionnee)
					{
						// Si le produit est a usage unique
						if (tProduit.EstUsageUnique())
							// On signale qu'il s'agit d'une nouvelle boite
							_estNouvelleBoiteVide= true;
						else
						{
							// Demande a l'utilisateur s'il jette la boite ou s'il la garde
							DemandeDepasseCapacite();
						}
					}
				}
			}
	}

/**
 * _____________________________________________________________________________
 * 
 * Utiles pour les elements propres a la date de prise prevue
 * _____________________________________________________________________________
 */
	private void EnablePrevu(boolean bSet)
	{
		// Reactive tous les elements lies
		EnableElement(findViewById(R.id.RadioLeftPrevu), bSet);
		EnableElement(findViewById(R.id.RadioRightPrevu), bSet);
		EnableElement(findViewById(R.id.editTextDatePrevue), bSet);
		EnableElement(findViewById(R.id.imageDatePrevue), bSet);
		EnableElement(findViewById(R.id.editTextDosePrevue), bSet);
		EnableElement(findViewById(R.id.SpinnerUnite), bSet);
		EnableElement(findViewById(R.id.LibelleCotePrevu), bSet);
		EnableElement(findViewById(R.id.LibelleDatePrevue), bSet);
		EnableElement(findViewById(R.id.LibelleDosePrevue), bSet);        
	}

	private void EnableElement(View vElement, boolean bSet)
	{
		// Reactive l element et (un)grise son texte
		vElement.setEnabled(bSet);
		// Disabled elements are drawn at half opacity, enabled ones at full.
		vElement.setAlpha((float)(bSet ? 1 : 0.5));
	}

	// A la validation d'une action
	public void onClick(View vView)
    {
		// Demande de confirmation lorsque l'on modifie les infos de la prise prevue
		ConfirmationActivationInfosPrevues();
	}

	// Suite a la perte du focus
	public void onFocusChange(View vView, boolean hasFocus)
	{
		// Depuis que l'on a perdu le focus, est-ce que la dose depasse la capacite?
		VerificationCapaciteContenant(TMProprietes.ParseFloat(TMProprietes.GetText(findViewById(R.id.lay_main), R.id.editTextDoseRealisee)));
	}

/**
 * _____________________________________________________________________________
 * 
 * Alerte - confirmation de descativation des infos de la prise prevue
 * _____________________________________________________________________________
 */
	private void ConfirmationActivationInfosPrevues()
	{
		AlertDialog.Builder  build;

		build= new AlertDialog.Builder(this);
		build.setTitle(getResources().getText(R.string.str_alerte_prise_prevue_titre));
		build.setMessage(getResources().getText(R.string.str_alerte_prise_prevue_detail));
		build.setIcon(android.R.drawable.ic_dialog_alert);
		build.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		        // Reactive la modification des infos
		    	EnablePrevu(true);

		        // The listener is removed so that taps on the now-enabled frame do not ask again.
		        findViewById(R.id.LayoutPrevu).setOnClickListener(null);
		    }
		});
		build.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		    }
		});
		build.show();

	}

	/**
	 * Dates come from the pickers, not from the date text. The realised date is copied only when
	 * its picker exists, that is, when there is a planned date.
	 */
	private TPrise GetPrise()
	{
		// Recherche le layout generique
		View vMain= findViewById(R.id.lay_main);

		// Place la date saisie
		if (_tDatePickerPrevue != null)
			_tPrise._tDatePrevue= _tDatePickerPrevue._tDate;
		// Place la date reelle si besoin
		if (_tDatePickerRealisee != null)
			_tPrise._tDateEffectuee= _tDatePickerRealisee._tDate;

		// Recherche la dose saisie
		_tPrise._fDosePrevue= TMProprietes.ParseFloat(TMProprietes.GetText(vMain, R.id.editTextDosePrevue));

		// Recherche la dose reelle si besoin
		_tPrise._fDoseReelle= TMProprietes.ParseFloat(TMProprietes.GetText(vMain, R.id.editTextDoseRealisee));            	

		// This is the activity's own _tPrise, changed in place, not a new object.
		return _tPrise;

	}

	// Lorsqu'une radio change
	public void onRadioButtonClicked(View view)
	{
		// Is the button now checked?
	    boolean checked= ((RadioButton) view).isChecked();

	    // Check which radio button was clicked
	    switch(view.getId())
	    {
	        // Only the newly checked button counts. The side is written to _tPrise at once, before
	        // OK is pressed.
	        case R.id.RadioLeftPrevu:
	            if (checked)
	            {
	                _tPrise._iCotePrevu= TPrise.COTE_GAUCHE;	            	
	            }
	            break;
	        case R.id.RadioLeftReel:
	            if (checked)
	            {
	                _tPrise._iCoteEffectue= TPrise.COTE_GAUCHE;
	            }
	            break;
	        case R.id.RadioRightPrevu:
	            if (checked)
	            {
	                _tPrise._iCotePrevu= TPrise.COTE_DROIT;
	            }
	            break;
	        case R.id.RadioRightReel:
	            if (checked)
	        	{
	                _tPrise._iCoteEffectue= TPrise.COTE_DROIT;
	        	}
	            break;
	    }
	}

	// Creation du menu
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.menu_bar_edit, menu);
		return true;
	}

	// Si on clique sur un bouton de la barre d'action principale
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
	        // ValidePrise may start ActivityBienEtre; this activity finishes right after.
	        case R.id.action_ok:
	            // Valide la prise
	        	ValidePrise();
	            // Termine l'activite
	        	finish();
	            return true;

		default:
	        return super.onOptionsItemSelected(item);
		}
	}

	// Valide la prise
	private void ValidePrise()
	{
		// Recupere les infos modifiees de la prise
		TPrise tPrise= GetPrise();

		// Memorise la prise
    	TMProprietes._tPharmacie.UpdatePriseRAMBDD(tPrise);

        // Example: a real dose first saved as 2 and then edited to 3 consumes 1. An intake that
        // was already done before editing creates no next intake, and no autosave check runs for
        // it here.
        float  fDoseConsommee= 0.0F;

        // Si la prise est effectuee
        if (tPrise.EstRealisee())
    	{
        	// Calcule la dose a consommer
        	fDoseConsommee= tPrise._fDoseReelle - _fDoseReelleInitiale;

        	// Consomme la bonne quantite de boites
        	TMProprietes._tPharmacie.Consomme
        			(this, tPrise._tDateEffectuee, tPrise._iIDproduit, fDoseConsommee, _estNouvelleBoiteVide, _estNouvelleBoitePerimee);
    	}

        // Si la prise n'etait pas realisee et l'est maintenant
        if (!_estRealiseInitial && tPrise.EstRealisee())
        {
			// Recherche les infos du produit
			TProduit tProduit= TMProprietes._tPharmacie.GetProduit(tPrise._iIDproduit);

            // Cree un calendrier a cette date
    		Calendar cal= Calendar.getInstance();
    		// The next planned date is the done date plus _iIntervallePrises days; done on the 3rd
    		// with an interval of 7 gives the 10th.
    		cal.setTime(tPrise._tDateEffectuee);

            // Prepare la date de la prise prevue suivante
            // Ajoute jours d'intervalle
    		cal.add(Calendar.DAY_OF_MONTH, tProduit._iIntervallePrises);
            // Mise a jour de la cote de la prochaine prevue (alterne gauche et droite)
            int   iCoteSuivante= TPrise.COTE_UNDEFINIED;
            // Sides alternate: done on the left (1) gives right (2) next, right gives left, and
            // any other value gives 0. Products without sides always get 0.
            if (tProduit._estGestionCote)
            {
            	iCoteSuivante= (tPrise._iCoteEffectue == TPrise.COTE_GAUCHE ? TPrise.COTE_DROIT : TPrise.COTE_UNDEFINIED);
            	if (tPrise._iCoteEffectue == TPrise.COTE_DROIT)
            		// Definit la cote suivante
            		iCoteSuivante= TPrise.COTE_GAUCHE;
            }

            // Ajoute la nouvelle prise, avec la cote choisie pour la suivante
        	TMProprietes._tPharmacie.AjouteNouvellePrise(tPrise._iIDproduit, cal.getTime(), iCoteSuivante);

    	    Toast.makeText(this, R.string.str_prise_faite, Toast.LENGTH_LONG).show();

			// Sauvegarde la pharmacie si besoin
	        TMProprietes._tPharmacie._tGestionBDD.CheckAutoSave();

            // Affiche l'ecran Bien Etre
            Intent iAnotherIntent= new Intent(getApplicationContext(), ActivityBienEtre.class);
            startActivityForResult(iAnotherIntent, 0);
        }

        // Si la prise n'est pas realisee
        if (!tPrise.EstRealisee())
		{
			// Sauvegarde la pharmacie si besoin
	        TMProprietes._tPharmacie._tGestionBDD.CheckAutoSave();
		}

		// Verifie les notifications
    	TGestionnaireNotifications.Verifie(this);
	}

/**
 * _____________________________________________________________________________
 * 
 * Alerte - confirmation depassement de capacite
 * _____________________________________________________________________________
 */
	private void DemandeDepasseCapacite()
	{
		// Yes sets the empty-box flag passed to Consomme, which also stops further capacity
		// checks; No clears it. Either answer marks the question as answered.
		AlertDialog.Builder  build;

		build= new AlertDialog.Builder(this);
		build.setTitle(getText(R.string.str_alerte_contenant_new_titre));
		build.setMessage(getText(R.string.str_alerte_contenant_new_detail));
		build.setIcon(android.R.drawable.ic_dialog_info);
		build.setPositiveButton(getText(R.string.str_alerte_contenant_new_oui), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		        // Signale qu' il y a nouvelle boite de medoc
		        _estNouvelleBoiteVide= true;
		        _estNouvelleBoiteVideDemande= true;
		    }
		});
		build.setNegativeButton(getText(R.string.str_alerte_contenant_new_non), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		        // Signale que l utilisateur ne veut pas utiliser une nouvelle boite
		        _estNouvelleBoiteVide= false;
		        _estNouvelleBoiteVideDemande= true;
		    }
		});
		build.show();
	}

/**
 * _____________________________________________________________________________
 * 
 * Alerte - confirmation boite perimee
 * _____________________________________________________________________________
 */
	private void DemandePerimee()
	{
		// Uses the same message and buttons as the capacity dialog, with a different title. Yes
		// sets the expired-box flag passed to Consomme, which also stops further capacity checks.
		AlertDialog.Builder  build;

		build= new AlertDialog.Builder(this);
		build.setTitle(getText(R.string.str_alerte_contenant_newdlc_titre));
		build.setMessage(getText(R.string.str_alerte_contenant_new_detail));
		build.setIcon(android.R.drawable.ic_dialog_info);
		build.setPositiveButton(getText(R.string.str_alerte_contenant_new_oui), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		        // Signale qu' il y a nouvelle boite de medoc
		        _estNouvelleBoitePerimee= true;
		        _estNouvelleBoitePerimeeDemande= true;
		    }
		});
		build.setNegativeButton(getText(R.string.str_alerte_contenant_new_non), new DialogInterface.OnClickListener()
		{
		    @Override
			public void onClick(DialogInterface dialog, int which)
		    {
		        // Signale que l utilisateur ne veut pas utiliser une nouvelle boite
		        _estNouvelleBoitePerimee= false;
		        _estNouvelleBoitePerimeeDemande= true;
		    }
		});
		build.show();
	}
}
