package alsara.testomemo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivity2Test extends BaseRobolectric
{
    @Test
    public void premierDemarrageMontreInfosNotificationsEtAucunProduit()
    {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout agenda = activity.findViewById(R.id.LayoutMain);
        assertEquals(1, agenda.getChildCount());
        TextView titre = (TextView) ((LinearLayout) agenda.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.str_produit_aucun_titre), titre.getText().toString());
    }

    @Test
    public void planifieUnePriseAjouteUneLigneAgenda()
    {
        ActivityEditProduit ep = ajouteProduit("Gel", 7, "1", "4");
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
        choisitDate(prise.findViewById(R.id.editTextDatePrevue), dans(3));
        shadowOf(prise).clickMenuItem(R.id.action_ok);

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        LinearLayout agenda = activity.findViewById(R.id.LayoutMain);
        assertTrue(agenda.getChildCount() >= 1);
        assertEquals("Gel", ((TextView) agenda.getChildAt(0).findViewById(R.id.editTextNomProduit)).getText().toString());
    }
}
