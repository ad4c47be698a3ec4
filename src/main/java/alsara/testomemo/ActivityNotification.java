package alsara.testomemo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown when the test notification is tapped.
 */
public class ActivityNotification extends Activity  // <TODO <RAZ pour les tests, cela doit disparaitre EN MEME TEMPS QUE LES TESTS !
{
 	@Override 
	public void onCreate(Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		TextView	textView = new TextView(this);
 		textView.setText("Voici  l'Activity qui apparait lorsque l'on clique sur la notification !");
       setContentView(textView);

 		// Retire la notification de test
 		NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
 		// This id must match the one used when the test notification was posted.
 		notifManager.cancel(1998);
   }
}
