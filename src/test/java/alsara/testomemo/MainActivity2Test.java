package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivity2Test extends BaseRobolectric
{
    static void reponds(Dialog d, int iBouton)
    {
        ((AlertDialog) d).getButton(iBouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texte(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static Class<?> lance(Activity a) { return classe(shadowOf(a).getNextStartedActivity()); }

    static Class<?> classe(Intent i)
    {
        try { return Class.forName(i.getComponent().getClassName()); } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void premierDemarrageAgendaEtTiroir()
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Dialog info = ShadowDialog.getLatestDialog();
        LinearLayout agenda = m.findViewById(R.id.LayoutMain);
        assertEquals(1, agenda.getChildCount());
        assertEquals(m.getString(R.string.str_produit_aucun_titre), ((TextView) ((LinearLayout) agenda.getChildAt(0)).getChildAt(0)).getText().toString());
        reponds(info, DialogInterface.BUTTON_POSITIVE);

        String[] noms = { "Gel", "Patch" };
        int[] jours = { -2, 1 };
        for (int i = 0; i < 2; i++)
        {
            ActivityEditProduit ep = ajouteProduit(noms[i], 7 - 4 * i, "1", "4");
            ActivityEditPrise p = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(ep).getNextStartedActivity()).setup().get();
            choisitDate(p.findViewById(R.id.editTextDatePrevue), dans(jours[i]));
            shadowOf(p).clickMenuItem(R.id.action_ok);
        }

        Dialog avant = ShadowDialog.getLatestDialog();
        nouveauProcessus();
        m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertSame(avant, ShadowDialog.getLatestDialog());
        agenda = m.findViewById(R.id.LayoutMain);
        // Gel late, Patch soon, then next doses and the box running out.
        int[] types = { 0x1002, 0x1001, 0x4001, 0x4001, 0x4001, 0x4001, 0x4001, 0x2002, 0x4001, 0x2002 };
        int[] fonds = { R.drawable.ombre_arrondi_alert, R.drawable.ombre_arrondi_warning, 0, 0, 0, 0, 0, 0, 0, 0 };
        assertEquals(types.length, agenda.getChildCount());
        for (int i = 0; i < types.length; i++)
        {
            View ligne = agenda.getChildAt(i);
            assertEquals(TPharmacie._tEvenements.get(i)._sMessage, ((TextView) ligne.findViewById(R.id.editTextMessage)).getText().toString());
            assertEquals("" + types[i], ((TextView) ligne.findViewById(R.id.editTextIDtypeevenement)).getText().toString());
            android.graphics.drawable.Drawable fond = ligne.findViewById(R.id.linearLayoutFond).getBackground();
            assertEquals(fonds[i], fond == null ? 0 : shadowOf(fond).getCreatedFromResId());
        }
        agenda.getChildAt(2).performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        agenda.getChildAt(0).performClick();
        ActivityEditPrise prise = Robolectric.buildActivity(ActivityEditPrise.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("Gel", texte(prise, R.id.editTextNomProduit));
        assertEquals(TMProprietes.GetDate(dans(-2)), texte(prise, R.id.editTextDatePrevue));
        agenda.getChildAt(7).performClick();
        assertEquals(ActivityContenants.class, lance(m));
        assertEquals("Patch", TPharmacie.GetProduit(TPharmacie.GetContenantFromOrdre(TMProprietes._iNumContenantCourant)._iIDproduit)._sNomProduit);

        NavigationView nav = m.findViewById(R.id.nav_view);
        int[] ids = { R.id.nav_prises, R.id.nav_boites, R.id.nav_produits, R.id.nav_etat, R.id.nav_statistiques,
                R.id.nav_settings, R.id.nav_helpuser, R.id.nav_about, R.id.nav_alsara, R.id.nav_contributeurs };
        Class<?>[] ecrans = { ActivityPrises.class, ActivityContenants.class, ActivityProduits.class, ActivityBienEtre.class,
                ActivityStatistiques.class, ActivitySettings.class, ActivityAide.class, ActivityAPropos.class,
                ActivityAlsara.class, ActivityCredits.class };
        for (int i = 0; i < ids.length; i++)
        {
            m.onNavigationItemSelected(nav.getMenu().findItem(ids[i]));
            assertEquals(ecrans[i], lance(m));
        }
    }

    @Test
    public void liensExternesDuTiroir()
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        NavigationView nav = m.findViewById(R.id.nav_view);
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_facebook));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://groupe.example/utilisateurs/", i.getDataString());
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_helpus));
        i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://dons.example/faire-un-don", i.getDataString());
    }
}
