/*
 * Enqueues a daily WorkManager request that runs TMWorker under one unique name, so checks keep
 * running when the app is closed.
 */
package alsara.testomemo;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

// Appels régulier des vérifications automatiques en fond de tâche même si appli morte

public class TestoScheduler {
    static String _sUniqueTag = "TransXXXMemo";
    public static boolean	_isServiceRunning;

    public static void scheduleJob(Context context)
    {
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(TMWorker.class, 1, TimeUnit.DAYS).addTag(_sUniqueTag).build();
        String LOG_TAG = "doWork";
        Log.i(LOG_TAG, "TestoScheduler-----------------\n" );
        WorkManager instance = WorkManager.getInstance();
        if( instance!=null ){
            // REPLACE cancels pending work of the same name and enqueues this request, so each
            // call restarts the one-day period instead of adding a second one.
            instance.enqueueUniquePeriodicWork(_sUniqueTag, ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
        }

        _isServiceRunning = true;
    }
}
