/*
 * Exercises the wellbeing screen opened from the navigation drawer: moving between days, tapping
 * mood scores on and off, and saving free-text notes per day. A second test writes to the database
 * directly to show that a second write for the same day and criterion, or for the same day's note,
 * replaces the earlier row instead of adding one.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BienEtreTest extends BaseRobolectric
{
    /**
     * Finds a score cell in the criterion row at display position iOrdre; rows follow the order of
     * criteres_ordre2id, not the criterion ids.
     */
    private static TextView note(ActivityBienEtre a, int iOrdre, int iIDNote)
    {
        return ((LinearLayout) a.findViewById(R.id.LinearLayoutCriteres)).getChildAt(iOrdre).findViewById(iIDNote);
    }

    @Test
    public void noteDesJoursDepuisLeTiroir()
    {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_etat, 0);
        ActivityBienEtre a = Robolectric.buildActivity(ActivityBienEtre.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Maps display position to criterion id; for example, the row at position 3 shows the name
        // at index ids[3] of the criteria names.
        int[] ids = a.getResources().getIntArray(R.array.criteres_ordre2id);
        LinearLayout criteres = a.findViewById(R.id.LinearLayoutCriteres);
        assertEquals(ids.length, criteres.getChildCount());
        assertEquals(a.getResources().getStringArray(R.array.etat_criteres_qualitatifs)[ids[3]],
                ((TextView) criteres.getChildAt(3).findViewById(R.id.editTextCritereNom)).getText().toString());
        int iJaune = ContextCompat.getColor(a, R.color.jaunesombre);
        TGestionBDD bdd = TMProprietes._tPharmacie._tGestionBDD;

        // Hier : note 2, puis retour à aujourd'hui (jamais au-delà), le texte tapé reste à hier
        a.findViewById(R.id.imagePrevious).performClick();
        note(a, 0, R.id.editTextCritereNote2).performClick();
        ((TextView) a.findViewById(R.id.editTextNotes)).setText("Gardé");
        a.findViewById(R.id.imageNext).performClick();
        // The second tap would go past today, so the date must stay on today.
        a.findViewById(R.id.imageNext).performClick();
        assertEquals(dans(0), a._tDatePicker._tDate);
        // Today has no note, so the field is empty; yesterday's text was saved when the screen
        // left that day.
        assertEquals("", ((TextView) a.findViewById(R.id.editTextNotes)).getText().toString());
        assertEquals("Gardé", bdd.ChargeNotes(dans(-1)));
        TextView veille = note(a, 0, R.id.editTextCritereNote2);
        // Yesterday's score 2 is not lit on today's page, which shows the plain violet background.
        assertNotEquals(iJaune, veille.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.violetfoncealpha), ((ColorDrawable) veille.getBackground()).getColor());

        // Aujourd'hui : la pire humeur est allumée, enregistrée, et un toast la console
        TextView pire = note(a, 0, R.id.editTextCritereNote1);
        pire.performClick();
        assertEquals(iJaune, pire.getCurrentTextColor());
        // The worst score is stored as 0 for criterion ids[0].
        assertEquals(0f, bdd.ChargeBienEtre(dans(0)).get(ids[0]), 0f);
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.str_etat_badmood)).contains(ShadowToast.getTextOfLatestToast()));
        // Un second appui l'efface
        pire.performClick();
        assertNotEquals(iJaune, pire.getCurrentTextColor());
        // A cleared score is stored as -100, not deleted.
        assertEquals(-100f, bdd.ChargeBienEtre(dans(0)).get(ids[0]), 0f);

        // Le dialogue de date recharge hier ; OK enregistre le texte libre
        choisitDate(a.findViewById(R.id.editTextDate), dans(-1));
        // Reloading yesterday lights the score 2 chosen earlier.
        assertEquals(iJaune, note(a, 0, R.id.editTextCritereNote2).getCurrentTextColor());
        assertEquals("Gardé", ((TextView) a.findViewById(R.id.editTextNotes)).getText().toString());
        ((TextView) a.findViewById(R.id.editTextNotes)).setText("Fatiguée");
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertEquals("Fatiguée", bdd.ChargeNotes(dans(-1)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void uneLigneParJourEtCritere()
    {
        TGestionBDD bdd = TMProprietes._tPharmacie._tGestionBDD;
        // Two writes for day 0 and criterion 2: the second, 75, replaces 25.
        bdd.UpdateEtat(dans(0), 2, 25, false);
        bdd.UpdateEtat(dans(0), 2, 75, false);
        bdd.UpdateEtat(dans(0), 4, 0, false);
        bdd.UpdateEtat(dans(-1), 2, 50, false);
        bdd.UpdateNote(dans(0), "a", false);
        bdd.UpdateNote(dans(0), "b", false);
        bdd.UpdateNote(dans(-1), "c", false);

        Map<Integer, Float> attendu = new HashMap<>();
        attendu.put(2, 75f);
        attendu.put(4, 0f);
        assertEquals(attendu, bdd.ChargeBienEtre(dans(0)));
        assertEquals("b", bdd.ChargeNotes(dans(0)));
        // Open before reading the raw database handle; Close after.
        bdd.Open();
        // 3 rows: day 0 with criteria 2 and 4, plus day -1 with criterion 2; the notes give 2
        // rows, one per day.
        assertEquals(3, DatabaseUtils.queryNumEntries(bdd.GetBDD(), TGestionBDD.TABLE_BIENETRE));
        assertEquals(2, DatabaseUtils.queryNumEntries(bdd.GetBDD(), TGestionBDD.TABLE_NOTES));
        bdd.Close();
    }
}
