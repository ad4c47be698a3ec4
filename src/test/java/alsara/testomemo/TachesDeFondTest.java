/*
 * Tests background work. One test resets the androidx.startup and WorkManager singletons and lets
 * InitializationProvider set them up again, as on a fresh process. It then fires BOOT_COMPLETED at
 * the receiver found for that intent and checks the notification, the unique work and the pending
 * job's service permission. It goes on to run TMWorker, TestoMemoJobService and TestoMemoService
 * in turn. Notifications are cancelled before each stage, so each count covers only that stage.
 * The other test checks that TMWorker.EstMemeJour compares calendar days.
 */
package alsara.testomemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class TachesDeFondTest extends BaseRobolectric
{
    @Test
    public void demarrageDuTelephoneLanceLesVerificationsDeFond() throws Exception
    {
        planifie("Gel", 7, "1", "4", false, 0, dans(0));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        // The phone's process start: a WorkManager of its own, started by the manifest's provider
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "alsara.testomemo.androidx-startup");
        WorkManager wm = WorkManager.getInstance(app);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The first receiver matching the boot intent is called directly.
        shadowOf(app).getReceiversForIntent(boot).get(0).onReceive(app, boot); // the receiver the manifest registers

        assertEquals(1, NotificationsTest.notifications().size());
        // The first WorkInfo under the unique name must carry both that name and the worker's
        // class name as tags.
        WorkInfo travail = wm.getWorkInfosForUniqueWork(TestoScheduler._sUniqueTag).get().get(0);
        assertTrue(travail.getTags().contains(TestoScheduler._sUniqueTag) && travail.getTags().contains(TMWorker.class.getName()));
        // the phone runs the daily job through the service it names, which the manifest must declare
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        // The permission is read from the manifest's service entry through the package manager.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(job.getService(), 0).permission);

        // WorkManager runs the worker once the main thread is free: it posts, and once a day only
        nm.cancelAll();
        attend(() -> NotificationsTest.notifications().size() == 1);
        nm.cancelAll();
        // A one-off run is awaited until it SUCCEEDED, so a count of zero cannot come from the
        // worker simply not having run yet.
        OneTimeWorkRequest encore = OneTimeWorkRequest.from(TMWorker.class);
        wm.enqueue(encore);
        attend(() -> wm.getWorkInfoById(encore.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals(0, NotificationsTest.notifications().size());

        assertFalse(Robolectric.buildService(TestoMemoJobService.class).create().get().onStartJob(null)); // over once it returns
        // The job still posts one notification and replaces the unique work with a new request
        // that is not finished.
        assertEquals(1, NotificationsTest.notifications().size());
        WorkInfo nouveau = wm.getWorkInfosForUniqueWork(TestoScheduler._sUniqueTag).get().get(0);
        assertNotEquals(travail.getId(), nouveau.getId());
        assertFalse(nouveau.getState().isFinished());

        nm.cancelAll();
        ServiceController<TestoMemoService> s = Robolectric.buildService(TestoMemoService.class).create().startCommand(0, 1);
        assertEquals(1, NotificationsTest.notifications().size());
        // one hourly check at a time, none once the service is gone
        Timer premier = ReflectionHelpers.getField(s.get(), "_tTimer");
        s.startCommand(0, 2);
        assertTrue(arrete(premier));
        Timer second = ReflectionHelpers.getField(s.get(), "_tTimer");
        s.destroy();
        assertTrue(arrete(second));
    }

    private static boolean arrete(Timer t)
    {
        // A cancelled Timer throws IllegalStateException on schedule, so the throw means it was
        // stopped. Otherwise the probe is scheduled an hour out and the timer is cancelled so it
        // does not linger.
        try { t.schedule(new TimerTask() { public void run() { } }, 3600_000); t.cancel(); return false; }
        catch (IllegalStateException e) { return true; }
    }

    private static void attend(Callable<Boolean> condition) throws Exception
    {
        // Polls up to 1000 times, 10 ms apart, about ten seconds in all, idling the main looper
        // each time; the final assertion fails if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void estMemeJourCompareLeJourCalendaire()
    {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 10, 0, 1);
        Date matin = c.getTime();
        c.set(2024, Calendar.MARCH, 10, 23, 59);
        Date soir = c.getTime();
        c.set(2024, Calendar.MARCH, 11, 0, 1);
        Date lendemain = c.getTime();
        // The calendar is reused for the same date one year later.
        c.set(2025, Calendar.MARCH, 10, 0, 1);

        // 00:01 and 23:59 on the same day match, while 23:59 and 00:01 the next day do not despite
        // being two minutes apart. A year's difference also counts, and a null first date gives
        // false.
        assertTrue(TMWorker.EstMemeJour(matin, soir));
        assertFalse(TMWorker.EstMemeJour(soir, lendemain));
        assertFalse(TMWorker.EstMemeJour(matin, c.getTime()));
        assertFalse(TMWorker.EstMemeJour(null, soir));
    }
}
