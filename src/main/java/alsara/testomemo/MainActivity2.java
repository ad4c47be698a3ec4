/*
 * Home screen: it sets up a toolbar and navigation drawer, then shows either an agenda of events
 * or a one-product summary screen, based on two flags in TMProprietes._tSettings. PrepareAffichage
 * builds the frame, may show two one-time dialogs, and then either asks which display to use or
 * calls AfficheVersionAdaptee. onResume also calls AfficheVersionAdaptee, so the chosen view is
 * rebuilt every time the screen comes back. Agenda rows come from TPharmacie._tEvenements, and
 * tapping one opens the container or intake editor using IDs stored in the row's text views.
 * Drawer items and summary buttons start other activities, some after calling RelanceActivity.
 */
package alsara.testomemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

// Page d'accueil
public class MainActivity2 extends TMActivity  implements NavigationView.OnNavigationItemSelectedListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// onResume follows onCreate, so the chosen view can be drawn twice on first start: once
		// here and once there.
		super.onCreate(savedInstanceState);

		/** Affichage de la liste des évènements */
		PrepareAffichage();
	}

	/**
	 * setContentView must come before every findViewById below. Order matters here: the summary
	 * flag is forced off first, then the question is asked. For example, with two products the
	 * flag becomes false and the agenda is shown. With one product, three intakes and no earlier
	 * choice, the dialog appears instead.
	 */
	protected void PrepareAffichage()
	{
		setContentView(R.layout.activity_main2);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setSubtitle(R.string.str_agenda);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		/* Vérifie l'initialisation */
		TMProprietes.CheckInitialise(getApplicationContext());
		/* affichage d'un message si les notifications ne passent pas */
		MsgBoxNotificationsDefectueuses();
		/* Le choix de l'affichage n'est proposé qu'avec un seul produit et au moins deux prises */
			if (TPharmacie.GetNbProduits()!=1 || TPharmacie.GetNbPrises()<2)
			{
				// The summary view is only allowed with exactly one product and at least two
				// intakes. In any other case the stored choice is overridden for this run.
				TMProprietes._tSettings._estAfficheTestoMemo3 = false;
			}

		// Both dialog buttons set _estDefiniTestoMemo3 and save it, so the question is asked only
		// until the user answers once.
		if (!TMProprietes._tSettings._estDefiniTestoMemo3 && TPharmacie.GetNbProduits()==1 && TPharmacie.GetNbPrises()>=2)
			DemandeTypeAffichage();
		else
			AfficheVersionAdaptee();
	}

	protected void AfficheVersionAdaptee()
	{
		// The flag is read on every call, so a change saved by a dialog takes effect on the next
		// redraw.
		if (TMProprietes._tSettings._estAfficheTestoMemo3)
			AfficheMain();
		else
			AfficheEvenements();
	}
	@Override
	protected void onResume()
	{
		// Redrawing here lets the list or summary reflect changes made in an activity launched
		// from this screen.
		super.onResume();
		/* Affichage de la liste des évènements */
		AfficheVersionAdaptee();
	}

	/**
	 * The positive button chooses the agenda (flag false) and the negative button chooses the
	 * summary (flag true). Each saves the settings before drawing, so the choice survives a
	 * restart.
	 */
	private void DemandeTypeAffichage()
	{
/* Affichage du dialogue du choix de l'affichage */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.str_affichage_tm3_titre));
		builder.setMessage(getText(R.string.str_affichage_tm3_detail));
		/* Affichage de l'icône */
		builder.setIcon(android.R.drawable.ic_dialog_info);

		/* Ecoute du clic sur le bouton OK */
		builder.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				TMProprietes._tSettings._estDefiniTestoMemo3 = true;
				TMProprietes._tSettings._estAfficheTestoMemo3 = false;
				TMProprietes._tPharmacie._tGestionBDD.SauveSettings();
				AfficheEvenements();
			}
		});

		/* Ecoute du clic sur le bouton NOK */
		builder.setNegativeButton(getResources().getText(R.string.str_alerte_non), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				TMProprietes._tSettings._estDefiniTestoMemo3 = true;
				TMProprietes._tSettings._estAfficheTestoMemo3 = true;
				TMProprietes._tPharmacie._tGestionBDD.SauveSettings();
				AfficheMain();
			}
		});

		/* Prépare et affiche l'alerte */
		builder.show();

	}
	/**
	 * There is only a positive button. Closing the dialog any other way leaves the flag unset, so
	 * the message returns on the next PrepareAffichage.
	 */
	private void MsgBoxNotificationsDefectueuses()
	{
		if (TMProprietes._tSettings._estInfosNotificationsDefectueusesLue)
			return;
/* Affichage du dialogue sur les notifications */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.str_infos_no_notifications_question));
		builder.setMessage(getText(R.string.str_infos_no_notifications_reponse));
		/* Affichage de l'icône */
		builder.setIcon(android.R.drawable.ic_dialog_info);

		/* Ecoute du clic sur le bouton OK */
		builder.setPositiveButton(getResources().getText(R.string.str_alerte_oui), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				TMProprietes._tSettings._estInfosNotificationsDefectueusesLue = true;
				TMProprietes._tPharmacie._tGestionBDD.SauveSettings();
			}
		});
		/* Prépare et affiche l'alerte */
		builder.show();

	}

	private void AfficheEvenements()
	{
		TMProprietes.CheckInitialise(getApplicationContext());
		LinearLayout screenBackground = this.findViewById(R.id.LayoutMain);
		// After AfficheMain the layout has no LayoutMain, so the agenda layout is set up again.
		if (screenBackground == null) { PrepareAffichage(); return; }
		// The container is cleared before it is rebuilt, so repeated calls from onResume do not
		// stack duplicate rows.
		screenBackground.removeAllViews();
		// The empty-state view is added only when there are no products; events, if any, are still
		// appended after it.
		if (TPharmacie.GetNbProduits()==0)
		{
			View svCustomView = getLayoutInflater().inflate(R.layout.produits_vide, null);
			screenBackground.addView(svCustomView);
		};
		// One row is inflated per event, in list order.
		for (TEvenement tE: TPharmacie._tEvenements)
		{
			View svCustomView = getLayoutInflater().inflate(R.layout.evenement, null);
			Peuple(svCustomView,tE);
			screenBackground.addView(svCustomView);
		}
	}

	/**
	 * Affiche dans une ligne la description d'un événement
	 * @param svCustomView : La vue existante à peupler
	 * @param tEvenement : Description de l'événement
	 */
	private void Peuple(View svCustomView, TEvenement tEvenement)
	{
		TMProprietes.SetText(svCustomView,R.id.editTextNomProduit,tEvenement._sNomProduit);
		TMProprietes.SetText(svCustomView,R.id.editTextDateEvent, TMProprietes.GetDate(tEvenement._tDateEvenement));
		TMProprietes.SetText(svCustomView,R.id.editTextMessage,tEvenement._sMessage);
		TMProprietes.SetText(svCustomView,R.id.editTextDetail,tEvenement._sDetail);
		TMProprietes.SetText(svCustomView,R.id.editTextEcartDate,tEvenement._sDelai);
		// The IDs are written as text into the row so the click listener can read them back from
		// the tapped view instead of capturing the event object.
		TMProprietes.SetText(svCustomView,R.id.editTextIDtruc,""+tEvenement._iIDconcerne);
		TMProprietes.SetText(svCustomView,R.id.editTextIDtypeevenement,""+tEvenement._iIDTypeEvenement);
		ChoisisFond(svCustomView,tEvenement,false);
		svCustomView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				Intent tActivity=null;

				// Editer ce contenant ou cette prise
				int iIDconcerne=Integer.parseInt((String)((TextView)v.findViewById(R.id.editTextIDtruc)).getText());
				int iIDevenement=Integer.parseInt((String)((TextView)v.findViewById(R.id.editTextIDtypeevenement)).getText());
				boolean bEstProduit=TEvenement.EstTypeProduit(iIDevenement);
				boolean bEstContenant=TEvenement.EstTypeContenant(iIDevenement);
				boolean bEstPrise=TEvenement.EstTypePrise(iIDevenement);

				// Only container and intake types open an editor. If both tests were true, the
				// intake editor would win because it is assigned later. Any other type leaves
				// tActivity null and the tap does nothing.
				if (bEstContenant)
				{
					// Essai ID contenant
					TMProprietes._iIDContenantCourant=iIDconcerne;
					// The editor needs both the container ID and its position in the list, which
					// ContenantGetID2Ordre derives from the ID.
					TMProprietes._iNumContenantCourant=TPharmacie.ContenantGetID2Ordre(iIDconcerne);
					tActivity=new Intent(getApplicationContext(), ActivityContenants.class) ;
				}
				if (bEstPrise)
				{
					TMProprietes._iIDPriseCourant=iIDconcerne;
					tActivity=new Intent(getApplicationContext(),ActivityEditPrise.class);
				}
				if (tActivity!=null)
				{
					RelanceActivity();
					startActivityForResult(tActivity,0);
				}
			}});
	}
	/**
	 * Choisit la couleur de la ligne suivant le contexte de l'événement
	 * @param svCustomView
	 * @param tEvenement
	 */
	private void ChoisisFond(View svCustomView, TEvenement tEvenement,boolean bIsContour)
	{
		LinearLayout LinearbackGround=null;
		// bIsContour picks the outline layout rather than the fill; Peuple always passes false, so
		// the fill is colored.
		if (bIsContour)
		LinearbackGround= svCustomView.findViewById(R.id.linearLayoutContour);
		else
		LinearbackGround= svCustomView.findViewById(R.id.linearLayoutFond);
		// Fond suivant le code du type d'événement
		switch(tEvenement._iIDTypeEvenement)
		{
			// Events due soon or today and empty containers get the warning background. Past,
			// unplanned and expired ones get the alert background. Any other type keeps the
			// layout's default background.
			case TEvenement.ID_EVENT_PRISE_BIENTOT:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_warning);
				break;
			case TEvenement.ID_EVENT_PRISE_PASSEE:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_alert);
				break;
			case TEvenement.ID_EVENT_PRISE_NON_PREVUE:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_alert);
				break;
			case TEvenement.ID_EVENT_PRISE_AUJOURDHUI:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_warning);
				break;
			case TEvenement.ID_EVENT_CONTENANT_VIDE:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_warning);
				break;
			case TEvenement.ID_EVENT_CONTENANT_PERIMEE:
				LinearbackGround.setBackgroundResource(R.drawable.ombre_arrondi_alert);
				break;
		}

		// Padding is applied again after the background change, because setting a background
		// drawable can replace the view's padding with the drawable's own.
		int iPadding=(int) getResources().getDimension(R.dimen.marge);
		int iVertical=(int) getResources().getDimension(R.dimen.marge_hauteur);
		LinearbackGround.setPadding(iPadding,iVertical,iPadding,iVertical);
	}

	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The null check covers a content view that has no drawer. With the drawer open, Back only
		// closes it.
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		} else
			{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No menu is inflated; returning true still lets the options menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{

			case R.id.nav_about:
				LanceAPropos();
				break;
			case R.id.nav_helpuser:
				LanceAide();
				break;
		}
		// Known items are handled, and then the item is still passed to super, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Handle navigation view item clicks here.
		switch (item.getItemId())
		{
			case R.id.nav_about:
				LanceAPropos();
				break;
			case R.id.nav_helpuser:
				LanceAide();
				break;
			case R.id.nav_alsara:
				LanceAlsara();
				break;
			case R.id.nav_helpus:
				LanceSoutenezNous();
				break;
			case R.id.nav_facebook:
				LanceFacebook();
				break;
			case R.id.nav_contributeurs:
				LanceCredits();
				break;

			case R.id.nav_prises:
				LancePrises();
				break;
			case R.id.nav_boites:
				LanceContenants();
				break;
			case R.id.nav_produits:
				LanceProduits();
				break;
			case R.id.nav_etat:
				LanceBienEtre();
				break;
			case R.id.nav_settings:
				LanceSettings();
				break;
			case R.id.nav_statistiques:
				LanceStatistiques();
				break;
		}

		// Every drawer item, known or not, closes the drawer and returns true so the item counts
		// as selected.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	/**
	 * RelanceActivity runs before launching parameters, products, containers, intakes and event
	 * editors, but not before settings, statistics or the info screens.
	 */
	private void LanceParametres()
	{
		RelanceActivity();
		Intent tActivity=new Intent(getApplicationContext(), ActivityParam.class);
		startActivityForResult(tActivity,0);
		return;

	}
	private void LanceSettings()
	{

		Intent tActivity=new Intent(getApplicationContext(), ActivitySettings.class);
		startActivityForResult(tActivity,0);
		return;

	}
	private void LanceTesto()
	{
		Intent tActivity=new Intent(getApplicationContext(), ActivityTesto.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceAlsara()
	{
		Intent tActivity=new Intent(getApplicationContext(), ActivityAlsara.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceFacebook()
	{
		// ACTION_VIEW hands the web address to whatever app handles it. startActivity is used
		// because no result is expected.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://groupe.example/utilisateurs/"));
		startActivity(myIntent);

		return;
	}
	private void LanceSoutenezNous()
	{
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dons.example/faire-un-don"));
		startActivity(myIntent);

		return;
	}
	private void LanceCredits()
	{
		Intent tActivity=new Intent(getApplicationContext(), ActivityCredits.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceAPropos()
	{
		Intent tActivity=new Intent(getApplicationContext(), ActivityAPropos.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceAide()
	{
		Intent tActivity=new Intent(getApplicationContext(), ActivityAide.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceBienEtre()
	{

		Intent tActivity=new Intent(getApplicationContext(), ActivityBienEtre.class);
		startActivityForResult(tActivity,0);
		return;

	}
	private void LanceProduits()
	{
		RelanceActivity();
		Intent tActivity=new Intent(getApplicationContext(), ActivityProduits.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LanceContenants()
	{
		RelanceActivity();
		Intent tActivity=new Intent(getApplicationContext(), ActivityContenants.class);
		startActivityForResult(tActivity,0);
		return;
	}
	private void LancePrises()
	{
		RelanceActivity();
		Intent tActivity=new Intent(getApplicationContext(), ActivityPrises.class);
		startActivityForResult(tActivity,0);
		return;
	}

	private void LanceStatistiques()
	{
		Intent tActivity=new Intent(getApplicationContext(),ActivityStatistiques.class);
		startActivityForResult(tActivity,0);

	}
	/**
	 * Affichage de l'écran principal
	 */
	private void AfficheMain()
	{
		// This replaces the whole content view, including the agenda container and possibly the
		// drawer. The whole main layout, buttons included, is rebuilt on each call.
		setContentView(R.layout.main);
		// The summary always describes the product at position 0.
		TProduit tProduit= TPharmacie.GetProduitFromOrdre(0);
		TPrise tProchainePrise = TMProprietes._tPharmacie.GetProchainePrise();
		TPrise tDernierePrise = TMProprietes._tPharmacie.GetDernierePrise();
		// The summary fields are filled only when the product, the next intake and the last intake
		// all exist. Otherwise only the periodicity line changes, to "not set".
		if (tProchainePrise != null && tDernierePrise != null && tProduit!=null)
		{
			TextView tDerniereInjection = findViewById(R.id.TextDerniereInjection);
			tDerniereInjection.setText(getString(R.string.str_last_injection)+" "+ TMProprietes.GetDate(tDernierePrise._tDateEffectuee));


			TextView tCoteDerniereInjection = findViewById(R.id.CoteDerniereInjection);
			// Any side other than COTE_DROIT is shown as left.
			if (tDernierePrise._iCoteEffectue == TPrise.COTE_DROIT)
				tCoteDerniereInjection.setText(getString(R.string.str_side_right));
			else
				tCoteDerniereInjection.setText(getString(R.string.str_side_left));

			TextView tProchaineInjection = findViewById(R.id.TextProchaineInjection);
			tProchaineInjection.setText(getString(R.string.str_next_injection)+" "+ TMProprietes.GetDate(tProchainePrise._tDatePrevue));


			TextView tPeriodicite = findViewById(R.id.TextPeriodicite);
			String sJourSingulier;
			long iNbJours = Math.abs(tProduit._iIntervallePrises);
			// This keeps the last decimal digit, iNbJours mod 10. For example, 14 gives 4 and 12
			// gives 2, both str_jours_234. Both 0 and 1 give str_jours_1. 7 gives str_jours_5more,
			// and so do 11 and 21, since their digit is 1 but the total is above 1. Math.abs makes
			// negative intervals follow the same rule.
			long iNbJoursUnite = iNbJours - ((iNbJours / 10) * 10);
			if (iNbJoursUnite >= 2 && iNbJoursUnite <= 4)
				sJourSingulier = getString(R.string.str_jours_234);
			else if (iNbJours <= 1)
				sJourSingulier = getString(R.string.str_jours_1);
			else
				sJourSingulier = getString(R.string.str_jours_5more);

			// The number shown is the raw interval, sign included; only the word choice uses the
			// absolute value.
			tPeriodicite.setText(getString(R.string.str_injection_periodicity)+" " + String.valueOf(tProduit._iIntervallePrises) + " " + sJourSingulier);

		} else
		{
			TextView tPeriodicite = findViewById(R.id.TextPeriodicite);
			tPeriodicite.setText(getString(R.string.str_not_set));
		}

		// Les boutons

		Button btnParam = findViewById(R.id.ButtonParam);
		// Listeners are bound again on each call because setContentView created new button
		// instances.
		btnParam.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceParametres();
			}
		});

		Button btnTesto = findViewById(R.id.ButtonTesto);
		btnTesto.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceTesto();
			}
		});
		Button btnAlsara = findViewById(R.id.ButtonAlsara);
		btnAlsara.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceAlsara();
			}
		});

		Button btnAPropos= findViewById(R.id.ButtonAPropos);
		btnAPropos.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceAPropos();
			}
		});

		Button btnStatistiques= findViewById(R.id.ButtonStats);
		btnStatistiques.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceStatistiques();
			}
		});

		Button btnSettings= findViewById(R.id.ButtonSettings);
		btnSettings.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceSettings();
			}
		});
		Button btnProduits= findViewById(R.id.ButtonProduits);
		btnProduits.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceProduits();
			}
		});

		Button btnContenants= findViewById(R.id.ButtonContenants);
		btnContenants.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				LanceContenants();
			}
		});

	}

}
