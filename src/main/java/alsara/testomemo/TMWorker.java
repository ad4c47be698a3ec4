/*
 * Background WorkManager job that runs the event notifications at most once per calendar day. The
 * date of the last run is kept in static fields, so a second run on the same day returns success
 * without posting anything. The memory of that date lasts only as long as the process.
 */
package alsara.testomemo;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TMWorker extends Worker
{
    static Date _tLastDateWork;
    static Date _tBeforeLastDateWork;

    public TMWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        Date tDateDuJour = new Date();
        // A null last date makes EstMemeJour false, so the first run in a process always goes
        // through.
        if (EstMemeJour(_tLastDateWork, tDateDuJour))
            return Result.success();
        // Shifts the previous run's date into _tBeforeLastDateWork before recording today's.
        _tBeforeLastDateWork = _tLastDateWork;
        _tLastDateWork = tDateDuJour;

        Log.i("doWork", "doW debut------------\n");

        // lancement du job
        Context context = getApplicationContext();
        TGestionnaireNotifications.Verifie(context);

        Log.i("doWork", "doW fin------------\n");
        return Result.success();
    }
    /**
     * Formatting both dates as yyyyMMdd in the default time zone makes any two times on the same
     * day compare equal. A null date always gives false.
     */
    public static boolean EstMemeJour(Date date1, Date date2)
    {   // on compare les dates sous la forme 20200722
        if (date1 == null || date2 == null) return false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String sDate1 = simpleDateFormat.format(date1);
        String sDate2 = simpleDateFormat.format(date2);
        return sDate1.equals(sDate2);
    }
}
