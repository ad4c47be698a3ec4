/*
 * Shows the hormone information screen, a formatted string resource rendered as HTML in which
 * links can be tapped through LinkMovementMethod.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ActivityTesto extends TMActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testo);

        PlaceToolbar();

        getSupportActionBar().setTitle(R.string.str_hormones);

        TextView tv = findViewById(R.id.TexteTesto);
        tv.setText(Html.fromHtml(getString(R.string.str_testo_texte)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
