/*
 * On a received broadcast, initialises the shared properties, re-checks notifications, then starts
 * the scheduler job. Exceptions from the first two steps are caught, so DemarreService still runs.
 */
package alsara.testomemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveBootcompleted extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            TMProprietes.CheckInitialise(context.getApplicationContext());
            TGestionnaireNotifications.Verifie(context);
        } catch (Exception ex) { }
        DemarreService(context);
    }

    static void DemarreService(Context context)
    {
        // The job is scheduled only when TestoScheduler does not report its service as running.
        if(!TestoScheduler._isServiceRunning)
            TestoScheduler.scheduleJob(context);
    }
}
