/*
 * Opens a screen with the app toolbar and a title, then fills two text views with HTML-formatted
 * string resources whose links can be tapped.
 */
package alsara.testomemo;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ActivityAlsara extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsara);
        PlaceToolbar();
        getSupportActionBar().setTitle(R.string.str_alsara);
        TextView tv = findViewById(R.id.TexteAlsara);
        tv.setText(Html.fromHtml(getString(R.string.str_alsara_texte)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The variable is reused for the second view, which needs its own call to
        // setMovementMethod because each TextView handles its own links.
        tv = findViewById(R.id.TexteAlsaraSpecif);
        tv.setText(Html.fromHtml(getString(R.string.str_alsara_specif)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
