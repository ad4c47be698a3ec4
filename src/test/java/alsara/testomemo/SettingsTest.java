/*
 * Tests the settings screen as a user reaches it. Each test opens it from the agenda's navigation
 * drawer through ouvreReglages, then drives the switches, the export, import and delete buttons
 * and their confirmation dialogs. It then checks the static TSettings and TPharmacie state, the
 * latest toast and the intents started. Tests that check persistence call nouveauProcessus and
 * then read the static fields again, so a setting must outlast that call rather than live only in
 * the running activity. Every test first adds at least one product with ajouteProduit, so the
 * database is never empty when the screen opens.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends BaseRobolectric
{
    /** Drawer of the agenda, item "settings", then the screen started as the app starts it. */
    private ActivitySettings ouvreReglages()
    {
        // The screen is not built directly, so the drawer's menu handling and the intent it fires
        // are tested too.
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent i = shadowOf(m).getNextStartedActivity();
        // Checking the component before building from the same intent proves that the menu id maps
        // to ActivitySettings.
        assertEquals(ActivitySettings.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySettings.class, i).setup().get();
    }

    /**
     * The generic return of findViewById lets the Switch come back without a cast.
     */
    private static Switch sw(ActivitySettings a, int id) { return a.findViewById(id); }

    /**
     * The name is typed without an extension; job13 expects the name sauve to produce sauve.db in
     * TSettings._sPath.
     */
    private static void exporte(ActivitySettings a, String sNom)
    {
        ((TextView) a.findViewById(R.id.EditTextNewFileName)).setText(sNom);
        a.findViewById(R.id.ButtonExportBDD).performClick();
    }

    /**
     * A single click flips each switch. Afterwards the first six must read false and the discreet
     * and TM3 switches true, both in TSettings after a restart and on a freshly built screen.
     */
    @Test
    public void job12ChaqueInterrupteurEstSauveEtRevientApresRedemarrage()
    {
        // with one product and two doses the display switch shows
        ActivityEditProduit ep = ajouteProduit("Gel", 7, "1", "4");
        // The intent is kept so that the same dose editor can be rebuilt for a second dose.
        Intent iPrise = shadowOf(ep).getNextStartedActivity();
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, iPrise).setup().get();
        // The first dose gets only a planned date of today. The second gets a realised date of
        // today, so the count of two is reached before the screen opens.
        choisitDate(prise.findViewById(R.id.editTextDatePrevue), dans(0));
        shadowOf(prise).clickMenuItem(R.id.action_ok);
        prise = Robolectric.buildActivity(ActivityEditPrise.class, iPrise).setup().get();
        choisitDate(prise.findViewById(R.id.editTextDateRealisee), dans(0));
        shadowOf(prise).clickMenuItem(R.id.action_ok);
        assertEquals(2, TPharmacie.GetNbPrises());

        ActivitySettings a = ouvreReglages();
        assertEquals(View.VISIBLE, sw(a, R.id.checkBoxNotifDisplayTM3).getVisibility());
        int[] ids = { R.id.checkBoxNotifPriseBientot, R.id.checkBoxNotifPrisePassee, R.id.checkBoxNotifBoiteVide,
                R.id.checkBoxNotifBoitePerimee, R.id.checkBoxNotifAll, R.id.checkBoxAutosave, R.id.checkBoxNotifDiscret, R.id.checkBoxNotifDisplayTM3 };
        // Each switch is clicked once, in array order, so the all-notifications switch is turned
        // off after the individual ones.
        for (int id : ids) sw(a, id).performClick();
        // With all notifications off, the individual notification switches are disabled. This is
        // checked here and again on the rebuilt screen.
        assertFalse(sw(a, R.id.checkBoxNotifPriseBientot).isEnabled());
        TextView message = a.findViewById(R.id.editTextMessageDiscret);
        // The message is typed while the field has focus, and focus then moves to the file-name
        // field before the restart; Coucou is expected to be stored after it.
        message.requestFocus();
        message.setText("Coucou");
        a.findViewById(R.id.EditTextNewFileName).requestFocus();

        nouveauProcessus();
        assertFalse(TSettings._estNotificationsActives || TSettings._estNotificationsPriseBientot || TSettings._estNotificationsPrisePassee
                || TSettings._estNotificationsBoiteVide || TSettings._estNotificationsBoitePerimee || TSettings._estAutoSave);
        // _estDefiniTestoMemo3 is also set, so the TM3 click records that a choice was made, not
        // only its value.
        assertTrue(TSettings._estDiscret && TSettings._estAfficheTestoMemo3 && TSettings._estDefiniTestoMemo3);
        assertEquals("Coucou", TSettings._sNotificationMessageDiscret);
        // Built without an intent, the screen must read every switch back from the stored
        // settings.
        a = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        for (int id : ids) assertEquals(id == R.id.checkBoxNotifDiscret || id == R.id.checkBoxNotifDisplayTM3, sw(a, id).isChecked());
        assertFalse(sw(a, R.id.checkBoxNotifBoiteVide).isEnabled());
    }

    @Test
    public void job13ExporteAfficheLaDateListeLeFichierEtLePartage()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ActivitySettings a = ouvreReglages();
        exporte(a, "sauve");
        // The .db suffix is added to the typed name.
        assertTrue(new File(TSettings._sPath, "sauve.db").exists());
        assertEquals(a.getString(R.string.str_set_bdd_export_ok), ShadowToast.getTextOfLatestToast());
        // The label only has to differ from the never-saved text, so the exact date is not
        // checked.
        assertNotEquals(a.getString(R.string.str_set_bdd_last_savedate_never), ((TextView) a.findViewById(R.id.TextViewBDDLastSaveDate)).getText().toString());
        Spinner sp = a.findViewById(R.id.SpinnerFilename);
        boolean liste = false;
        // |= keeps liste true once any spinner entry equals the exported file name.
        for (int i = 0; i < sp.getCount(); i++) liste |= "sauve.db".equals(sp.getItemAtPosition(i));
        assertTrue(liste);

        // Sharing opens a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent checked below.
        a.findViewById(R.id.IconShareTMDBFile).performClick();
        Intent choix = shadowOf(a).getNextStartedActivity();
        Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envoi.getAction());
        Uri uri = envoi.getParcelableExtra(Intent.EXTRA_STREAM);
        // The backup is sent as a content URI under the app's package authority, not as a file
        // path. The URI string serves as the failure message.
        assertEquals("content", uri.getScheme());
        assertEquals("alsara.testomemo", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/sauve.db"));

        // autosave on: wellbeing notes saved elsewhere write the backup again
        assertTrue(new File(TSettings._sPath, "sauve.db").delete());
        ActivityBienEtre be = Robolectric.buildActivity(ActivityBienEtre.class).setup().get();
        ((TextView) be.findViewById(R.id.editTextNotes)).setText("fatigue");
        shadowOf(be).clickMenuItem(R.id.action_ok);
        assertTrue(new File(TSettings._sPath, "sauve.db").exists());

        nouveauProcessus();
        // Both the last save date and the file name must outlast the restart.
        assertNotNull(TSettings._tDateSave);
        assertEquals("sauve.db", TSettings._sFilename);
    }

    @Test
    public void job14ImporteApresConfirmation()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ActivitySettings a = ouvreReglages();
        exporte(a, "sauve");
        // The backup holds only Gel, while the live database now holds two products.
        ajouteProduit("Patch", 14, "1", "2");
        assertEquals(2, TPharmacie.GetNbProduits());

        a.findViewById(R.id.ButtonImportBDD).performClick();
        // Answering no leaves both products in place.
        repond(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, TPharmacie.GetNbProduits());

        ((TextView) a.findViewById(R.id.EditTextNewFileName)).setText("absent");
        // A name with no matching file gives the not-imported toast after yes and changes nothing.
        a.findViewById(R.id.ButtonImportBDD).performClick();
        repond(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.str_set_bdd_import_not), ShadowToast.getTextOfLatestToast());
        assertEquals(2, TPharmacie.GetNbProduits());

        ((TextView) a.findViewById(R.id.EditTextNewFileName)).setText("sauve.db");
        // The full name with .db is typed this time. After yes, the one product and its one dose
        // come back, and the settings screen finishes.
        a.findViewById(R.id.ButtonImportBDD).performClick();
        repond(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.str_set_bdd_import_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TPharmacie.GetNbProduits());
        assertEquals("Gel", TPharmacie.GetProduitFromOrdre(0)._sNomProduit);
        assertEquals(1, TPharmacie.GetNbPrises());
        assertTrue(a.isFinishing());
    }

    /** Products and boxes remember their third page; after an import that leaves two, both open on the first. */
    @Test
    public void pageMemoriseeDisparueApresImport()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ajouteProduit("Patch", 14, "1", "2");
        ActivitySettings a = ouvreReglages();
        exporte(a, "sauve");
        // Spray is added after the export, so the import will drop it.
        ajouteProduit("Spray", 1, "1", "10");
        Robolectric.buildActivity(ActivityProduits.class).setup();
        ActivityContenants c = Robolectric.buildActivity(ActivityContenants.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) c.findViewById(R.id.activity_main_viewpager)).setCurrentItem(2);
        assertEquals(2, TMProprietes._iNumProduitCourant);

        ((TextView) a.findViewById(R.id.EditTextNewFileName)).setText("sauve.db");
        a.findViewById(R.id.ButtonImportBDD).performClick();
        repond(DialogInterface.BUTTON_POSITIVE);
        Robolectric.buildActivity(ActivityProduits.class).setup();
        // The remembered id must now resolve to Gel, the first product of the backup.
        assertEquals("Gel", TPharmacie.GetProduit(TMProprietes._iIDProduitCourant)._sNomProduit);
        Robolectric.buildActivity(ActivityContenants.class).setup();
        // The remembered box id must equal the id at order 0.
        assertEquals(TPharmacie.ContenantGetOrdre2ID(0), TMProprietes._iIDContenantCourant);
    }

    @Test
    public void job15EffaceApresConfirmation()
    {
        ajouteProduit("Gel", 7, "1", "4");
        ActivitySettings a = ouvreReglages();
        // After yes, products and doses are emptied, the delete toast shows and the screen starts
        // ActivitySettings again.
        a.findViewById(R.id.ButtonDeleteBDD).performClick();
        repond(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.str_set_bdd_delete_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TPharmacie.GetNbProduits());
        assertEquals(0, TPharmacie.GetNbPrises());
        assertEquals(ActivitySettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The empty database is expected to outlast the restart.
        nouveauProcessus();
        assertEquals(0, TPharmacie.GetNbProduits());
    }
}
