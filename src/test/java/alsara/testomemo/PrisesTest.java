/*
 * Tests of the dose editor ActivityEditPrise and of the dose rules in TPrise and TPharmacie.
 * Helpers create products, plan and take doses relative to today, and then read the stored doses
 * and boxes back. Some tests call TMProprietes.Initialise to reload from storage and check what
 * was persisted. Others follow the box dialogs the editor opens when the current box cannot cover
 * a dose or has expired. enAttente, boite and titreDialogue look up the pending dose, a dose's box
 * and the latest dialog title for these checks.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PrisesTest extends BaseRobolectric
{
    @Test
    public void job9_planifiePuisRealiseUnePrise()
    {
        // Patch is only a second product planned in two days. Gel, created with the extra true
        // argument, is the one edited.
        planifie("Patch", 3, "1", "10", false, 0, dans(2));
        ActivityEditProduit ep = ajouteProduit("Gel", 7, "1", "4", true, 0);
        ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
        // The id of the dose just opened is kept to reopen and reload it later.
        int id = TMProprietes._iIDPriseCourant;
        // A dose that has never been taken opens with the taken section hidden.
        assertEquals(View.GONE, p.findViewById(R.id.LayoutRealise).getVisibility());
        choisitDate(p.findViewById(R.id.editTextDatePrevue), dans(-1));
        ((TextView) p.findViewById(R.id.editTextDosePrevue)).setText("1.5");
        p.findViewById(R.id.RadioLeftPrevu).performClick();
        shadowOf(p).clickMenuItem(R.id.action_ok);

        // Once stored, the planned date is locked. Clicking the planned section asks a question,
        // and Yes unlocks it; the taken dose is prefilled with the planned 1.5.
        p = ouvrePrise(id);
        View date = p.findViewById(R.id.editTextDatePrevue);
        assertFalse(date.isEnabled());
        p.findViewById(R.id.LayoutPrevu).performClick();
        repond(DialogInterface.BUTTON_POSITIVE);
        assertTrue(date.isEnabled());
        assertEquals("1.5", texte(p.findViewById(R.id.lay_main), R.id.editTextDoseRealisee));
        // Notifications are cleared and the save file is deleted first, so that the checks after
        // prend can only pass if taking the dose posts notifications and writes the file again.
        NotificationManager nm = p.getSystemService(NotificationManager.class);
        nm.cancelAll();
        File sauvegarde = new File(TMProprietes._tSettings._sPath, "TransMemo.db");
        sauvegarde.delete();
        prend(p, dans(0), "1.5", R.id.RadioRightReel);
        assertTrue(shadowOf(nm).size() > 0);
        // The taken-date picker cannot go past now, so a dose cannot be recorded as taken in the
        // future.
        assertTrue(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate() <= System.currentTimeMillis());
        assertEquals(p.getString(R.string.str_prise_faite), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityBienEtre.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sauvegarde.exists());

        // Reloading from storage checks what was saved. Planned yesterday with the hour stripped,
        // taken today, planned side 1 from the left radio, taken side 2 from the right, real dose
        // 1.5.
        TMProprietes.Initialise(RuntimeEnvironment.getApplication());
        TPrise t = TPharmacie.GetPrise(id);
        assertEquals(dans(-1), TMProprietes.EnleveHeure(t._tDatePrevue));
        assertEquals(dans(0), t._tDateEffectuee);
        assertEquals(1, t._iCotePrevu);
        assertEquals(2, t._iCoteEffectue);
        assertEquals(1.5f, t._fDoseReelle, 0.001f);
        TPrise suivante = TPharmacie.GetPrise(TPharmacie.GetPriseIDActiveFromIDProduit(t._iIDproduit));
        // The next dose is 7 days after the day taken (0 + 7). It is planned on side 1, the
        // opposite of the side 2 just taken.
        assertEquals(dans(7), suivante._tDatePrevue);
        assertEquals(1, suivante._iCotePrevu);
        // The box held 4 and the real dose was 1.5, so 4 - 1.5 = 2.5 remains.
        assertEquals(2.5f, TPharmacie.GetContenantFromProduit(t._iIDproduit)._fCapaciteRestante, 0.001f);
    }

    @Test
    public void job8_listeLesPrisesColoreesParEtat()
    {
        // This gives four doses: Patch late by two days, Gel taken yesterday, Gel's next one, and
        // Spray's unplanned dose.
        planifie("Patch", 3, "1", "10", false, 0, dans(-2));
        int idGel = planifie("Gel", 4, "2", "4", true, 0, dans(-3));
        prend(ouvrePrise(idGel), dans(-1), "2", R.id.RadioLeftReel);
        ajouteProduit("Spray", 1, "1", "30");

        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prises, 0);
        ActivityPrises l = Robolectric.buildActivity(ActivityPrises.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ViewGroup liste = l.findViewById(R.id.LayoutMain);
        // Rows follow GetPriseFromOrdre. Taken doses show their taken date and the passe
        // background; only Gel shows a planned side.
        assertEquals(4, liste.getChildCount());
        for (int i = 0; i < 4; i++)
        {
            View r = liste.getChildAt(i);
            TPrise t = TPharmacie.GetPriseFromOrdre(i);
            String sNom = texte(r, R.id.editTextNomProduit);
            assertEquals(TPharmacie.GetProduit(t._iIDproduit)._sNomProduit, sNom);
            assertEquals(TMProprietes.GetDate(t._tDatePrevue), texte(r, R.id.editTextDatePrevue));
            assertEquals(t.EstRealisee() ? View.VISIBLE : View.GONE, r.findViewById(R.id.layoutdaterealisee).getVisibility());
            assertEquals(sNom.equals("Gel") ? View.VISIBLE : View.GONE, r.findViewById(R.id.LayoutCotePrevu).getVisibility());
            // Background rule used here: taken gives passe, otherwise Gel gets warning and every
            // other dose alert.
            int iFond = t.EstRealisee() ? R.drawable.ombre_arrondi_passe : sNom.equals("Gel") ? R.drawable.ombre_arrondi_warning : R.drawable.ombre_arrondi_alert;
            assertEquals(iFond, shadowOf(r.findViewById(R.id.linearLayoutFond).getBackground()).getCreatedFromResId());
            if (t.EstRealisee()) assertEquals("2", texte(r, R.id.editTextDoseRealisee));
        }
        // Clicking row 3 opens the editor and sets the current dose id to the id of the dose at
        // order 3.
        liste.getChildAt(3).performClick();
        assertEquals(ActivityEditPrise.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TPharmacie.PriseGetOrdre2ID(3), TMProprietes._iIDPriseCourant);
    }

    /**
     * Id of the product's pending dose; -1 when it has none, as uniteSeuleEtDesactivation shows.
     */
    private static int enAttente(int iIDProduit) { return TPharmacie.GetPriseIDActiveFromIDProduit(iIDProduit); }
    private static TContenant boite(int iIDPrise) { return TPharmacie.GetContenantFromProduit(TPharmacie.GetPrise(iIDPrise)._iIDproduit); }
    /**
     * Reads the title of the latest dialog through the appcompat alertTitle view id.
     */
    private static String titreDialogue() { return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString(); }

    @Test
    public void boiteCourteDemandeUneNouvelleBoiteEtTransmetLaReponse()
    {
        // Both products have a box of 4 and a dose of 3; once each is taken, 1 is left, which is
        // short for the next dose.
        int idGel = planifie("Gel", 7, "3", "4", false, 0, dans(0));
        int idPatch = planifie("Patch", 7, "3", "4", false, 0, dans(0));
        prend(ouvrePrise(idGel), dans(0), "3", 0);
        prend(ouvrePrise(idPatch), dans(0), "3", 0);
        idGel = enAttente(TPharmacie.GetPrise(idGel)._iIDproduit);
        idPatch = enAttente(TPharmacie.GetPrise(idPatch)._iIDproduit);
        int iAncienne = boite(idGel)._iIDcontenant;

        // Opening Gel's next dose asks for a new box. On Yes the old box is deleted, and the new
        // one ends at 2, which is the remaining 1 plus a fresh 4, less 3.
        ActivityEditPrise p = ouvrePrise(idGel);
        assertEquals(p.getString(R.string.str_alerte_contenant_new_titre), titreDialogue());
        repond(DialogInterface.BUTTON_POSITIVE);
        prend(p, dans(0), "3", 0);
        assertNull(TPharmacie.GetContenant(iAncienne));
        assertEquals(2f, boite(idGel)._fCapaciteRestante, 0.001f);

        p = ouvrePrise(idPatch);
        // For Patch the new box is refused. Clearing the dose field or typing "." asks nothing,
        // while a real value such as 2 asks again.
        repond(DialogInterface.BUTTON_NEGATIVE);
        int n = ShadowDialog.getShownDialogs().size();
        TextView dose = p.findViewById(R.id.editTextDoseRealisee);
        dose.setText("");
        dose.setText(".");
        assertEquals(n, ShadowDialog.getShownDialogs().size());
        dose.setText("2");
        assertEquals(n + 1, ShadowDialog.getShownDialogs().size());
        repond(DialogInterface.BUTTON_NEGATIVE);
        prend(p, dans(0), "3", 0);
        // Taking 3 from a box that holds 1 is allowed, and the box goes negative: 1 - 3 = -2.
        assertEquals(-2f, boite(idPatch)._fCapaciteRestante, 0.001f);
    }

    @Test
    public void usageUniqueSansQuestionBoitePerimeeDemandeeEtPriseModifiee()
    {
        // Seringue has a box of 1 and a dose of 1, so each box lasts one use. Gel is built with 2
        // as the sixth argument and takes 2 from 10.
        int idSer = planifie("Seringue", 14, "1", "1", false, 0, dans(0));
        int idGel = planifie("Gel", 7, "2", "10", false, 2, dans(-5));
        prend(ouvrePrise(idSer), dans(0), "1", 0);
        prend(ouvrePrise(idGel), dans(-5), "2", 0);
        int iSer = boite(idSer)._iIDcontenant, iGel = boite(idGel)._iIDcontenant;

        int n = ShadowDialog.getShownDialogs().size();
        // The second Seringue dose swaps in a new box without asking: only the date dialog
        // appears, and 1 - 1 = 0 remains.
        prend(ouvrePrise(enAttente(TPharmacie.GetPrise(idSer)._iIDproduit)), dans(0), "1", 0);
        assertEquals(n + 1, ShadowDialog.getShownDialogs().size()); // the date dialog only
        assertNotEquals(iSer, boite(idSer)._iIDcontenant);
        assertEquals(0f, boite(idSer)._fCapaciteRestante, 0.001f);

        // Gel's next dose asks for a new box with the expiry title. On Yes a new box is opened,
        // and 10 - 2 = 8 remains.
        ActivityEditPrise p = ouvrePrise(enAttente(TPharmacie.GetPrise(idGel)._iIDproduit));
        assertEquals(p.getString(R.string.str_alerte_contenant_newdlc_titre), titreDialogue());
        repond(DialogInterface.BUTTON_POSITIVE);
        prend(p, dans(0), "2", 0);
        assertNotEquals(iGel, boite(idGel)._iIDcontenant);
        assertEquals(8f, boite(idGel)._fCapaciteRestante, 0.001f);

        int nPrises = TPharmacie.GetNbPrises();
        // This reopens Gel's first dose, already taken, and changes its real dose from 2 to 5.
        p = ouvrePrise(idGel);
        ((TextView) p.findViewById(R.id.editTextDoseRealisee)).setText("5");
        while (shadowOf(p).getNextStartedActivity() != null);
        shadowOf(p).clickMenuItem(R.id.action_ok);
        // Only the difference is taken from the current box: 8 - (5 - 2) = 5. No dose is added and
        // no screen is started.
        assertEquals(5f, boite(idGel)._fCapaciteRestante, 0.001f);
        assertEquals(nPrises, TPharmacie.GetNbPrises());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void prochainePriseIntervallePlusTardAutreCote()
    {
        int idGel = planifie("Gel", 7, "1", "10", true, 0, dans(-2));
        int idPatch = planifie("Patch", 3, "1", "10", false, 0, dans(-2));
        // Gel, taken yesterday on the left, gives a next dose at -1 + 7 = 6 on the right. Patch
        // has no side handling and, taken at -2 with an interval of 3, gives a dose at -2 + 3 = 1
        // with no side.
        prend(ouvrePrise(idGel), dans(-1), "1", R.id.RadioLeftReel);
        prend(ouvrePrise(idPatch), dans(-2), "1", 0);
        TPrise g = TPharmacie.GetPrise(enAttente(TPharmacie.GetPrise(idGel)._iIDproduit));
        TPrise pa = TPharmacie.GetPrise(enAttente(TPharmacie.GetPrise(idPatch)._iIDproduit));
        assertEquals(dans(6), g._tDatePrevue);
        assertEquals(TPrise.COTE_DROIT, g._iCotePrevu);
        assertEquals(dans(1), pa._tDatePrevue);
        assertEquals(TPrise.COTE_UNDEFINIED, pa._iCotePrevu);
        // Taking Gel without choosing a side (0) leaves its next dose with no side.
        prend(ouvrePrise(g._iIDprise), dans(0), "1", 0);
        assertEquals(TPrise.COTE_UNDEFINIED, TPharmacie.GetPrise(enAttente(g._iIDproduit))._iCotePrevu);
    }

    @Test
    public void retardEtBientot()
    {
        // A dose is late only when planned before today. Today is not late, and a null date is
        // never late.
        assertTrue(new TPrise(1, 0, dans(-1), 0, 1f).EstRetard());
        assertFalse(new TPrise(1, 0, new java.util.Date(), 0, 1f).EstRetard());
        assertFalse(new TPrise(1, 0, null, 0, 1f).EstRetard());
        // EstBientot(3) holds up to three days ahead and for past dates, but not four days ahead
        // or for a null date.
        assertTrue(new TPrise(1, 0, dans(3), 0, 1f).EstBientot(3));
        assertFalse(new TPrise(1, 0, dans(4), 0, 1f).EstBientot(3));
        assertTrue(new TPrise(1, 0, dans(-2), 0, 1f).EstBientot(3));
        assertFalse(new TPrise(1, 0, null, 0, 1f).EstBientot(3));
    }

    @Test
    public void chargePrisesGardeLaPriseEnAttenteEtLesTroisDernieres()
    {
        int idGel = planifie("Gel", 7, "1", "10", false, 0, dans(5));
        int idPatch = planifie("Patch", 7, "1", "10", false, 0, dans(5));
        int iGel = TPharmacie.GetPrise(idGel)._iIDproduit;
        for (int i = 1; i <= 5; i++)
            TMProprietes._tPharmacie.AjoutePriseRAMBDD(new TPrise(-1, iGel, dans(-7 * i), 0, 1f, dans(-7 * i), 1f, 0, 0));

        // After the reload, 5 doses remain: the two pending ones plus the three most recent taken
        // ones (-7, -14, -21). This is why every date is on or after dans(-21).
        TMProprietes.Initialise(RuntimeEnvironment.getApplication());
        assertEquals(5, TPharmacie.GetNbPrises());
        assertEquals(idGel, enAttente(iGel));
        assertNotNull(TPharmacie.GetPrise(idPatch));
        for (int i = 0; i < 5; i++)
            assertTrue(TPharmacie.GetPriseFromOrdre(i)._tDatePrevue.compareTo(dans(-21)) >= 0);
    }
}
