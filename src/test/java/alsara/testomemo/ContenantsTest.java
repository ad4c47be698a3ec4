/*
 * Tests boxes: their pages in the boxes screen, discarding and editing a box, reading a legacy
 * settings file, and how consumption, opening and keeping days change a box's remaining amount,
 * state and expiry. Products are added through the BaseRobolectric form helpers. etatEnBase reads
 * the stored state directly, so it can be compared with what the in-memory pharmacy holds.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;

public class ContenantsTest extends BaseRobolectric
{
    /**
     * Reads a box's ETAT column straight from the database, opening and closing the connection
     * around the query; returns -1 when no row matches.
     */
    private static int etatEnBase(int iIDContenant)
    {
        TGestionBDD b = TMProprietes._tPharmacie._tGestionBDD;
        b.Open();
        Cursor c = b.GetBDD().rawQuery("SELECT ETAT FROM CONTENANTS WHERE ID_CONTENANT = ?", new String[] { "" + iIDContenant });
        int iEtat = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        b.Close();
        return iEtat;
    }


    @Test
    public void job7_pagesParBoiteJeterEtModifier()
    {
        // Gel: capacity 1.5, kept 30 days once opened; taking 1.5 today opens it and uses it all.
        int idGel = planifie("Gel", 7, "1", "1.5", false, 30, dans(0));
        prend(ouvrePrise(idGel), dans(0), "1.5", 0);
        // Patch is never taken, and its page must hide the opening and expiry blocks.
        ajouteProduit("Patch", 3, "1", "10");
        int iGel = TPharmacie.GetPrise(idGel)._iIDproduit;
        int iBoiteGel = TPharmacie.GetContenantFromProduit(iGel)._iIDcontenant;

        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_boites, 0);
        ActivityContenants a = Robolectric.buildActivity(ActivityContenants.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ViewPager vp = a.findViewById(R.id.activity_main_viewpager);
        assertEquals(2, vp.getAdapter().getCount());
        for (int i = 0; i < vp.getChildCount(); i++)
        {
            View page = vp.getChildAt(i);
            boolean estGel = texte(page, R.id.editTextNomProduit).equals("Gel");
            assertEquals(estGel ? View.VISIBLE : View.GONE, page.findViewById(R.id.LayoutOuverture).getVisibility());
            assertEquals(estGel ? View.VISIBLE : View.GONE, page.findViewById(R.id.LayoutPeremption).getVisibility());
            // Gel has 0 left and 1.5 used; Patch has 10 left and none used.
            assertEquals(estGel ? "0" : "10", texte(page, R.id.editTextQuantiteRestante));
            assertEquals(estGel ? "1.5" : "0", texte(page, R.id.editTextQuantiteUtilisee));
            assertEquals("mg", texte(page, R.id.textViewUnites2));
            // The progress maximum is the capacity times 100: 1.5 gives 150 and 10 gives 1000.
            assertEquals(estGel ? 150 : 1000, ((ProgressBar) page.findViewById(R.id.progressBarProduit)).getMax());
            if (estGel)
            {
                // Expiry is the opening day plus 30 keeping days.
                assertEquals(TMProprietes.GetDate(dans(30)), texte(page, R.id.editTextDatePeremption));
                // The opened, used-up Gel box gets the warning background.
                assertEquals(R.drawable.ombre_arrondi_warning, shadowOf(page.findViewById(R.id.lay_main).getBackground()).getCreatedFromResId());
            }
        }

        assertEquals(iBoiteGel, TMProprietes._iIDContenantCourant);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        // Cancelling shows the cancel toast and leaves the box in state 2.
        repond(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.str_action_delete_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(2, TPharmacie.GetContenant(iBoiteGel)._iEtat);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        repond(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.str_action_delete), ShadowToast.getTextOfLatestToast());
        // A confirmed discard stores state 3 and removes the box from memory.
        assertEquals(3, etatEnBase(iBoiteGel));
        assertNull(TPharmacie.GetContenant(iBoiteGel));

        // The discard restarts the screen, which opens on page 1 with whichever box Gel now has as
        // the current one.
        a = Robolectric.buildActivity(ActivityContenants.class, shadowOf(a).getNextStartedActivity()).setup().get();
        vp = a.findViewById(R.id.activity_main_viewpager);
        assertEquals(1, vp.getCurrentItem());
        assertEquals(TPharmacie.GetContenantFromProduit(iGel)._iIDcontenant, TMProprietes._iIDContenantCourant);
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // Edit restarts the screen too, and the same page and box stay current.
        a = Robolectric.buildActivity(ActivityContenants.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
        assertEquals(TPharmacie.GetContenantFromProduit(iGel)._iIDcontenant, TMProprietes._iIDContenantCourant);
    }

    @Test
    public void job21_ancienFichierDeParametres() throws Exception
    {
        Context c = RuntimeEnvironment.getApplication();
        Calendar d = Calendar.getInstance();
        d.setTime(dans(10));
        FileOutputStream f = c.openFileOutput("alsara_testomemo", Context.MODE_PRIVATE);
        // Legacy file content; among its bytes are the day, zero-based Calendar month and year
        // minus 2000 of the date ten days ahead.
        f.write(new byte[] { 14, 0, 0, 0, (byte) d.get(Calendar.DAY_OF_MONTH), (byte) d.get(Calendar.MONTH), (byte) (d.get(Calendar.YEAR) - 2000), 4, 0 });
        f.close();
        TMProprietes.Initialise(c);
        // Initialise runs twice, yet there is one product, one box and one dose, so the file is
        // read in only once.
        TMProprietes.Initialise(c);

        assertEquals(1, TPharmacie.GetNbProduits());
        assertEquals(1, TPharmacie.GetNbContenants());
        assertEquals(1, TPharmacie.GetNbPrises());
        TProduit p = TPharmacie.GetProduitFromOrdre(0);
        assertEquals(14, p._iIntervallePrises);
        assertEquals(4, p._iAlerteDelai);
        assertTrue(p._estGestionCote);
        TPrise t = TPharmacie.GetPriseFromOrdre(0);
        assertEquals(dans(10), TMProprietes.EnleveHeure(t._tDatePrevue));
        // The legacy data gives a product with sides, whose first dose is planned on the right
        // side.
        assertEquals(TPrise.COTE_DROIT, t._iCotePrevu);
    }

    @Test
    public void consommeSelonLaBoite()
    {
        // Both products have capacity 4; Gel keeps 10 days once opened, Patch 2.
        ajouteProduit("Gel", 7, "1", "4", false, 10);
        int iGel = TMProprietes._iIDProduitCourant;
        ajouteProduit("Patch", 7, "1", "4", false, 2);
        int iPatch = TMProprietes._iIDProduitCourant;
        Context ctx = RuntimeEnvironment.getApplication();
        TPharmacie ph = TMProprietes._tPharmacie;

        // 4 - 1 leaves 3, and the first use opens the box.
        ph.Consomme(ctx, dans(0), iGel, 1f, false, false);
        TContenant b = TPharmacie.GetContenantFromProduit(iGel);
        assertEquals(3f, b._fCapaciteRestante, 0.001f);
        assertEquals(TContenant.ETAT_OUVERTE, b._iEtat);
        // Using too much keeps the same box and lets the remainder go negative: 3 - 3.5 = -0.5.
        ph.Consomme(ctx, dans(0), iGel, 3.5f, false, false);
        assertSame(b, TPharmacie.GetContenantFromProduit(iGel));
        assertEquals(-0.5f, b._fCapaciteRestante, 0.001f);
        // With the first flag set, the current box is stored as state 3 and a fresh box of 4 takes
        // the dose, leaving 3.
        ph.Consomme(ctx, dans(0), iGel, 1f, true, false);
        assertEquals(3, etatEnBase(b._iIDcontenant));
        assertEquals(3f, TPharmacie.GetContenantFromProduit(iGel)._fCapaciteRestante, 0.001f);

        // Patch's box is opened five days ago with 3.5 used, leaving 0.5.
        ph.Consomme(ctx, dans(-5), iPatch, 3.5f, false, false);
        b = TPharmacie.GetContenantFromProduit(iPatch);
        // The old box keeps its 0.5 in memory while stored as state 3; the new box, opened today
        // with 2 keeping days, expires on day 2.
        ph.Consomme(ctx, dans(0), iPatch, 1f, true, true);
        assertEquals(3, etatEnBase(b._iIDcontenant));
        assertEquals(0.5f, b._fCapaciteRestante, 0.001f);
        assertEquals(3f, TPharmacie.GetContenantFromProduit(iPatch)._fCapaciteRestante, 0.001f);
        assertEquals(dans(2), TPharmacie.GetContenantFromProduit(iPatch)._tDatePeremption);
    }

    @Test
    public void contenantOuvertureVideEtPerime()
    {
        ajouteProduit("Gel", 7, "1", "4", false, 2);
        int iGel = TMProprietes._iIDProduitCourant;
        ajouteProduit("Patch", 7, "1", "4");
        // A Gel box opened five days ago: -5 plus 2 keeping days puts expiry at day -3, already
        // past.
        TContenant b = new TContenant(-1, iGel, dans(-5));
        assertEquals(dans(-3), b._tDatePeremption);
        assertTrue(b.EstPerime());
        // Reopening on day -2 moves expiry to day 0, today, which does not count as expired.
        b.OuvreContenant(dans(-2));
        assertFalse(b.EstPerime());
        // Patch has no keeping days, so its box gets no expiry date.
        assertNull(new TContenant(-1, TMProprietes._iIDProduitCourant, dans(-5))._tDatePeremption);
        assertFalse(b.EstVide());
        b.Consomme(4f);
        // Using all 4 makes the box empty; more use keeps it empty and adds to the used total, 4 +
        // 1 = 5.
        assertTrue(b.EstVide());
        b.Consomme(1f);
        assertTrue(b.EstVide());
        assertEquals(5f, b._fCapaciteUtilisee, 0.001f);
    }
}
