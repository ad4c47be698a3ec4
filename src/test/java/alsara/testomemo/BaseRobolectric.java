package alsara.testomemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Robolectric keeps the app's static state from one test to the next, while each test gets a
 * fresh data folder: the settings go back to their defaults and the app is loaded again, as at a
 * new process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseRobolectric
{
    @Before
    public void nouveauProcessus()
    {
        TSettings._sTheme = null;
        TSettings._estDiscret = false;
        TSettings._sNotificationMessageDiscret = "";
        TSettings._estAutoSave = true;
        TSettings._tDateSave = null;
        TSettings._sFilename = "";
        TSettings._estNotificationsActives = true;
        TSettings._estNotificationsPriseBientot = true;
        TSettings._estNotificationsPrisePassee = true;
        TSettings._estNotificationsBoiteVide = true;
        TSettings._estNotificationsBoitePerimee = true;
        TSettings._estInfosNotificationsDefectueusesLue = false;
        TSettings._estModeAvance = false;
        TSettings._estAfficheTestoMemo3 = false;
        TSettings._estDefiniTestoMemo3 = false;
        TMProprietes._iActionProduit = TMProprietes._iActionContenant = TMProprietes.ACTION_NONE;
        TMProprietes._iNumProduitCourant = TMProprietes._iNumContenantCourant = 0;
        TMProprietes._iPeriodeNbJours = 0;
        TMWorker._tLastDateWork = null;
        TestoScheduler._isServiceRunning = false;
        TMProprietes.Initialise(RuntimeEnvironment.getApplication());
    }

    /** Adds a product as the user does: products menu "add", the form filled in, OK. */
    protected ActivityEditProduit ajouteProduit(String sNom, int iIntervalle, String sDose, String sCapacite)
    {
        // The form's own defaults: no sides, no keeping days.
        return ajouteProduit(sNom, iIntervalle, sDose, sCapacite, false, 0);
    }

    /** The same, with the sides switch and the days a box keeps once opened. */
    protected ActivityEditProduit ajouteProduit(String sNom, int iIntervalle, String sDose, String sCapacite, boolean estCote, int iJoursDLC)
    {
        TMProprietes._iActionProduit = TMProprietes.ACTION_NEW;
        ActivityEditProduit a = Robolectric.buildActivity(ActivityEditProduit.class).setup().get();
        ((TextView) a.findViewById(R.id.editTextNomProduit)).setText(sNom);
        ((TextView) a.findViewById(R.id.EditIntervalle)).setText("" + iIntervalle);
        ((TextView) a.findViewById(R.id.editTextDose)).setText(sDose);
        ((TextView) a.findViewById(R.id.editTextCapacite)).setText(sCapacite);
        ((TextView) a.findViewById(R.id.editTextNbjPeremption)).setText("" + iJoursDLC);
        ((android.widget.Switch) a.findViewById(R.id.checkBoxGestionCote)).setChecked(estCote);
        shadowOf(a).clickMenuItem(R.id.action_ok);
        return a;
    }

    /** Adds a product, plans its first dose on the given day in the dose editor that opens, OK; returns the dose's id. */
    protected int planifie(String sNom, int iIntervalle, String sDose, String sCapacite, boolean estCote, int iJoursDLC, Date tDate)
    {
        ActivityEditProduit ep = ajouteProduit(sNom, iIntervalle, sDose, sCapacite, estCote, iJoursDLC);
        ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
        choisitDate(p.findViewById(R.id.editTextDatePrevue), tDate);
        shadowOf(p).clickMenuItem(R.id.action_ok);
        return TMProprietes._iIDPriseCourant;
    }

    /** Taps the row of a dose in the doses list and returns the dose editor it opens. */
    protected ActivityEditPrise ouvrePrise(int iIDPrise)
    {
        ActivityPrises l = Robolectric.buildActivity(ActivityPrises.class).setup().get();
        ViewGroup liste = l.findViewById(R.id.LayoutMain);
        for (int i = 0; i < liste.getChildCount(); i++)
            if (("" + iIDPrise).equals(((TextView) liste.getChildAt(i).findViewById(R.id.editTextIDPrise)).getText().toString()))
                liste.getChildAt(i).performClick();
        return Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(l).getNextStartedActivity()).setup().get();
    }

    /** In the dose editor: the taken day, dose and side (radio id, or 0), then OK. */
    protected static void prend(ActivityEditPrise p, Date tDate, String sDose, int iRadio)
    {
        choisitDate(p.findViewById(R.id.editTextDateRealisee), tDate);
        ((TextView) p.findViewById(R.id.editTextDoseRealisee)).setText(sDose);
        if (iRadio != 0) p.findViewById(iRadio).performClick();
        shadowOf(p).clickMenuItem(R.id.action_ok);
    }

    /** Taps a date field and picks the day in its date dialog. */
    protected static void choisitDate(View champ, Date tDate)
    {
        champ.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(tDate);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the latest app dialog (androidx AlertDialog) with the given button. */
    protected static void repond(int iBouton)
    {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(iBouton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String texte(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static Date dans(int iJours)
    {
        return TMProprietes.GetDateDans(TMProprietes.GetDateDuJourSansHeures(), iJours);
    }
}
