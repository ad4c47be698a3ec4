/*
 * Confirms the last intake of the first product: onCreate clears the next-intake notification and
 * loads the product at order 0, the next planned intake and the last done intake, and only when
 * all exist and the last one has a done date does it wire the buttons and fill the fields. OK
 * saves interval, alert delay, date and side onto the product and the planned intake, then adds a
 * following intake at that date plus the interval. Both OK and Cancel return RESULT_OK so the
 * caller refreshes.
 */
package alsara.testomemo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class ActivityParam extends TMActivity
{
	TProduit _tProduit;
	TPrise	_tPriseLast, _tPriseNext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);

       // Retire la notification de prochaine prise
       NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
       notifManager.cancel(TGestionnaireNotifications.ID_NOTIFICATION);


       setContentView(R.layout.param);
	    // Always the product at order 0.
	    _tProduit = TMProprietes._tPharmacie.GetProduitFromOrdre(0);
	    _tPriseNext = TMProprietes._tPharmacie.GetProchainePrise();
	    _tPriseLast = TMProprietes._tPharmacie.GetDernierePrise();
	    // If any piece is missing, the layout stays with no button listeners and default values.
	    if ( (_tProduit != null) && (_tPriseLast != null) && (_tPriseNext != null) && (_tPriseLast._tDateEffectuee != null) )
	    {
        ((Button) findViewById(R.id.BoutonOkParam)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {ValideParam();}});
        ((Button) findViewById(R.id.BoutonCancelParam)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {AnnuleParam();}});
        ((Button) findViewById(R.id.BoutonShotToday)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {ShotToday();}});

		// PEUPLE les paramètres
		((EditText)findViewById(R.id.EditIntervalle)).setText(String.valueOf(_tProduit._iIntervallePrises));
		((EditText)findViewById(R.id.EditAlertDelay)).setText(String.valueOf(_tProduit._iAlerteDelai));

		// GERE la gestion des JOURS (ou plutôt leur expression)
		TextView TxtViewIntervalle = findViewById(R.id.TxtViewIntervalle);
		// The day word follows the unit digit: 3 or 12 give str_jours_234, 0 or 1 give
		// str_jours_1, 7 or 11 give str_jours_5more.
		long length = Math.abs(_tProduit._iIntervallePrises); 
		int ideciem = (int)(length - (length/10)*10);  // chiffre des unités
		if ( (ideciem >= 2) && (ideciem <= 4) )
			TxtViewIntervalle.setText(getString(R.string.str_jours_234));
		else if (length <= 1)
			TxtViewIntervalle.setText(getString(R.string.str_jours_1));
		else
			TxtViewIntervalle.setText(getString(R.string.str_jours_5more));

        TextView TxtViewAlertDelayDays = findViewById(R.id.TxtViewAlertDelayDays);
        long length2 = Math.abs(_tProduit._iAlerteDelai);
        int ideciem2 = (int)(length2 - (length2/10)*10);  // chiffre des unités
        String strDays;
        if ( (ideciem2 >= 2) && (ideciem2 <= 4) )
            strDays = getString(R.string.str_jours_234);
		else if (length2 <= 1)
            strDays = getString(R.string.str_jours_1);
		else
            strDays = getString(R.string.str_jours_5more);
		// The chosen day word is passed as the format argument of str_alert_delay2.
		TxtViewAlertDelayDays.setText(getString(R.string.str_alert_delay2, strDays));

		// Dernier jour + cote
		DatePicker datePicker = findViewById(R.id.DateDerniereInjection);
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as is the month taken by DatePicker.updateDate, so the
		// values pass through unchanged.
		calendar.setTime(_tPriseLast._tDateEffectuee);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Côté 2 = droite
		if (_tPriseLast._iCoteEffectue == TPrise.COTE_DROIT)
			((RadioButton)findViewById(R.id.RadioRight)).setChecked(true);
		else  // Gauche si COTE_NONE ou si COTE_GAUCHE !
			((RadioButton)findViewById(R.id.RadioLeft)).setChecked(true);
	    }
    }

    /**
     * The planned intake receives the picked date as its done date and the chosen side, which
     * marks it as taken.
     */
    private void SauveParametres()
    {
    	EditText valeurIntervalle = findViewById(R.id.EditIntervalle);
    	// An empty field gives 0, as in the product form.
    	_tProduit._iIntervallePrises = TMProprietes.ParseInt(valeurIntervalle.getText().toString());
    	DatePicker datePicker = findViewById(R.id.DateDerniereInjection);
    	int year = datePicker.getYear();
    	int month = datePicker.getMonth();
    	int dayOfMonth = datePicker.getDayOfMonth();
    	// getMonth is zero-based, like the month read in onCreate.
    	_tPriseNext._tDateEffectuee = TMProprietes.GetDateLocale(year, month, dayOfMonth);

    	EditText valeurAlert = findViewById(R.id.EditAlertDelay);
    	_tProduit._iAlerteDelai = TMProprietes.ParseInt(valeurAlert.getText().toString());
    	_tPriseNext._iCoteEffectue = ((RadioButton)findViewById(R.id.RadioRight)).isChecked() ? TPrise.COTE_DROIT : TPrise.COTE_GAUCHE;

    	TMProprietes._tPharmacie.UpdateProduitRAMBDD(_tProduit);
    	TMProprietes._tPharmacie.UpdatePriseRAMBDD(_tPriseNext);  // La dernière prise prévue devient la prise suivie
// CONFIRME la prise et renseigne la suivante (à la date de dernière prise + intervalle)
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(_tPriseNext._tDateEffectuee);
    	// Example: done on the 28th of a 30-day month with interval 7 gives the 5th of the next
    	// month, since Calendar rolls over months.
    	calendar.add(Calendar.DAY_OF_MONTH, _tProduit._iIntervallePrises);
    	Date dateSuivanteDate = calendar.getTime();

    	// Without side management, or with a done side that is neither left nor right, the next
    	// intake's side stays undefined.
    	int iCoteSuivante = TPrise.COTE_UNDEFINIED;
    	// Avec gestion du côté, on alterne gauche (1) et droite (2)
    	if (_tProduit._estGestionCote)
    	{ 
        	if (_tPriseNext._iCoteEffectue == TPrise.COTE_GAUCHE)
        		iCoteSuivante = TPrise.COTE_DROIT;
        	if (_tPriseNext._iCoteEffectue == TPrise.COTE_DROIT)
        		iCoteSuivante = TPrise.COTE_GAUCHE;
    	}
	    TMProprietes._tPharmacie.AjouteNouvellePrise(_tProduit._iIDproduit, dateSuivanteDate, iCoteSuivante);

		Toast.makeText(this, R.string.str_prise_faite, Toast.LENGTH_LONG).show();
    }

    /**
     * Only moves the picker to today; nothing is saved until OK.
     */
    private void ShotToday() {
        Calendar calendar = Calendar.getInstance();
        DatePicker datePicker = findViewById(R.id.DateDerniereInjection);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

 // GESTION DU BUTTON RADIO
   public void onRadioButtonClicked(View view)
    {	// Is the button now checked?
        // Updates the planned intake's side as soon as a radio button is checked; SauveParametres
        // reads the radio buttons again anyway.
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId())  // Check which radio button was clicked
        {
            case R.id.RadioLeft:
                if (checked)
                    _tPriseNext._iCoteEffectue = TPrise.COTE_GAUCHE;
                break;
            case R.id.RadioRight:
                if (checked)
                	_tPriseNext._iCoteEffectue  = TPrise.COTE_DROIT;
                break;
        }
    }
	
    private void ValideParam()
    {
        SauveParametres();
        FermeActivity();
    }

    private void AnnuleParam()
    {
        FermeActivity();
    }
    
    /**
     * Used by both OK and Cancel, so the caller always gets RESULT_OK.
     */
    private void FermeActivity() {
// RESULT pour RAFRAICHIR l'interface principale
    Intent intent = new Intent();
    setResult(Activity.RESULT_OK, intent);
    finish();
    }
}
