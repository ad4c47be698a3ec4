/*
 * Opens a screen with the app toolbar and a title, then shows one HTML-formatted string resource
 * in a text view whose links can be tapped.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ActivityAide extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aide);
        PlaceToolbar();
        getSupportActionBar().setTitle(R.string.str_helpuser);
        TextView tv = findViewById(R.id.id_help_no_notifications_reponse);
        tv.setText(Html.fromHtml(getString(R.string.str_help_no_notifications_reponse)));
        // Without LinkMovementMethod, links rendered by Html.fromHtml show but cannot be followed.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
