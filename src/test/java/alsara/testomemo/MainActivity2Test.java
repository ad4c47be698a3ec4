package alsara.testomemo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test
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
}
