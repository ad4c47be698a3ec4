package alsara.testomemo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pharmacy's containers as swipeable tabs and lets the user delete or edit the one on
 * screen. The tab it opens on depends on TMProprietes._iActionContenant, which configureViewPager
 * resets to 0 once it has used it.
 */
public class ActivityContenants extends TMActivity
{
	// Barre d'action du haut
	private Toolbar 			_tToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no products the empty layout is used and configureViewPager is never called, so
		// nothing here reads a container.
		if (TMProprietes._tPharmacie.GetNbProduits() != 0)
	    	setContentView(R.layout.activity_produits);
		else
			setContentView(R.layout.activity_produits_vide);

		// Ajoute la barre d'action
		Toolbar toolbar= findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_boites);

	    if (TMProprietes._tPharmacie.GetNbProduits() > 0)
	    	// Paramètre le view pager
			configureViewPager();
	}

	// Création du menu
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Si la pharmacie est vide
		if (TMProprietes._tPharmacie.GetNbProduits() == 0)
		{
			// An empty pharmacy gets no menu, so delete and edit can never be chosen without a
			// current container.
			return true;
		}
	    getMenuInflater().inflate(R.menu.menu_bar_contenant_view, menu);
		return true;
	}

	// Si on clique sur un bouton de la barre d'action principale
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Suppression d'un contenant
		case R.id.action_delete:
			SupprimeProduit();
			return true;

		// ModifieContenant sets the action to 1 only after the relaunch is requested; 1 makes the
		// rebuilt pager stay on the current container. ModifieContenant also calls finish.
		case R.id.action_edit:
			// Effectue une relance d'activite
			RelanceActivity();
			// Prévient la nouvelle activité que c'est une modification
			ModifieContenant();
			// Ferme cette activity
			finish();
			return true;

		default:
	        return super.onOptionsItemSelected(item);
		}
	}

/**
 * _____________________________________________________________________________
 * 
 * Startegie des actions
 * _____________________________________________________________________________
 */
	// Action demandee: modifier un contenant
	private void ModifieContenant()
	{
		// Termine l'afficheur et signale une modification
		finish();
		TMProprietes._iActionContenant = 1;
	}

	// Action demandee: ajouter un nouveau produit
	private void AjouteProduit()
	{
		// On etablit qu'il faut ajouter un produit
		TMProprietes._iActionProduit = TMProprietes.ACTION_NEW;
	}

	// Suppression du produit courant
	private void SupprimeProduit()
	{
		// Affiche une confirmation de suppression
		ConfirmationSuppression();
	}

/**
 * _____________________________________________________________________________
 * 
 * 
 * Gestion des onglets medicaments (un medicament = un onglet)
 * 
 * _____________________________________________________________________________
 */
	private void configureViewPager()
	{
		// The opening tab follows the action: 0 or 1 keeps _iNumContenantCourant, 2 (after a
		// deletion) goes to the last tab, and any other value falls back to 0.
		final ViewPager    vpPages= findViewById(R.id.activity_main_viewpager);

		ContenantsPageAdapter  tAdapter= new ContenantsPageAdapter(getSupportFragmentManager());

		// Definit l'adaptateur
		vpPages.setAdapter(tAdapter);

		// Ajoute l'observateur de slide Slide
		vpPages.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
		    // Lors d'un changement d'onglet
		    public void onPageSelected(int position)
		    {
		        // The tab index and the container ID are kept in step, because deletion works from
		        // the ID, not from the index.
		        TMProprietes._iNumContenantCourant = position;
		        TMProprietes._iIDContenantCourant = TMProprietes._tPharmacie.ContenantGetOrdre2ID(TMProprietes._iNumContenantCourant);
		    }

		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		    {
		    }

		    public void onPageScrollStateChanged(int state)
		    {
		    }
		});

        // Cas par defaut
        int iPosition= 0;

        // Si aucune action ou une modification est en cours
        if (TMProprietes._iActionContenant == 0 || TMProprietes._iActionContenant == 1)
        	// Place l'affichage sur la boite courante
        	iPosition= TMProprietes._iNumContenantCourant;
        // Si on vient de la suppression d'un contenant
        else if (TMProprietes._iActionContenant == 2)
            // Place l'affichage sur le dernier onglet
        	iPosition= TMProprietes._tPharmacie.GetNbContenants() - 1;
        // Une boite retenue qui n'existe plus laisse place a la premiere
        if (iPosition >= TMProprietes._tPharmacie.GetNbContenants()) iPosition= 0;

        // Definit le contenant courant
        TMProprietes._iNumContenantCourant= iPosition;
        // This is set here rather than left to the listener, because setCurrentItem reports no
        // selection when the position does not change, as with 0 on a new pager. Example: a
        // deletion that leaves 4 containers gives position and index 3.
        TMProprietes._iIDContenantCourant = TMProprietes._tPharmacie.ContenantGetOrdre2ID(TMProprietes._iNumContenantCourant);

        // Positionne l'affichage sur le bon numéro de boite
        vpPages.setCurrentItem(iPosition, false);

		// Reinitialise l'action courante
        TMProprietes._iActionContenant = 0;
	}

/**
 * _____________________________________________________________________________
 * 
 * Alerte - confirmation suppression du produit
 * _____________________________________________________________________________
 */
	private void ConfirmationSuppression()
	{
        LayoutInflater.from(this).inflate(R.layout.alert_yousure, null);

		AlertDialog.Builder  build;

		// Yes deletes the container by its current ID, sets the action to 2 and relaunches, so the
		// rebuilt pager opens on the last tab. No only shows a toast.
		build= new AlertDialog.Builder(this);
		build.setTitle(getResources().getText(R.string.str_alerte_contenant_throw_titre));
		build.setMessage(getResources().getText(R.string.str_alerte_contenant_throw_detail));
		build.setIcon(android.R.drawable.ic_dialog_alert);
		build.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		        Toast toastTest= Toast.makeText(getApplicationContext(), R.string.str_action_delete, Toast.LENGTH_LONG);
		        toastTest.show();

				// Jette le contenant
		        TMProprietes._tPharmacie.JetteContenant(TMProprietes._iIDContenantCourant);

		        // Prévient que l'on vient de supprimer une boite
	            TMProprietes._iActionContenant = 2;

	            // Effectue une relance d'activite
				RelanceActivity();
		    }
		});
		build.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		        Toast toastTest= Toast.makeText(getApplicationContext(), R.string.str_action_delete_cancel, Toast.LENGTH_LONG);
		        toastTest.show();
		    }
		});
		build.show();
	}

/**
 * _____________________________________________________________________________
 * 
 * Dummies for spinner handling
 * _____________________________________________________________________________
 */
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
