/*
 * Checks that settings written to the database come back after a simulated process restart, and
 * that exporting and importing the database file restores products, boxes and the save date. Each
 * test changes state, calls nouveauProcessus to reset the static settings and load them again,
 * then asserts what was read back. The last test covers an old-named backup that is renamed during
 * import.
 */
package alsara.testomemo;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;

public class BaseDeDonneesTest extends BaseRobolectric
{
    /**
     * Shortcut to the shared pharmacy's database manager, looked up at each call.
     */
    private static TGestionBDD bdd() { return TMProprietes._tPharmacie._tGestionBDD; }

    @Test
    public void reglagesSauvesPuisRecharges()
    {
        TSettings._estNotificationsActives = false;
        TSettings._estNotificationsBoitePerimee = false;
        TSettings._estDiscret = true;
        TSettings._sNotificationMessageDiscret = "Rdv";
        TSettings._estAutoSave = false;
        TSettings._estInfosNotificationsDefectueusesLue = true;
        TSettings._estDefiniTestoMemo3 = true;
        bdd().SauveSettings();
        // SAVE_DATE is stored as a string of milliseconds and read back as 1234567890 ms.
        bdd().UpdateSetting("SAVE_DATE", "1234567890", false);
        bdd().UpdateSetting("FILENAME", "a.db", false);

        // Resets every static to its default and reloads, so the assertions below only pass if the
        // values came from the database.
        nouveauProcessus();
        assertFalse(TSettings._estNotificationsActives || TSettings._estNotificationsBoitePerimee || TSettings._estAutoSave);
        // _estNotificationsPriseBientot is never set in this test; it is true only through the
        // default that nouveauProcessus sets.
        assertTrue(TSettings._estNotificationsPriseBientot && TSettings._estDiscret && TSettings._estInfosNotificationsDefectueusesLue);
        assertEquals("Rdv", TSettings._sNotificationMessageDiscret);
        assertEquals("a.db", TSettings._sFilename);
        assertEquals(1234567890L, TSettings._tDateSave.getTime());
        // AFFICHAGE_TM3 saved empty (the agenda chosen) is still a stored choice
        assertFalse(TSettings._estAfficheTestoMemo3);
        assertTrue(TSettings._estDefiniTestoMemo3);

        // UpdateSetting updates the existing row (1 row changed) rather than adding another
        assertEquals(1, bdd().UpdateSetting("DISCRET_MESSAGE", "Autre", false));
        // A stored SAVE_DATE of 0 is read back as no date, as the null assertion after the reload
        // shows.
        bdd().UpdateSetting("SAVE_DATE", "0", false);
        nouveauProcessus();
        assertEquals("Autre", TSettings._sNotificationMessageDiscret);
        assertNull(TSettings._tDateSave);
    }

    @Test
    public void exportePuisImporteRestaureLesDonnees()
    {
        ajouteProduit("Gel", 7, "1", "4");
        assertTrue(bdd().ExporteBDD(TSettings._sPath, "b.db"));
        // Export stamps _tDateSave, and the import further down must bring back this exact value.
        long lSauve = TSettings._tDateSave.getTime();
        ajouteProduit("Patch", 14, "1", "2");

        // a missing file fails and leaves the data
        assertFalse(bdd().ImporteBDD(TSettings._sPath, "absent.db"));
        nouveauProcessus();
        // The failed import left both products in place.
        assertEquals(2, TPharmacie.GetNbProduits());

        assertTrue(bdd().ImporteBDD(TSettings._sPath, "b.db"));
        nouveauProcessus();
        // Only Gel existed when b.db was written, so importing it drops Patch.
        assertEquals(1, TPharmacie.GetNbProduits());
        assertEquals("Gel", TPharmacie.GetProduitFromOrdre(0)._sNomProduit);
        assertEquals(1, TPharmacie.GetNbContenants());
        assertEquals(lSauve, TSettings._tDateSave.getTime());
    }

    @Test
    public void ancienneSauvegardeRenommeeAvantImport()
    {
        ajouteProduit("Gel", 7, "1", "4");
        bdd().ExporteBDD(TSettings._sPath, TGestionBDD.NOM_OLD_BDD);
        ajouteProduit("Patch", 14, "1", "2");

        // With an empty file name and another folder, the import still succeeds: the old-named
        // backup in the data folder becomes NOM_DEFAULT_EXTERNAL_BDD and its single product is
        // loaded.
        assertTrue(bdd().ImporteBDD("/ailleurs", ""));
        assertTrue(new File(TSettings._sPath, TGestionBDD.NOM_DEFAULT_EXTERNAL_BDD).exists());
        assertFalse(new File(TSettings._sPath, TGestionBDD.NOM_OLD_BDD).exists());
        nouveauProcessus();
        assertEquals(1, TPharmacie.GetNbProduits());

        // an existing new-named backup is kept, the old one left aside
        bdd().ExporteBDD(TSettings._sPath, TGestionBDD.NOM_OLD_BDD);
        assertTrue(bdd().ImporteBDD("/ailleurs", TGestionBDD.NOM_DEFAULT_EXTERNAL_BDD));
        // The new-named file already exists here, so the old-named one is left as it is.
        assertTrue(new File(TSettings._sPath, TGestionBDD.NOM_OLD_BDD).exists());
    }
}
