/*
 * Covers the information screens and their links, the translators list, the accent colour of each
 * screen under both themes, the event agenda derived from doses and boxes, day differences across
 * a daylight-saving change, and the day-count wording. Drawer screens are opened by building the
 * intent the main activity started, so the real navigation path is tested.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EcransTest extends BaseRobolectric
{
    /**
     * Turns a started intent into a running activity so the screen it asked for can be inspected.
     */
    @SuppressWarnings("unchecked")
    private static Activity ouvre(Intent i)
    {
        return Robolectric.buildActivity((Class<Activity>) MainActivity2Test.classe(i), i).setup().get();
    }

    /** The text shows its link, and a tap on it opens the address. */
    private static void lien(Activity a, int id, String sAdresse)
    {
        TextView tv = a.findViewById(id);
        // Without LinkMovementMethod the span would not react to taps.
        assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] liens = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
        assertEquals(sAdresse, liens[0].getURL());
        // Clicking the first link must start a VIEW intent with the same address.
        liens[0].onClick(tv);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(sAdresse, i.getDataString());
    }

    @Test
    public void ecransInformationsEtCredits()
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        // nav_alsara appears twice because that one screen holds two linked texts, TexteAlsara and
        // TexteAlsaraSpecif.
        int[] items = { R.id.nav_helpuser, R.id.nav_about, R.id.nav_alsara, R.id.nav_alsara };
        int[] textes = { R.id.id_help_no_notifications_reponse, R.id.TexteAbout, R.id.TexteAlsara, R.id.TexteAlsaraSpecif };
        String[] adresses = { "https://association.example/aide/notifications", "https://association.example/testomemo",
                "https://association.example/", "https://association.example/contact" };
        for (int i = 0; i < items.length; i++)
        {
            m.onNavigationItemSelected(menu.findItem(items[i]));
            lien(ouvre(shadowOf(m).getNextStartedActivity()), textes[i], adresses[i]);
        }
        // ActivityTesto is built directly instead of from the drawer.
        lien(Robolectric.buildActivity(ActivityTesto.class).setup().get(), R.id.TexteTesto, "https://association.example/hormones");

        m.onNavigationItemSelected(menu.findItem(R.id.nav_contributeurs));
        ViewGroup traducteurs = ouvre(shadowOf(m).getNextStartedActivity()).findViewById(R.id.LinearLayoutTraducteurs);
        // Expected labels come from Locale, so they follow the JVM's display language: the
        // language name, plus the country in brackets for regional locales.
        String[] langues = { new Locale("fr", "FR").getDisplayLanguage() + " (" + new Locale("fr", "FR").getDisplayCountry() + ")",
                new Locale("en").getDisplayLanguage(),
                new Locale("es", "ES").getDisplayLanguage() + " (" + new Locale("es", "ES").getDisplayCountry() + ")" };
        // The third translator entry has an empty name.
        String[] noms = { "L'équipe TestoMemo", "Bénévoles de l'association", "" };
        assertEquals(3, traducteurs.getChildCount());
        for (int i = 0; i < 3; i++)
        {
            assertEquals(langues[i], ((TextView) traducteurs.getChildAt(i).findViewById(R.id.TextViewTradLangue)).getText().toString());
            assertEquals(noms[i], ((TextView) traducteurs.getChildAt(i).findViewById(R.id.TextViewTradNom)).getText().toString());
        }
    }

    @Test
    public void chaqueEcranPrendLeThemeDeTMActivity()
    {
        Class<?>[] ecrans = { MainActivity2.class, ActivityTesto.class, ActivityAlsara.class, ActivityAPropos.class,
                ActivityAide.class, ActivityCredits.class, ActivitySettings.class, ActivityProduits.class, ActivityPrises.class,
                ActivityContenants.class, ActivityBienEtre.class, ActivityStatistiques.class, ActivityEditProduit.class };
        // Accent expected on pass 0 under the default theme and on pass 1 under the white theme.
        int[] accents = { R.color.jaunesombre, R.color.violetfonce };
        try
        {
            for (int t = 0; t < 2; t++)
            {
                for (Class<?> ecran : ecrans)
                {
                    Activity a = ouvre(new Intent(RuntimeEnvironment.getApplication(), ecran));
                    TypedValue v = new TypedValue();
                    assertTrue(a.getTheme().resolveAttribute(R.attr.colorAccent, v, true));
                    assertEquals(ecran.getSimpleName(), a.getColor(accents[t]), v.data);
                }
                // Switches to the white theme for the second pass.
                TMProprietes.changeToTheme(Robolectric.buildActivity(ActivityAPropos.class).setup().get(), TMProprietes.THEME_WHITE);
            }
        }
        finally
        {
            // Runs even when an assertion fails, putting the default theme back.
            TMProprietes.changeToTheme(Robolectric.buildActivity(ActivityAPropos.class).setup().get(), TMProprietes.THEME_DEFAULT);
        }
    }

    /**
     * Writes the event list as space-separated tokens: the event type in hex, plus @ and the day
     * offset when the event has a date; an event of type 0x4001 five days ahead gives 4001@5.
     */
    private static String agenda()
    {
        StringBuilder s = new StringBuilder();
        for (TEvenement e : TPharmacie._tEvenements)
            s.append(' ').append(Integer.toHexString(e._iIDTypeEvenement)).append(e._tDateEvenement == null ? "" : "@" + TMProprietes.EcartDates(e._tDateEvenement));
        return s.toString().trim();
    }

    @Test
    public void evenementsDeduitsEtLeurOrdre()
    {
        TPharmacie ph = TMProprietes._tPharmacie;
        ajouteProduit("P", 10, "1", "4");
        TPrise p = TPharmacie.GetPrise(TMProprietes._iIDPriseCourant);
        // A new dose with no date gives the single event 1004.
        assertEquals("1004", agenda());
        // late, today, soon (alert 3 days before), later: the next doses start one interval later
        // when the dose has its own event; the box runs out after 4 doses.
        int[] jours = { -2, 0, 2, 5 };
        // With a 10-day interval and the dose on day -2, the late event comes first, then doses on
        // days 8, 18 and 28, and the empty event on day 38, ten days after the fourth dose; on day
        // 5 the dose is its own 4001, so the box runs out on day 45.
        String[] attendus = { "1002@-2 4001@8 4001@18 4001@28 2002@38", "1005@0 4001@10 4001@20 4001@30 2002@40",
                "1001@2 4001@12 4001@22 4001@32 2002@42", "4001@5 4001@15 4001@25 2002@45" };
        for (int i = 0; i < jours.length; i++)
        {
            p._tDatePrevue = dans(jours[i]);
            ph.UpdatePriseRAM(p);
            assertEquals(attendus[i], agenda());
        }
        TContenant b = TPharmacie.GetContenantFromProduit(p._iIDproduit);
        b._fCapaciteRestante = 0;
        b._tDatePeremption = dans(-1);
        ph.UpdateContenantRAM(b);
        // With nothing left and expiry yesterday, 2003 sits on day -1 and 2001 on the next dose
        // day, 5, and the empty-later event is gone.
        assertEquals("2003@-1 2001@5 4001@5 4001@15 4001@25", agenda());
        b._fCapaciteRestante = 2;
        b._tDatePeremption = dans(20);
        ph.UpdateContenantRAM(b);
        // With 2 left and expiry on day 20, 2004 sits on day 20 and 2002 on day 25 after two
        // doses; on day 25, 2002 is listed before 4001.
        assertEquals("4001@5 4001@15 2004@20 2002@25 4001@25", agenda());
        // Index 3 is the 2002 event of the list just checked.
        TEvenement vide = TPharmacie._tEvenements.get(3);
        assertEquals("Boîte bientôt vide | Pensez à prévoir une nouvelle boîte", vide._sMessage + " | " + vide._sDetail);

        // A daily single-use product: no box events, no next doses; an undated dose comes first.
        ajouteProduit("Q", 1, "1", "1");
        TPrise q = TPharmacie.GetPrise(TMProprietes._iIDPriseCourant);
        // Q's undated dose, 1004, is listed before every dated event.
        assertEquals("1004 4001@5 4001@15 2004@20 2002@25 4001@25", agenda());
        q._tDatePrevue = dans(0);
        ph.UpdatePriseRAM(q);
        // Dated today, Q's dose gives 1006, not the 1005 that P's dose gave, and it still comes
        // first.
        assertEquals("1006@0 4001@5 4001@15 2004@20 2002@25 4001@25", agenda());
    }

    @Test
    public void joursEntiersMalgreLeChangementDHeure()
    {
        TimeZone tz = TimeZone.getDefault();
        // The difference is 47 hours, which divided by 24 would truncate to 1; whole calendar days
        // must give 2.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try
        {
            // the night of 29 March 2026 lasts 23 hours
            Date d28 = TMProprietes.GetDateLocale(2026, Calendar.MARCH, 28), d30 = TMProprietes.GetDateLocale(2026, Calendar.MARCH, 30);
            assertEquals(2, TMProprietes.EcartDates(d30, d28));
            assertEquals(-2, TMProprietes.EcartDates(d28, d30));
        }
        finally
        {
            // Restores the default zone so later tests keep their own.
            TimeZone.setDefault(tz);
        }
    }

    @Test
    public void graphieDesJours()
    {
        Context c = RuntimeEnvironment.getApplication();
        int[] jours = { 0, 1, -1, 2, 4, 12, 22, -3, 5, 11, 21, 100 };
        int un = R.string.str_jours_1, deux = R.string.str_jours_234, cinq = R.string.str_jours_5more;
        // Expected: 0, 1 and -1 use the singular form; 2, 4, 12, 22 and -3 use the 2-4 form; 5,
        // 11, 21 and 100 use the 5-and-more form.
        int[] graphies = { un, un, un, deux, deux, deux, deux, deux, cinq, cinq, cinq, cinq };
        // Each failure message names the day count that failed.
        for (int i = 0; i < jours.length; i++)
            assertEquals("" + jours[i], c.getString(graphies[i]), TMProprietes.GetGraphieJours(c, jours[i]));
    }
}
