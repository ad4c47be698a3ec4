/*
 * Prints a text dump of the main screen: any open dialog, the agenda subtitle with the visible
 * texts of the main layout, then the drawer menu. Views are walked recursively, printing each
 * visible non-empty TextView and skipping hidden branches, while menus nest by indent.
 */
package alsara.testomemo;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start of the app (not a test: run with mvn -q test -Dtest=Lancement): launches MainActivity2
 * under Robolectric on a fresh data folder and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Lancement
{
    @Test
    public void demarre()
    {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        System.out.println(); // Maven's colour codes stay on this line
        // Only the latest dialog is printed, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("== Dialogue");
            Affiche(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("== Agenda : " + activity.getSupportActionBar().getSubtitle());
        Affiche(activity.findViewById(R.id.LayoutMain), "  ");
        System.out.println("== Menu du tiroir");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        AfficheMenu(menu, "  ");
    }

    private static void AfficheMenu(Menu menu, String sRetrait)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            System.out.println(sRetrait + menu.getItem(i).getTitle());
            // Sub-menus print one level deeper, indented by two more spaces.
            if (menu.getItem(i).hasSubMenu()) AfficheMenu(menu.getItem(i).getSubMenu(), sRetrait + "  ");
        }
    }

    private static void Affiche(View v, String sRetrait)
    {
        // A hidden view hides its children too, so the whole branch is skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(sRetrait + ((TextView) v).getText());
        // Children keep the same indent, so nested layouts do not show in the output.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                Affiche(((ViewGroup) v).getChildAt(i), sRetrait);
    }
}
