/*
 * Builds the credits screen: it sets the layout and toolbar title, then adds one inflated row per
 * entry of the language array to a linear layout. Each row shows a display language name, with the
 * country added when one is given, and the name taken from the parallel array at the same index.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

public class ActivityCredits extends TMActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.credits);

	    // Ajoute la barre d'action
		PlaceToolbar();
		// Ajoute le titre
		getSupportActionBar().setTitle(R.string.str_credits);

		RemplitTraducteurs();
	}

	private void RemplitTraducteurs()
	{
		String[] tsLangues= getResources().getStringArray(R.array.str_credits_trad_langues);
		String[] tsPays   = getResources().getStringArray(R.array.str_credits_trad_pays);
		String[] tsNoms   = getResources().getStringArray(R.array.str_credits_trad_names);

		LinearLayout  lLayout= findViewById(R.id.LinearLayoutTraducteurs);
		View          vVue;
		String        sLangue, sNom;
		Locale        lLocale;

		// The loop runs over the language array, so the country array must be at least as long;
		// missing names just show as empty.
		for (int i= 0; i < tsLangues.length; i++)
		{
            vVue = getLayoutInflater().inflate(R.layout.traducteur, null);

            // Peuple la vue
            sNom= (tsNoms.length > i ? tsNoms[i] : "");
            lLocale= new Locale(tsLangues[i], tsPays[i]);
            // Names come out in the device's default locale; on an English device, "fr" with "CA"
            // gives "French (Canada)".
            sLangue= lLocale.getDisplayLanguage();
            // Si la langue comporte un pays
            if (!tsPays[i].equals(""))
            	// Y ajoute le pays
            	sLangue = sLangue + " (" + lLocale.getDisplayCountry() + ")";

            TMProprietes.SetText(vVue, R.id.TextViewTradLangue, sLangue);
            TMProprietes.SetText(vVue, R.id.TextViewTradNom, sNom);

            lLayout.addView(vVue);
		}
	}
}
