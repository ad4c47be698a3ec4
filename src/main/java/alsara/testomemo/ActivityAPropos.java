/*
 * Opens a screen with the app toolbar, sets its title, and fills one text view with HTML-formatted
 * text taken from a string resource.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ActivityAPropos extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        PlaceToolbar();
        getSupportActionBar().setTitle(R.string.str_about);
        TextView tv = findViewById(R.id.TexteAbout);
        tv.setText(Html.fromHtml(getString(R.string.str_about_texte)));
        // Makes the links in the rendered HTML respond to taps; without it they would only be
        // drawn.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
