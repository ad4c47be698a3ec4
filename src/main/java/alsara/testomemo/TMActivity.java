/*
 * Base activity for the app's screens. onCreate applies the theme held in TMProprietes, and
 * subclasses get helpers to restart themselves, install the toolbar with an up arrow, and set or
 * read the text of a TextView by ID, with the read value trimmed.
 */
package alsara.testomemo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TMActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before a subclass inflates its layout, so subclasses must
        // call super.onCreate before setContentView.
        TMProprietes.onActivityCreateSetTheme(this);
    }

    /**
     * Finishes and relaunches the activity with its own intent, so any extras it was started with
     * reach the new instance.
     */
    protected void RelanceActivity()
    {
        Intent i = getIntent(); //getIntent() retournera bien le bundle si l'activité a été lancé avec, ok
        finish();
        startActivity(i);
    }

    protected void PlaceToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
    }

    protected void SetText(int id, String sText)
    {
        TextView T = findViewById(id);
        T.setText(sText);
    }
    protected String GetText(int id)
    {
        TextView T = findViewById(id);
        return T.getText().toString().trim();
    }
}
