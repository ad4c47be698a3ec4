/*
 * Tests of the product list ActivityProduits and the product form ActivityEditProduit. They cover
 * listing, adding, editing, deleting and how each change affects the product's pending dose and
 * box. The list is a ViewPager with one page per product, and moving to a page sets
 * TMProprietes._iIDProduitCourant. Its toolbar menu opens the form through an Intent that
 * formulaire turns into a built activity. Results are checked in TPharmacie, often after
 * nouveauProcessus, to prove they were stored and not only held in memory.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProduitsTest extends BaseRobolectric
{
    @Test
    public void listeDesProduitsDepuisLeTiroir()
    {
        // With no product, the list shows the "Aucun produit" title, and its menu offers add but
        // not delete.
        ActivityProduits vide = ouvreDepuisLeTiroir();
        assertEquals("Aucun produit", texte(vide.getWindow().getDecorView(), R.id.editTextPasDeProduitTitre));
        Menu menu = ((Toolbar) vide.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_add));
        assertNull(menu.findItem(R.id.action_delete));

        ajouteProduit("Gel", 7, "1", "4");
        ajouteProduit("Patch", 3, "", "2");     // dose oubliée : lue 0
        ActivityProduits a = ouvreDepuisLeTiroir();
        ViewPager vp = a.findViewById(R.id.activity_main_viewpager);
        assertEquals(2, vp.getAdapter().getCount());
        // Page 1 is the second product added. An alert delay that was never typed shows as 3, and
        // the expiry section is hidden.
        View page = page(a, 1);
        assertEquals("Patch", texte(page, R.id.editTextNomProduit));
        assertEquals("0", texte(page, R.id.editTextDose));
        assertEquals("mg", texte(page, R.id.textViewUnite));
        assertEquals("2", texte(page, R.id.editTextCapacite));
        assertEquals("3", texte(page, R.id.EditIntervalle));
        assertEquals("3", texte(page, R.id.EditAlertDelay));
        assertEquals(View.GONE, page.findViewById(R.id.LayoutPeremption).getVisibility());
        assertTrue(((CheckBox) page.findViewById(R.id.checkBoxProduitActif)).isChecked());

        // Moving the pager to page 0 makes Gel the current product.
        vp.setCurrentItem(0);
        assertEquals("Gel", TPharmacie.GetProduit(TMProprietes._iIDProduitCourant)._sNomProduit);
    }

    @Test
    public void ajoutDepuisLeMenu()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ActivityProduits a = Robolectric.buildActivity(ActivityProduits.class).setup().get();
        ActivityEditProduit e = formulaire(a, R.id.action_add);
        assertEquals("", texte(e.getWindow().getDecorView(), R.id.editTextNomProduit));
        // The capacity field is hidden until advanced mode is checked. That mode is kept, as the
        // restart shows through TSettings._estModeAvance.
        assertEquals(View.GONE, e.findViewById(R.id.LayoutCapacite).getVisibility());
        e.findViewById(R.id.checkBoxModeAvance).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.LayoutCapacite).getVisibility());
        remplit(e, "Nebido", "14", "4", "2");
        ((Spinner) e.findViewById(R.id.SpinnerMolecule)).setSelection(8);   // Testostérone énanthate, id 9
        ((Spinner) e.findViewById(R.id.SpinnerUnite)).setSelection(2);      // comprimé, id 4
        ((TextView) e.findViewById(R.id.EditAlertDelay)).setText("20");
        ((Switch) e.findViewById(R.id.checkBoxNotifBoiteVide)).setChecked(false);
        shadowOf(e).clickMenuItem(R.id.action_ok);

        // Saving a new product opens the dose editor for its first dose. The list is restarted on
        // page 1, where the new product, added last, appears.
        assertEquals(ActivityEditPrise.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        int id = TMProprietes._iIDProduitCourant;
        ActivityProduits apres = Robolectric.buildActivity(ActivityProduits.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) apres.findViewById(R.id.activity_main_viewpager)).getCurrentItem());

        nouveauProcessus();
        assertTrue(TSettings._estModeAvance);
        TProduit p = TPharmacie.GetProduit(id);
        assertEquals("Nebido", p._sNomProduit);
        assertEquals(9, p._iIDMolecule);
        assertEquals(4, p._iUnite);
        assertEquals(14, p._iAlerteDelai);
        assertFalse(p._estNotificationsBoiteVide);
        // The new box starts full, at the capacity of 4 typed in the form.
        assertEquals(4f, TPharmacie.GetContenantFromProduit(id)._fCapaciteRestante, 0.001f);
        assertNotNull(TPharmacie.GetPrise(TPharmacie.GetPriseIDActiveFromIDProduit(id)));
    }

    @Test
    public void modificationDepuisLeMenu()
    {
        // Gel's pending dose is planned five days ahead before the edit.
        planifie(ajouteProduit("Gel", 7, "1", "4"), dans(5));
        ajouteProduit("Patch", 3, "1", "2");
        ActivityProduits a = Robolectric.buildActivity(ActivityProduits.class).setup().get();
        ((ViewPager) a.findViewById(R.id.activity_main_viewpager)).setCurrentItem(0);
        int id = TMProprietes._iIDProduitCourant;
        int iAncienneBoite = TPharmacie.GetContenantFromProduit(id)._iIDcontenant;
        ActivityEditProduit e = formulaire(a, R.id.action_edit);
        assertEquals("Gel", texte(e.getWindow().getDecorView(), R.id.editTextNomProduit));
        remplit(e, "Gel", "10", "5", "2");
        ((Spinner) e.findViewById(R.id.SpinnerUnite)).setSelection(1);      // ml
        shadowOf(e).clickMenuItem(R.id.action_ok);

        // The new interval moves the pending dose by the change in interval: 5 + (10 - 7) = 8
        // days. It also takes the new dose 2 and unit 1.
        TPrise prise = TPharmacie.GetPrise(TPharmacie.GetPriseIDActiveFromIDProduit(id));
        assertEquals(dans(8), prise._tDatePrevue);
        assertEquals(2f, prise._fDosePrevue, 0.001f);
        assertEquals(1, prise._iUnite);
        TContenant boite = TPharmacie.GetContenantFromProduit(id);
        // A changed capacity (4 to 5) replaces the box with a new full one.
        assertNotEquals(iAncienneBoite, boite._iIDcontenant);
        assertEquals(5f, boite._fCapaciteRestante, 0.001f);

        nouveauProcessus();
        assertEquals(10, TPharmacie.GetProduit(id)._iIntervallePrises);
        assertEquals(dans(8), TPharmacie.GetPrise(TPharmacie.GetPriseIDActiveFromIDProduit(id))._tDatePrevue);
    }

    @Test
    public void suppressionDepuisLeMenu()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ajouteProduit("Patch", 3, "1", "2");
        ActivityProduits a = Robolectric.buildActivity(ActivityProduits.class).setup().get();
        // Answering No keeps both products and shows "Annulé".
        supprime(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Annulé", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TPharmacie.GetNbProduits());

        supprime(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Supprimé", ShadowToast.getTextOfLatestToast());
        // After Yes the list is restarted on page 0 with Gel as the current product.
        ActivityProduits apres = Robolectric.buildActivity(ActivityProduits.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ViewPager) apres.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
        assertEquals("Gel", TPharmacie.GetProduit(TMProprietes._iIDProduitCourant)._sNomProduit);

        nouveauProcessus();
        // After the restart, one product, one box and one dose remain.
        assertEquals(1, TPharmacie.GetNbProduits());
        assertEquals(1, TPharmacie.GetNbContenants());
        assertEquals(1, TPharmacie.GetNbPrises());
    }

    /** A used product (thrown box, taken dose) is kept; a product added switched off, with no box, goes. */
    @Test
    public void suppressionRefuseeSiProduitUtilise()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ActivityEditProduit e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_edit);
        // Changing the capacity discards the box, and from then on deleting Gel is refused.
        remplit(e, "Gel", "7", "5", "1");       // capacité changée : boîte jetée
        shadowOf(e).clickMenuItem(R.id.action_ok);
        supprime(Robolectric.buildActivity(ActivityProduits.class).setup().get(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Suppression impossible", ShadowToast.getTextOfLatestToast());

        // A product whose dose has been taken cannot be deleted either.
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, planifie(ajouteProduit("Patch", 3, "1", "2"), dans(0))).setup().get();
        choisitDate(prise.findViewById(R.id.editTextDateRealisee), dans(0));
        shadowOf(prise).clickMenuItem(R.id.action_ok);
        supprime(Robolectric.buildActivity(ActivityProduits.class).setup().get(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Suppression impossible", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TPharmacie.GetNbProduits());

        e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_add);
        // A product added switched off has no box, so deleting it is accepted and the count goes
        // back to 2.
        remplit(e, "Arrêté", "7", "1", "1");
        ((Switch) e.findViewById(R.id.checkBoxProduitActif)).setChecked(false);
        shadowOf(e).clickMenuItem(R.id.action_ok);
        supprime(Robolectric.buildActivity(ActivityProduits.class).setup().get(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Supprimé", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TPharmacie.GetNbProduits());
    }

    @Test
    public void nouvelIdEstLePlusGrandPlusUn()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ajouteProduit("Patch", 3, "1", "2");
        ActivityProduits a = Robolectric.buildActivity(ActivityProduits.class).setup().get();
        ((ViewPager) a.findViewById(R.id.activity_main_viewpager)).setCurrentItem(0);
        // Page 0 is deleted. Spray then gets id 2, one past the highest id left (Patch, 1), not
        // the freed one.
        supprime(a, DialogInterface.BUTTON_POSITIVE);
        ajouteProduit("Spray", 1, "1", "10");
        assertEquals(2, TMProprietes._iIDProduitCourant);
        assertEquals("Patch", TPharmacie.GetProduit(1)._sNomProduit);
    }

    /** GESTION_COTE and NOTIFICATIONS: each switch comes back from the database as it was set. */
    @Test
    public void coteEtNotificationsRelusDeLaBase()
    {
        int[] tSwitches = { R.id.checkBoxGestionCote, R.id.checkBoxNotifAll, R.id.checkBoxNotifPriseBientot,
                R.id.checkBoxNotifPrisePassee, R.id.checkBoxNotifBoiteVide, R.id.checkBoxNotifBoitePerimee };
        // The two patterns are opposite, so each switch is checked both ways. Products are read
        // back in creation order after the restart.
        boolean[][] tEtats = { { true, true, false, true, false, true }, { false, false, true, false, true, false } };
        for (boolean[] tEtat : tEtats)
        {
            ActivityEditProduit e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_add);
            remplit(e, "P", "7", "1", "1");
            for (int i = 0; i < tSwitches.length; i++)
                ((Switch) e.findViewById(tSwitches[i])).setChecked(tEtat[i]);
            shadowOf(e).clickMenuItem(R.id.action_ok);
        }
        nouveauProcessus();
        for (int i = 0; i < tEtats.length; i++)
        {
            TProduit p = TPharmacie.GetProduitFromOrdre(i);
            assertArrayEquals(tEtats[i], new boolean[] { p._estGestionCote, p._estNotificationsActives, p._estNotificationsPriseBientot,
                    p._estNotificationsPrisePassee, p._estNotificationsBoiteVide, p._estNotificationsBoitePerimee });
        }
    }

    /** Unit alone: the dose keeps its date and takes the unit, the box is replaced; switched off: dose and new box go. */
    @Test
    public void uniteSeuleEtDesactivation()
    {
        planifie(ajouteProduit("Gel", 7, "1", "4"), dans(5));
        int id = TMProprietes._iIDProduitCourant;
        ActivityEditProduit e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_edit);
        ((Spinner) e.findViewById(R.id.SpinnerUnite)).setSelection(3);      // pression, id 2
        shadowOf(e).clickMenuItem(R.id.action_ok);
        // Changing only the unit keeps the planned date and puts unit 2 on both the pending dose
        // and the box.
        TPrise prise = TPharmacie.GetPrise(TPharmacie.GetPriseIDActiveFromIDProduit(id));
        assertEquals(dans(5), prise._tDatePrevue);
        assertEquals(2, prise._iUnite);
        assertEquals(2, TPharmacie.GetContenantFromProduit(id)._iUnite);

        e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_edit);
        ((Switch) e.findViewById(R.id.checkBoxProduitActif)).setChecked(false);
        shadowOf(e).clickMenuItem(R.id.action_ok);
        nouveauProcessus();
        // Switched off, the product takes state 1 and loses its pending dose and its box.
        assertEquals(1, TPharmacie.GetProduit(id)._iEtat);
        assertEquals(-1, TPharmacie.GetPriseIDActiveFromIDProduit(id));
        assertNull(TPharmacie.GetContenantFromProduit(id));
    }

    /** A box thrown when the capacity changed keeps its id: the box opened on switching back on gets a new one. */
    @Test
    public void boiteJeteeNeRendPasSonId()
    {
        ajouteProduit("Gel", 7, "1", "30");
        int id = TMProprietes._iIDProduitCourant;
        ActivityEditProduit e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_edit);
        remplit(e, "Gel", "7", "50", "1");
        shadowOf(e).clickMenuItem(R.id.action_ok);
        for (boolean estActif : new boolean[] { false, true })
        {
            e = formulaire(Robolectric.buildActivity(ActivityProduits.class).setup().get(), R.id.action_edit);
            ((Switch) e.findViewById(R.id.checkBoxProduitActif)).setChecked(estActif);
            shadowOf(e).clickMenuItem(R.id.action_ok);
        }
        nouveauProcessus();
        // After the capacity change to 50, switching off and on opens a fresh box that is full at
        // 50.
        assertEquals(50f, TPharmacie.GetContenantFromProduit(id)._fCapaciteRestante, 0.001f);
    }

    private ActivityProduits ouvreDepuisLeTiroir()
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_produits));
        // Reaches the list the way a user does, through the drawer item of MainActivity2.
        return Robolectric.buildActivity(ActivityProduits.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /** Clicks "add" or "edit" in the products menu and opens the form the app started. */
    private static ActivityEditProduit formulaire(ActivityProduits a, int iAction)
    {
        shadowOf(a).clickMenuItem(iAction);
        // The menu click only queues an Intent; building the activity from it opens the form as
        // the app asked.
        return Robolectric.buildActivity(ActivityEditProduit.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills only the text fields; spinners and switches keep their defaults unless a caller sets
     * them.
     */
    private static void remplit(ActivityEditProduit e, String sNom, String sIntervalle, String sCapacite, String sDose)
    {
        ((TextView) e.findViewById(R.id.editTextNomProduit)).setText(sNom);
        ((TextView) e.findViewById(R.id.EditIntervalle)).setText(sIntervalle);
        ((TextView) e.findViewById(R.id.editTextCapacite)).setText(sCapacite);
        ((TextView) e.findViewById(R.id.editTextDose)).setText(sDose);
    }

    /** Plans the pending dose the product form opened; returns the editor's Intent to reopen it. */
    private static Intent planifie(ActivityEditProduit e, java.util.Date tDate)
    {
        // Taking this Intent removes it from the queue; it is returned so that the same dose can
        // be opened again.
        Intent i = shadowOf(e).getNextStartedActivity();
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, i).setup().get();
        choisitDate(prise.findViewById(R.id.editTextDatePrevue), tDate);
        shadowOf(prise).clickMenuItem(R.id.action_ok);
        return i;
    }

    private static void supprime(ActivityProduits a, int iBouton)
    {
        // Delete asks for confirmation first, and iBouton is the button that answers it.
        shadowOf(a).clickMenuItem(R.id.action_delete);
        repond(iBouton);
    }

    private static View page(ActivityProduits a, int iPosition)
    {
        // Finds a page's fragment by the tag FragmentPagerAdapter gives, the pager's view id and
        // the position. If the adapter names its fragments differently, the lookup returns null.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_viewpager + ":" + iPosition).getView();
    }
}
