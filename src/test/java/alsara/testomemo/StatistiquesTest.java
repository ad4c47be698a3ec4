/*
 * Tests the statistics screen and the classes behind it. One test drives the interface end to end:
 * it records doses and wellbeing ratings, restarts, opens the statistics from the single-product
 * screen and reads each ViewPager page. The other tests call TStatistiques and TStatsUnite
 * directly, with states written straight into the database or doses and boxes built as objects.
 * TStatistiques keeps its results in static fields, so Calcule has to run again after
 * TMProprietes._iPeriodeNbJours changes. idle drains the main looper so that posted work, such as
 * fragment creation and spinner selection, has run before views are read.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

public class StatistiquesTest extends BaseRobolectric
{
    private static void idle()
    {
        // Clicks, page changes and spinner selections post work to the main looper; running it now
        // makes the views readable.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tiroir, liste des prises, appui sur la prise prévue, date réalisée, OK : rend l'écran lancé ensuite. */
    private static Intent prendPrisePrevue(Date tDate)
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prises, 0);
        shadowOf(m).getNextStartedActivity(); // RelanceActivity relance d'abord l'agenda
        ActivityPrises ap = Robolectric.buildActivity(ActivityPrises.class, shadowOf(m).getNextStartedActivity()).setup().get();
        LinearLayout lignes = ap.findViewById(R.id.LayoutMain);
        // Each row whose realised-date layout is hidden, meaning the dose is not yet taken, is
        // clicked.
        for (int i = 0; i < lignes.getChildCount(); i++)
            if (lignes.getChildAt(i).findViewById(R.id.layoutdaterealisee).getVisibility() != View.VISIBLE)
                lignes.getChildAt(i).performClick();
        shadowOf(ap).getNextStartedActivity(); // idem pour la liste
        ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ap).getNextStartedActivity()).setup().get();
        choisitDate(p.findViewById(R.id.editTextDateRealisee), tDate);
        shadowOf(p).clickMenuItem(R.id.action_ok);
        // The intent returned is what the dose editor starts after OK; the caller builds
        // ActivityBienEtre from it.
        return shadowOf(p).getNextStartedActivity();
    }

    private static View page(ActivityStatistiques s, int iPage)
    {
        ((ViewPager) s.findViewById(R.id.viewpager)).setCurrentItem(iPage);
        idle();
        for (Fragment f : s.getSupportFragmentManager().getFragments())
            if (f.getTag().endsWith(":" + iPage)) return f.getView();
        return null;
    }

    @Test
    public void pagesBienEtreNotesEtProduit()
    {
        ActivityEditProduit ep = ajouteProduit("Gel", 7, "1", "4");
        ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
        // One dose is planned ten days ago; realising it on the same day opens the wellbeing
        // editor.
        choisitDate(p.findViewById(R.id.editTextDatePrevue), dans(-10));
        shadowOf(p).clickMenuItem(R.id.action_ok);
        ActivityBienEtre be = Robolectric.buildActivity(ActivityBienEtre.class, prendPrisePrevue(dans(-10))).setup().get();
        LinearLayout criteres = be.findViewById(R.id.LinearLayoutCriteres);
        criteres.getChildAt(0).findViewById(R.id.editTextCritereNote4).performClick();
        // imagePrevious moves the editor back one day, so ratings fall on the two days reported
        // later: yesterday and today.
        be.findViewById(R.id.imagePrevious).performClick();
        criteres.getChildAt(0).findViewById(R.id.editTextCritereNote2).performClick();
        criteres.getChildAt(2).findViewById(R.id.editTextCritereNote5).performClick();
        ((TextView) be.findViewById(R.id.editTextNotes)).setText("Fatiguée");
        shadowOf(be).clickMenuItem(R.id.action_ok);
        // A second dose is realised four days ago; the product page then counts two doses.
        prendPrisePrevue(dans(-4));

        // Au démarrage suivant, écran d'un seul produit (« non » au choix d'affichage), bouton statistiques
        nouveauProcessus();
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        m.findViewById(R.id.ButtonStats).performClick();
        ActivityStatistiques s = Robolectric.buildActivity(ActivityStatistiques.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // The three pages are read in turn below: wellbeing, notes and product.
        assertEquals(3, ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter().getCount());

        View v = page(s, 0);
        assertEquals(TMProprietes.GetDate(dans(-1)), texte(v, R.id.TextViewDateDebut));
        assertEquals(TMProprietes.GetDate(dans(0)), texte(v, R.id.TextViewDateFin));
        assertEquals("2", texte(v, R.id.TextViewJoursSuivis));
        assertEquals("2", texte(v, R.id.TextViewCriteresSuivis));
        assertEquals(4, ((LinearLayout) v.findViewById(R.id.LayoutGraphes)).getChildCount());
        v = page(s, 1);
        assertEquals("Fatiguée", texte(((LinearLayout) v.findViewById(R.id.LayoutNotes)).getChildAt(0), R.id.editTextNotes));
        v = page(s, 2);
        assertEquals("Gel", texte(v, R.id.editTextNomProduit));
        assertEquals("2", texte(v, R.id.TextViewNbPrises));
        assertEquals("50 %", texte(v, R.id.TextViewTauxOK));
        // The doses realised 10 and 4 days ago are 10 − 4 = 6 days apart.
        assertEquals("6 jours", texte(v, R.id.TextViewDatesMax));

        // Période de 7 jours : l'écran est relancé et ne compte plus la prise d'il y a 10 jours
        ((Spinner) page(s, 0).findViewById(R.id.SpinnerPeriode)).setSelection(1);
        idle();
        assertEquals(7, TMProprietes._iPeriodeNbJours);
        assertTrue(s.isFinishing());
        // The new screen is built from the intent the old one started and must not finish itself
        // again.
        s = Robolectric.buildActivity(ActivityStatistiques.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertFalse(s.isFinishing());
        assertEquals("1", texte(page(s, 2), R.id.TextViewNbPrises));
    }

    @Test
    public void joursMoyennesPeriodeEtNotes()
    {
        TGestionBDD bdd = TMProprietes._tPharmacie._tGestionBDD;
        // States go straight into the database. Criterion 0 gets values on days −20, −1 and 0,
        // criterion 2 on days −20 and 0, and there are three notes, today's being empty.
        bdd.UpdateEtat(dans(-1), 0, 75, false);
        bdd.UpdateEtat(dans(-20), 0, 25, false);
        bdd.UpdateEtat(dans(-20), 2, 100, false);
        bdd.UpdateEtat(dans(0), 0, 50, false);
        bdd.UpdateEtat(dans(0), 2, -100, false);
        bdd.UpdateNote(dans(-20), "ancienne", false);
        bdd.UpdateNote(dans(-1), "récente", false);
        bdd.UpdateNote(dans(0), "", false);

        // The instance is created with null before Calcule is called.
        new TStatistiques(null);
        TStatistiques.Calcule();
        // Each day that has a state appears once on the X axis, oldest first.
        assertEquals(Arrays.asList(TMProprietes.GetDate(dans(-20)), TMProprietes.GetDate(dans(-1)), TMProprietes.GetDate(dans(0))),
                TStatistiques._tDonneesBienEtreX);
        assertEquals(3f, TStatistiques.GetMoyenneCritere(0), 1e-4f);
        assertEquals(5f, TStatistiques.GetMoyenneCritere(2), 1e-4f);
        // Today's empty note is not kept, and the most recent note comes first.
        assertEquals(2, TStatistiques._tJournalNotes.size());
        assertEquals("récente", TStatistiques._tJournalNotes.get(0)._sNote);

        TMProprietes._iPeriodeNbJours = 7;
        TStatistiques.Calcule();
        // With a seven-day period, day −20 drops out, leaving two days, one criterion series and
        // one note.
        assertEquals(2, TStatistiques._tDonneesBienEtreX.size());
        assertEquals(3.5f, TStatistiques.GetMoyenneCritere(0), 1e-4f);
        assertEquals(1, TStatistiques._tDonneesBienEtreCriteres.size());
        assertEquals(1, TStatistiques._tJournalNotes.size());
    }

    @Test
    public void ecartsIntervallesEtBoites()
    {
        // Doses are fed one at a time. The one whose second argument is 6 instead of 5 and the one
        // with no realised date are left out, so the three counted are realised on days −20, −11
        // and −6.
        TStatsUnite st = new TStatsUnite();
        st.IntegrePrise(new TPrise(1, 5, dans(-20), 0, 1f, dans(-20), 1f, 0, 0));
        st.IntegrePrise(new TPrise(2, 5, dans(-13), 0, 1f, dans(-11), 1.5f, 0, 0));
        st.IntegrePrise(new TPrise(3, 5, dans(-4), 0, 1f, dans(-6), 1f, 0, 0));
        st.IntegrePrise(new TPrise(4, 6, dans(-1), 0, 1f, dans(-1), 1f, 0, 0));
        st.IntegrePrise(new TPrise(5, 5, dans(0), 0, 1f, null, 0f, 0, 0));
        assertEquals(3, st._iNbPrises);
        // Only the first dose matches both its planned date and its dose of 1; the second differs
        // in both and the third in date.
        assertEquals(1, st._iNbDateDoseOK);
        assertEquals(4, st._iEcartDate);
        // Planned minus realised: −20 vs −20 gives 0, −13 vs −11 gives 2, −4 vs −6 gives −2.
        assertEquals(Arrays.asList(0, 2, -2), st._tListEcartDate);
        assertEquals(14, st._iEcartDernierePrise);
        // Realised days −20, −11 and −6 give gaps of 9 and 5, so the largest is 9.
        assertEquals(9, st._iPlusGrandIntervalle);
        // Only the second dose deviates, 1.5 against 1, giving 0.5.
        assertEquals(0.5f, st._fEcartDose, 1e-4f);
        assertEquals(dans(-20), st._tDatePremierePrise);
        // The last realised date is −6 even though the third dose was planned for −4.
        assertEquals(dans(-6), st._tDateDernierePrise);

        st.IntegreContenant(new TContenant(1, 5, dans(-20), null, 2f, 2f, TContenant.ETAT_TERMINEE, 0));
        st.IntegreContenant(new TContenant(2, 5, dans(-10), null, -1f, 5f, TContenant.ETAT_TERMINEE, 0));
        st.IntegreContenant(new TContenant(3, 5, dans(-5), null, 3f, 1f, TContenant.ETAT_OUVERTE, 0));
        assertEquals(2, st._iNbBoites);
        assertEquals(2f, st._fCapaciteRestante, 1e-4f);
        assertEquals(1f, st._fCapaciteEnPlus, 1e-4f);
    }
}
