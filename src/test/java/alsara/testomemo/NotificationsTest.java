/*
 * Checks which dose and box events become system notifications and how they look. Products are
 * planned relative to today, TGestionnaireNotifications.Verifie runs on the application context,
 * and the posted notifications are read back from Robolectric's shadow NotificationManager. Static
 * flags on TSettings and fields on TProduit are switched to check each gate of
 * TEvenement._estANotifier. Each global flag switched off is set back before the next check,
 * because later assertions in the same method rely on it.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotificationsTest extends BaseRobolectric
{
    /**
     * Lists every notification currently posted through the shadow of the system
     * NotificationManager.
     */
    static List<Notification> notifications()
    {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void verifiePosteUneNotificationParEvenementSignale()
    {
        planifie("Gel", 7, "1", "4", false, 0, dans(0));
        planifie("Patch", 7, "1", "4", false, 0, dans(-2));
        Context c = RuntimeEnvironment.getApplication();
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // A notification is posted beforehand on another channel; the final list holds only the
        // two event lines, so it is gone after Verifie.
        nm.notify(1, new Notification.Builder(c, "ancien").setSmallIcon(R.drawable.notification).build());

        TGestionnaireNotifications.Verifie(c);

        // Verifie must create both the normal and the discreet channel.
        assertNotNull(nm.getNotificationChannel(TGestionnaireNotifications.msChannelID));
        assertNotNull(nm.getNotificationChannel(TGestionnaireNotifications.msChannelIDdiscret));
        List<String> lignes = new ArrayList<>();
        for (Notification n : notifications())
        {
            // One "title | text" line per notification, sorted next, so that the check does not
            // depend on posting order.
            lignes.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Every notification must use the same small icon and open MainActivity2.
            assertEquals(R.drawable.notificationunie, n.getSmallIcon().getResId());
            assertEquals(MainActivity2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        Collections.sort(lignes);
        // the planned doses to come and the box to empty one day are events too, never notified
        assertEquals(Arrays.asList("Gel / Prise aujourd'hui | Aujourd'hui - Pensez à préparer votre prise",
                "Patch / Prise en retard | Il y a 2 jours - La prise prévue n'a pas encore été notée"), lignes);

        // the settings' switch off: its check posts nothing
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ((Switch) s.findViewById(R.id.checkBoxNotifAll)).performClick();
        // The two notifications posted above are gone as well, so switching all notifications off
        // also clears the ones already shown.
        assertEquals(0, notifications().size());
    }

    @Test
    public void evenementANotifierSelonReglagesEtProduit()
    {
        // With default settings and an active product, six event types are notified and four never
        // are.
        ajouteProduit("Gel", 7, "1", "4");
        TProduit p = TMProprietes._tPharmacie.GetProduitFromOrdre(0);
        int[] notifies = { TEvenement.ID_EVENT_PRISE_BIENTOT, TEvenement.ID_EVENT_PRISE_PASSEE, TEvenement.ID_EVENT_PRISE_AUJOURDHUI,
                TEvenement.ID_EVENT_PRISE_AUJOURDHUI_EACHDAY, TEvenement.ID_EVENT_CONTENANT_VIDE, TEvenement.ID_EVENT_CONTENANT_PERIMEE };
        for (int i : notifies) assertTrue("" + i, signale(p, i));
        for (int i : new int[] { TEvenement.ID_EVENT_PRISE_NON_PREVUE, TEvenement.ID_EVENT_PRODUIT_PRISE_FUTURE,
                TEvenement.ID_EVENT_CONTENANT_VIDE_FUTUR, TEvenement.ID_EVENT_CONTENANT_PERIMEE_FUTUR })
            assertFalse("" + i, signale(p, i));

        // The global switch masks every type; it is restored at once because the checks after it
        // assume it is on.
        TSettings._estNotificationsActives = false;
        for (int i : notifies) assertFalse(signale(p, i));
        TSettings._estNotificationsActives = true;

        // The late-dose flag gates only PRISE_PASSEE. The soon flag also gates AUJOURDHUI, while
        // CONTENANT_VIDE stays notified.
        TSettings._estNotificationsPrisePassee = false;
        assertFalse(signale(p, TEvenement.ID_EVENT_PRISE_PASSEE));
        assertTrue(signale(p, TEvenement.ID_EVENT_PRISE_BIENTOT));
        TSettings._estNotificationsPriseBientot = false;
        assertFalse(signale(p, TEvenement.ID_EVENT_PRISE_AUJOURDHUI));
        assertTrue(signale(p, TEvenement.ID_EVENT_CONTENANT_VIDE));
        TSettings._estNotificationsPrisePassee = TSettings._estNotificationsPriseBientot = true;

        // The product's empty-box flag gates CONTENANT_VIDE only; an expired box is still
        // notified.
        p._estNotificationsBoiteVide = false;
        assertFalse(signale(p, TEvenement.ID_EVENT_CONTENANT_VIDE));
        assertTrue(signale(p, TEvenement.ID_EVENT_CONTENANT_PERIMEE));
        p._estNotificationsBoiteVide = true;

        p._estNotificationsActives = false;
        assertFalse(signale(p, TEvenement.ID_EVENT_PRISE_BIENTOT));
        p._estNotificationsActives = true;

        // A product in state ETAT_NON_UTILISE is not notified even with every flag on; it is left
        // set because nothing is checked after it.
        p._iEtat = TProduit.ETAT_NON_UTILISE;
        assertFalse(signale(p, TEvenement.ID_EVENT_PRISE_BIENTOT));
    }

    private static boolean signale(TProduit p, int iType)
    {
        // Builds an event dated tomorrow for the product and reads _estANotifier, the value set by
        // the TEvenement constructor from the settings and the product.
        return new TEvenement(RuntimeEnvironment.getApplication(), iType, dans(1), 0, p._sNomProduit, p._iIDproduit)._estANotifier;
    }

    @Test
    public void modeDiscretUneSeuleNotificationNeutre()
    {
        ajouteProduit("Sans date", 7, "1", "4"); // its unplanned dose comes first and is not notified
        planifie("Gel", 7, "1", "4", false, 0, dans(0));
        planifie("Patch", 7, "1", "4", false, 0, dans(-2));
        // In discreet mode, the two notifiable events give one neutral notification: fixed title,
        // empty text, info icon, no tap action and the discreet channel.
        TSettings._estDiscret = true;
        Context c = RuntimeEnvironment.getApplication();

        TGestionnaireNotifications.Verifie(c);

        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals(c.getString(R.string.str_set_notif_spy_message), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(TextUtils.isEmpty(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.icons8_info_24, n.getSmallIcon().getResId());
        assertNull(n.contentIntent);
        assertEquals(TGestionnaireNotifications.msChannelIDdiscret, n.getChannelId());
    }

    @Test
    public void activityNotificationRetireLaNotificationDeTest()
    {
        // The service is created without being started, and its private SendDummyNotification is
        // called by reflection to post one notification.
        TestoMemoJobService js = Robolectric.buildService(TestoMemoJobService.class).create().get();
        ReflectionHelpers.callInstanceMethod(js, "SendDummyNotification");
        assertEquals(1, notifications().size());

        // Only building and showing ActivityNotification is enough to remove that notification.
        Robolectric.buildActivity(ActivityNotification.class).setup();

        assertEquals(0, notifications().size());
    }
}
