/*
 * Robolectric tests of MainActivity2, the start screen, which shows either an agenda of events or
 * a one-product summary. The choice is made by a question dialog on first start and later by a
 * setting. Each test builds products and doses through the product and dose editors, then calls
 * nouveauProcessus and rebuilds MainActivity2. It then compares the rows or texts with the state
 * in TPharmacie and TMProprietes. Navigation is checked by taking the next started Intent from the
 * activity's shadow and resolving its component class. unProduitDeuxPrises and ecranUnProduit set
 * up the one-product case that three tests share.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivity2Test extends BaseRobolectric
{
    /**
     * Reads a view's text as a String; it throws if the id is missing or the view is not a
     * TextView.
     */
    static String texte(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Each call takes one Intent off the shadow's queue of started activities, so two calls in a
     * row see two different starts; with none queued, classe fails.
     */
    static Class<?> lance(Activity a) { return classe(shadowOf(a).getNextStartedActivity()); }

    static Class<?> classe(Intent i)
    {
        // Any failure here, such as a null Intent, a missing component or an unknown class,
        // becomes an AssertionError, so a screen that was never started fails the assertion
        // instead of erroring.
        try { return Class.forName(i.getComponent().getClassName()); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The first dose of "Gel" (every 7 days, sides) planned and taken 7 days ago on the right. */
    private void unProduitDeuxPrises()
    {
        // The Intent the product editor queued points at the new product's pending dose; it is
        // kept so the same dose editor can be opened twice below.
        Intent versPrise = shadowOf(ajouteProduit("Gel", 7, "1", "4")).getNextStartedActivity();
        // Set before the build so that the product editor built next opens the product just added
        // instead of a blank one; its side checkbox is then switched on and saved.
        TMProprietes._iActionProduit = TMProprietes.ACTION_EDIT;
        ActivityEditProduit ep = Robolectric.buildActivity(ActivityEditProduit.class).setup().get();
        ep.findViewById(R.id.checkBoxGestionCote).performClick();
        shadowOf(ep).clickMenuItem(R.id.action_ok);
        // First pass over the dose: only the planned date, seven days back, is stored.
        ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, versPrise).setup().get();
        choisitDate(p.findViewById(R.id.editTextDatePrevue), dans(-7));
        shadowOf(p).clickMenuItem(R.id.action_ok);
        // A fresh activity from the same Intent reopens the now planned dose to record the taken
        // date and the right side. With these, the next dose falls due today, as checked in
        // choixAffichageEtEcranUnProduit.
        p = Robolectric.buildActivity(ActivityEditPrise.class, versPrise).setup().get();
        choisitDate(p.findViewById(R.id.editTextDateRealisee), dans(-7));
        p.findViewById(R.id.RadioRightReel).performClick();
        shadowOf(p).clickMenuItem(R.id.action_ok);
    }

    /** Restart, then the display question answered "No": the one-product screen. */
    private MainActivity2 ecranUnProduit()
    {
        nouveauProcessus();
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Dialog question = ShadowDialog.getLatestDialog();
        // The display question must be up after the restart; answering it with the negative button
        // leads to the screen with ButtonParam and the injection texts.
        assertTrue("question posée", question instanceof AlertDialog && question.isShowing());
        repond(DialogInterface.BUTTON_NEGATIVE);
        return m;
    }

    @Test
    public void premierDemarrageAgendaEtTiroir()
    {
        // With no product yet, the agenda holds a single row whose first child carries the "no
        // product" title; the positive answer keeps the agenda display.
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Dialog info = ShadowDialog.getLatestDialog();
        LinearLayout agenda = m.findViewById(R.id.LayoutMain);
        assertEquals(1, agenda.getChildCount());
        assertEquals(m.getString(R.string.str_produit_aucun_titre), ((TextView) ((LinearLayout) agenda.getChildAt(0)).getChildAt(0)).getText().toString());
        repond(DialogInterface.BUTTON_POSITIVE);

        String[] noms = { "Gel", "Patch" };
        int[] jours = { -2, 1 };
        for (int i = 0; i < 2; i++)
        {
            // Gel gets an interval of 7 and Patch 7 - 4 = 3; Gel is planned two days ago and Patch
            // tomorrow, from the jours array.
            ActivityEditProduit ep = ajouteProduit(noms[i], 7 - 4 * i, "1", "4");
            ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
            choisitDate(p.findViewById(R.id.editTextDatePrevue), dans(jours[i]));
            shadowOf(p).clickMenuItem(R.id.action_ok);
        }

        // The latest dialog is captured before the restart; assertSame after it proves that no new
        // question was shown.
        Dialog avant = ShadowDialog.getLatestDialog();
        nouveauProcessus();
        m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertSame(avant, ShadowDialog.getLatestDialog());
        agenda = m.findViewById(R.id.LayoutMain);
        // Gel late, Patch soon, then next doses and the box running out.
        int[] types = { 0x1002, 0x1001, 0x4001, 0x4001, 0x4001, 0x4001, 0x4001, 0x2002, 0x4001, 0x2002 };
        // Only the first two rows get a background drawable; 0 stands for a row whose background
        // is null.
        int[] fonds = { R.drawable.ombre_arrondi_alert, R.drawable.ombre_arrondi_warning, 0, 0, 0, 0, 0, 0, 0, 0 };
        assertEquals(types.length, agenda.getChildCount());
        for (int i = 0; i < types.length; i++)
        {
            View ligne = agenda.getChildAt(i);
            // Each row's message must equal the event at the same index in
            // TPharmacie._tEvenements, so the rows follow that list's order.
            assertEquals(TPharmacie._tEvenements.get(i)._sMessage, ((TextView) ligne.findViewById(R.id.editTextMessage)).getText().toString());
            assertEquals("" + types[i], ((TextView) ligne.findViewById(R.id.editTextIDtypeevenement)).getText().toString());
            android.graphics.drawable.Drawable fond = ligne.findViewById(R.id.linearLayoutFond).getBackground();
            assertEquals(fonds[i], fond == null ? 0 : shadowOf(fond).getCreatedFromResId());
        }
        // Row 2 starts nothing, while row 0 opens the dose editor on Gel's late dose, planned two
        // days back.
        agenda.getChildAt(2).performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        agenda.getChildAt(0).performClick();
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("Gel", texte(prise, R.id.editTextNomProduit));
        assertEquals(TMProprietes.GetDate(dans(-2)), texte(prise, R.id.editTextDatePrevue));
        // Row 7 opens the boxes screen. It also sets _iNumContenantCourant, which is read as an
        // order index and must lead back to Patch's box.
        agenda.getChildAt(7).performClick();
        assertEquals(ActivityContenants.class, lance(m));
        assertEquals("Patch", TPharmacie.GetProduit(TPharmacie.GetContenantFromOrdre(TMProprietes._iNumContenantCourant)._iIDproduit)._sNomProduit);

        NavigationView nav = m.findViewById(R.id.nav_view);
        // ids and ecrans are parallel arrays: each drawer item must start the screen at the same
        // index, and lance consumes each start.
        int[] ids = { R.id.nav_prises, R.id.nav_boites, R.id.nav_produits, R.id.nav_etat, R.id.nav_statistiques,
                R.id.nav_settings, R.id.nav_helpuser, R.id.nav_about, R.id.nav_alsara, R.id.nav_contributeurs };
        Class<?>[] ecrans = { ActivityPrises.class, ActivityContenants.class, ActivityProduits.class, ActivityBienEtre.class,
                ActivityStatistiques.class, ActivitySettings.class, ActivityAide.class, ActivityAPropos.class,
                ActivityAlsara.class, ActivityCredits.class };
        for (int i = 0; i < ids.length; i++)
        {
            m.onNavigationItemSelected(nav.getMenu().findItem(ids[i]));
            assertEquals(ecrans[i], lance(m));
        }
    }

    @Test
    public void choixAffichageEtEcranUnProduit()
    {
        // The first start is answered Yes, then the shared scenario runs, then the restart is
        // answered No.
        Robolectric.buildActivity(MainActivity2.class).setup();
        repond(DialogInterface.BUTTON_POSITIVE);
        unProduitDeuxPrises();

        MainActivity2 m = ecranUnProduit();
        // The last dose was taken seven days ago, so with an interval of 7 the next one is due
        // today (-7 + 7 = 0), on the right side as recorded.
        assertEquals(m.getString(R.string.str_last_injection) + " " + TMProprietes.GetDate(dans(-7)), texte(m, R.id.TextDerniereInjection));
        assertEquals(m.getString(R.string.str_next_injection) + " " + TMProprietes.GetDate(dans(0)), texte(m, R.id.TextProchaineInjection));
        assertEquals(m.getString(R.string.str_side_right), texte(m, R.id.CoteDerniereInjection));
        assertEquals("Une prise tous les 7 jours", texte(m, R.id.TextPeriodicite));
        // Parallel arrays: each button of the one-product screen must start the screen at the same
        // index.
        int[] boutons = { R.id.ButtonParam, R.id.ButtonTesto, R.id.ButtonAlsara, R.id.ButtonAPropos,
                R.id.ButtonStats, R.id.ButtonSettings, R.id.ButtonProduits, R.id.ButtonContenants };
        Class<?>[] ecrans = { ActivityParam.class, ActivityTesto.class, ActivityAlsara.class, ActivityAPropos.class,
                ActivityStatistiques.class, ActivitySettings.class, ActivityProduits.class, ActivityContenants.class };
        for (int i = 0; i < boutons.length; i++)
        {
            m.findViewById(boutons[i]).performClick();
            assertEquals(ecrans[i], lance(m));
        }

        // After another restart no new dialog appears and ButtonParam is still there, so the No
        // answer is kept.
        nouveauProcessus();
        Dialog d = ShadowDialog.getLatestDialog();
        m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertNotNull(m.findViewById(R.id.ButtonParam));
    }

    @Test
    public void choixOuiGardeAgendaEtReglagesChangentAffichage()
    {
        Robolectric.buildActivity(MainActivity2.class).setup();
        repond(DialogInterface.BUTTON_POSITIVE);
        unProduitDeuxPrises();
        nouveauProcessus();
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The restart is answered Yes this time, so the agenda layout is shown.
        repond(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(m.findViewById(R.id.LayoutMain));

        nouveauProcessus();
        Dialog d = ShadowDialog.getLatestDialog();
        // The controller is kept so that pause and resume can be driven on this same activity
        // after each settings change.
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class).setup();
        assertSame(d, ShadowDialog.getLatestDialog());
        m = c.get();
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        for (int i = 0; i < 2; i++)
        {
            // On the first pass the Intent comes from the drawer item above; on the second it
            // comes from the ButtonSettings click at the end of the first pass.
            ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class, shadowOf(m).getNextStartedActivity()).setup().get();
            s.findViewById(R.id.checkBoxNotifDisplayTM3).performClick();
            // After the checkbox is toggled, pause and resume make MainActivity2 show its other
            // display. The first toggle gives the one-product screen and the second brings the
            // agenda back.
            c.pause().resume();
            assertEquals(i == 0, m.findViewById(R.id.ButtonSettings) != null);
            assertEquals(i == 1, m.findViewById(R.id.LayoutMain) != null);
            if (i == 0) m.findViewById(R.id.ButtonSettings).performClick();
        }
    }

    @Test
    public void parametresRapidesDepuisEcranUnProduit()
    {
        unProduitDeuxPrises();
        MainActivity2 m = ecranUnProduit();
        m.findViewById(R.id.ButtonParam).performClick();
        Intent versParam = shadowOf(m).getNextStartedActivity();

        // The quick settings open on the product's values: interval 7, alert delay 3, last dose
        // seven days ago, right side.
        ActivityParam a = Robolectric.buildActivity(ActivityParam.class, versParam).setup().get();
        assertEquals("7", texte(a, R.id.EditIntervalle));
        assertEquals("3", texte(a, R.id.EditAlertDelay));
        DatePicker dp = a.findViewById(R.id.DateDerniereInjection);
        // The DatePicker parts are passed as read to GetStringDateLocale, and the formatted string
        // is compared with the one GetDate gives for the same day.
        assertEquals(TMProprietes.GetDate(dans(-7)), TMProprietes.GetStringDateLocale(dp.getYear(), dp.getMonth(), dp.getDayOfMonth()));
        assertTrue(((RadioButton) a.findViewById(R.id.RadioRight)).isChecked());
        // Cancel finishes the screen and stores nothing: the dose count stays at the two that
        // unProduitDeuxPrises left.
        a.findViewById(R.id.BoutonCancelParam).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, TPharmacie.GetNbPrises());

        // Reopened from the same Intent: the dose is marked as taken today, the interval becomes
        // 21 and the delay 5, then OK saves.
        a = Robolectric.buildActivity(ActivityParam.class, versParam).setup().get();
        a.findViewById(R.id.BoutonShotToday).performClick();
        ((TextView) a.findViewById(R.id.EditIntervalle)).setText("21");
        ((TextView) a.findViewById(R.id.EditAlertDelay)).setText("5");
        a.findViewById(R.id.BoutonOkParam).performClick();
        assertTrue(a.isFinishing());

        nouveauProcessus();
        m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The restart shows the new values: last dose today, next at 0 + 21 days. The side taken
        // stays right, and the next planned side is left.
        assertEquals(m.getString(R.string.str_last_injection) + " " + TMProprietes.GetDate(dans(0)), texte(m, R.id.TextDerniereInjection));
        assertEquals(m.getString(R.string.str_next_injection) + " " + TMProprietes.GetDate(dans(21)), texte(m, R.id.TextProchaineInjection));
        assertEquals(m.getString(R.string.str_side_right), texte(m, R.id.CoteDerniereInjection));
        assertEquals("Une prise tous les 21 jours", texte(m, R.id.TextPeriodicite));
        assertEquals(TPrise.COTE_GAUCHE, TMProprietes._tPharmacie.GetProchainePrise()._iCotePrevu);
        m.findViewById(R.id.ButtonParam).performClick();
        a = Robolectric.buildActivity(ActivityParam.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("5", texte(a, R.id.EditAlertDelay));
        // an emptied delay is saved as 0
        ((TextView) a.findViewById(R.id.EditAlertDelay)).setText("");
        a.findViewById(R.id.BoutonOkParam).performClick();
        assertEquals(0, TPharmacie.GetProduitFromOrdre(0)._iAlerteDelai);
    }

    @Test
    public void liensExternesDuTiroir()
    {
        // The two external drawer items start ACTION_VIEW intents carrying fixed web addresses,
        // not app screens.
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        NavigationView nav = m.findViewById(R.id.nav_view);
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_facebook));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://groupe.example/utilisateurs/", i.getDataString());
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_helpus));
        i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://dons.example/faire-un-don", i.getDataString());
    }
}
