/*
 * Runs the app's scheduled checks as an Android job and posts two kinds of notifications: one for
 * each calendar event flagged for notifying, and a single reminder about the next injection date.
 * onStartJob calls TGestionnaireNotifications.Verifie and then re-arms the daily WorkManager
 * request through TestoScheduler. Verifie copies a small byte file into the "alsara_param"
 * preferences, registers the notification channel and posts the event notifications. CheckNotify
 * reads those preferences back and then posts, replaces or removes the reminder under the fixed
 * ID_NOTIFICATION. Event notifications take their IDs from a static counter shared by every
 * instance in the process.
 */
package alsara.testomemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

public class TestoMemoJobService extends JobService {

    /**
     * Channel ID passed to both builders on API 26 and later; createNotificationChannel registers
     * the channel under this ID.
     */
    public static final String msChannelID = "alsara.testomemo.CHANNEL_ID";
    /**
     * ID for the next event notification: 1989 at class load, then incremented after each post and
     * never reset, so IDs keep growing across job runs in the same process.
     */
    static private int _iIDderniereNotification	= TestoMemoJobService.ID_NOTIFICATION + 1;
    /**
     * Last injection date as ChargeParametres reads it; the year holds a full year such as 2024
     * because ChargeFichierParametres adds 2000 to the stored byte.
     */
    private int		_iLastShotYear;
    private int		_iLastShotMonth;
    private int		_iLastShotDay;
    private int		_iIntervalleInjection	= 0;

    /**
     * Binder that hands out this service instance through MyBinder.getService.
     */
    private final IBinder mBinder = new MyBinder();
    /**
     * Next injection date. A year of 0 means no date is stored, and CheckNotify then does nothing.
     * The month goes straight into Calendar.set, which counts months from 0.
     */
    private int		_iNextShotYear	= 0;
    private int		_iNextShotMonth	= 0;
    private int		_iNextShotDay	= 0;
    /**
     * Number of days before the injection within which CheckNotify shows the reminder;
     * ChargeParametres defaults it to 3.
     */
    private int		_iAlerteDelay	= 0;
    private int		_iLastSideShot	= 0;

    @Override
    public boolean		onStartJob(JobParameters params){
        TGestionnaireNotifications.Verifie(this);
        // Called on every job run; because TestoScheduler uses REPLACE, each call restarts the
        // daily period from now.
        TestoScheduler.scheduleJob(this);

        // The work is done by now, so false tells JobScheduler the job is over.
        return false;
    }

    /**
     * Order matters: the preferences are refreshed from the file first, and the channel must exist
     * before any notification is built against msChannelID on API 26 and later.
     */
    public void Verifie(){
        ChargeFichierParametres();
        createNotificationChannel();
        EnvoieNotificationsEvenements();
    }


    /**
     * Posts a fixed test notification under ID 1998 and shows a toast. The notification is
     * ongoing, so it cannot be swiped away, and it is built without a channel ID.
     */
    private void SendDummyNotification(){
        PendingIntent pContentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this,ActivityParam.class), PendingIntent.FLAG_IMMUTABLE );

        Notification notification = new Notification.Builder(this)
                .setContentTitle("test notification")
                .setContentText("dummy")
                .setSmallIcon(R.drawable.notification)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false)
                .setContentIntent(pContentIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1998, notification);
        Toast.makeText(this, "TM Dummy notification", Toast.LENGTH_LONG).show();
    }

    /**
     * ID of the injection reminder. EnvoiNotification reuses it so each reminder replaces the
     * previous one, and CheckNotify cancels it by this ID.
     */
    public static final int ID_NOTIFICATION = 1988;


    /**
     * Only needed on API 26 and later, where every notification must name a channel; registering
     * the same ID again on each run still leaves one channel. IMPORTANCE_LOW shows the
     * notifications without sound.
     */
    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(msChannelID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    // Envoie les notifications des évènements du calendrier
    public void EnvoieNotificationsEvenements(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification of the app first, the injection reminder included, so events
        // that are no longer flagged disappear before the list is posted again.
        mNotificationManager.cancelAll();

        TMProprietes.CheckInitialise(this);
        java.util.ArrayList<TEvenement> lEvenements = TMProprietes._tPharmacie._tEvenements;

        for(TEvenement tEvenement:lEvenements){
            // Events that are not flagged return false without posting, so in discreet mode the
            // first flagged event is the only one shown.
            boolean bEnvoiFait = EnvoieNotificationEvenement(tEvenement);
            if( TMProprietes._tSettings._estDiscret && bEnvoiFait ) return; // en mode discret, 1 seule notification
        }
    }


    /**
     * Returns true only if a notification was posted, which the discreet-mode loop relies on.
     * Discreet mode hides the event: the title is the configured or default discreet message, the
     * text is empty, the icon is neutral, the color is black, and there is no timestamp and no tap
     * action.
     */
    public boolean EnvoieNotificationEvenement(TEvenement tEvent){
        if( ! tEvent._estANotifier ) return false;

        Notification notification;
        PendingIntent pContentIntent = null;
        // en mode 'discret', aucune action ne peut être lancée par le clic de la notification
        if( ! TMProprietes._tSettings._estDiscret ) pContentIntent = PendingIntent.getActivity(this, 0, new Intent( this, MainActivity2.class), PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        {
            String sMessage;
            String sMessageDiscret;
            // In discreet mode an empty configured message falls back to the string resource.
            if( TMProprietes._tSettings._estDiscret && TMProprietes._tSettings._sNotificationMessageDiscret.equals("") )
                sMessageDiscret = getString(R.string.str_set_notif_spy_message);
            else if( TMProprietes._tSettings._estDiscret )
                sMessageDiscret = TMProprietes._tSettings._sNotificationMessageDiscret;
            else
            {
                sMessage = "";
                // Builds "delay - detail" and adds the separator only when both parts are
                // non-empty. For example, delay "A" with detail "B" gives "A - B", delay "A" with
                // detail "" gives "A", and a null delay with detail "B" gives "B".
                if( tEvent._sDelai!=null && tEvent._sDelai.compareTo("")!=0 ) {
                    sMessage += tEvent._sDelai;
                    if( tEvent._sDetail!=null && tEvent._sDetail.compareTo("")!=0 ) sMessage += " - ";
                }
                if( tEvent._sDetail!=null ) sMessage += tEvent._sDetail;

                sMessageDiscret = sMessage;
            }

            int iconID = R.drawable.notificationunie;
            if( TMProprietes._tSettings._estDiscret )
                iconID = R.drawable.icons8_info_24;
            // Black in discreet mode, purple otherwise; the icon above follows the same switch.
            int iColor = TMProprietes._tSettings._estDiscret ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.holo_purple);

            // From API 26 the builder takes the channel, whose low importance takes the place of
            // the priority that only the older branch sets.
            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O )
            {
                notification = new Notification.Builder(this, msChannelID)
                        .setContentTitle(TMProprietes._tSettings._estDiscret ? sMessageDiscret : tEvent._sNomProduit + " / " + tEvent._sMessage)
                        .setContentText( ! TMProprietes._tSettings._estDiscret ? sMessageDiscret : "" )
                        .setSmallIcon( iconID )
                        .setColor( iColor )
                        .setWhen( tEvent._tDateEvenement!=null ? tEvent._tDateEvenement.getTime() : System.currentTimeMillis())
                        .setShowWhen(!TMProprietes._tSettings._estDiscret)
                        .setContentIntent(pContentIntent)
                        .setOngoing( false ).build();
            }else{
                notification = new Notification.Builder(this)
                        .setContentTitle(TMProprietes._tSettings._estDiscret ? sMessageDiscret : tEvent._sNomProduit + " / " + tEvent._sMessage)
                        .setContentText( ! TMProprietes._tSettings._estDiscret ? sMessageDiscret : "")
                        .setSmallIcon(iconID)
                        .setColor( iColor )
                        .setWhen( tEvent._tDateEvenement!=null ? tEvent._tDateEvenement.getTime() : System.currentTimeMillis())
                        .setShowWhen(!TMProprietes._tSettings._estDiscret)
                        .setContentIntent(pContentIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setOngoing( false ).build();
            }

            // The static counter gives each event its own ID for the life of the process. It
            // starts just above ID_NOTIFICATION, so no event replaces the injection reminder.
            notificationManager.notify(_iIDderniereNotification++, notification);
        }

        return true;
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if the system stops it before it
     * ends.
     */
    @Override
    public boolean		onStopJob(JobParameters params){
        return true;
    }

    /**
     * Gives a bound client direct access to this service instance.
     */
    public class MyBinder extends Binder {
        TestoMemoJobService getService()
        {
            return TestoMemoJobService.this;
        }
    }

    /**
     * Copies nine single-byte values, read in this order, from the private file into the
     * "alsara_param" preferences. Each read returns 0 to 255, or -1 past the end of the file.
     * Years are stored as an offset from 2000, so a byte of 24 becomes 2024.
     */
    private void ChargeFichierParametres()
    {
        // If the file cannot be opened, nothing is written and the preferences keep their
        // previous values. The file is closed in every case.
        try (FileInputStream fIS = openFileInput("alsara_testomemo"))
        {
            SharedPreferences sharedPref = getSharedPreferences("alsara_param", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt("IntervalleInjection", fIS.read());
            editor.putInt("LastShotDay", fIS.read());
            editor.putInt("LastShotMonth", fIS.read());
            editor.putInt("LastShotYear", 2000 + fIS.read());
            editor.putInt("NextShotDay", fIS.read());
            editor.putInt("NextShotMonth", fIS.read());
            editor.putInt("NextShotYear", 2000 + fIS.read());
            editor.putInt("DelaiAlerte", fIS.read());
            editor.putInt("LastSideShot", fIS.read());

            // commit writes to disk before it returns, unlike apply.
            editor.commit();

        } catch(Exception e) { /* Chargement fichier indisponible / undetectable */ }
    }

    /**
     * Loads the dates and settings that CheckNotify uses. Missing keys give 0, or 3 for the alert
     * delay.
     */
    private void ChargeParametres()
    {
        SharedPreferences sharedPref = getSharedPreferences("alsara_param", Context.MODE_PRIVATE);

        _iLastShotYear = sharedPref.getInt("LastShotYear", 0);
        _iLastShotMonth = sharedPref.getInt("LastShotMonth", 0);
        _iLastShotDay = sharedPref.getInt("LastShotDay", 0);
        _iNextShotYear = sharedPref.getInt("NextShotYear", 0);
        _iNextShotMonth = sharedPref.getInt("NextShotMonth", 0);
        _iNextShotDay = sharedPref.getInt("NextShotDay", 0);
        _iAlerteDelay = sharedPref.getInt("DelaiAlerte", 3);
        _iLastSideShot = sharedPref.getInt("LastSideShot", 0);
    }

    /**
     * Both calendars start from the current instant, and Calendar.set replaces only year, month
     * and day, so the time of day stays the same and the difference is close to whole days. A past
     * date gives a negative count. The calendar is lenient, so out-of-range values roll over: day
     * 0, for example, becomes the last day of the month before.
     */
    private long CalculeNbJoursAvantInjection()
    {
        Calendar calendrierDate1 = Calendar.getInstance();
        Date date1 = calendrierDate1.getTime();

        Calendar calendrierDate2 = Calendar.getInstance();
        calendrierDate2.set(_iNextShotYear, _iNextShotMonth, _iNextShotDay);

        Date date2 = calendrierDate2.getTime();

        long millisecondsDate1 = date1.getTime();
        long millisecondsDate2 = date2.getTime();

        long millisecondesDiff = millisecondsDate2 - millisecondsDate1;

        // Rounded, since a day across a clock change lasts 23 or 25 hours. For example, 3 days
        // ahead is 259200000 ms, which gives 3.
        long diferenceDate = Math.round(millisecondesDiff / 86400000.0);

        return diferenceDate;
    }

    /**
     * Maps the day count n to one reminder or none. 0 gives the today message and -1 the yesterday
     * message. Any other negative gives the late message with |n|. 1 gives tomorrow if the alert
     * delay is at least 1. From 2 up to the delay it gives the soon message. Past the delay the
     * reminder is cancelled.
     */
    public void CheckNotify()
    {
        ChargeParametres();

        if(_iNextShotYear == 0) return;
        long iNbJoursNotif = CalculeNbJoursAvantInjection();

        if(iNbJoursNotif == 0)
        {
            EnvoiNotification(getString(R.string.str_notify_today));
        }
        else if(iNbJoursNotif == -1)
        {
            EnvoiNotification(getString(R.string.str_notify_yesterday));
        }
        else
        {
            String sJours;

            long iNbJoursNotifPos = Math.abs(iNbJoursNotif);
            // Chooses the plural form from the last digit of |n|. A last digit of 2 to 4 uses
            // str_jours_234, so 3, 12 and 22 all take it. 1 uses str_jours_1. Anything else, such
            // as 5, 11 or 20, uses str_jours_5more.
            if(iNbJoursNotifPos -(iNbJoursNotifPos /10)*10>=2 && iNbJoursNotifPos -(iNbJoursNotifPos /10)*10<=4)
                sJours = getString(R.string.str_jours_234);
            else
                sJours = iNbJoursNotifPos <=1 ? getString(R.string.str_jours_1) : getString(R.string.str_jours_5more);
            if(iNbJoursNotif < 0)
            {
                EnvoiNotification(getString(R.string.str_notify_late, Math.abs(iNbJoursNotif), sJours));
            }
            else if(iNbJoursNotif <= _iAlerteDelay)
            {
                if(iNbJoursNotif == 1)
                {
                    EnvoiNotification(getString(R.string.str_notify_tomorrow));
                }
                else
                {
                    EnvoiNotification(getString(R.string.str_notify_soon, iNbJoursNotif, sJours));
                }
            }
            else
            {
                NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notifyManager.cancel(ID_NOTIFICATION);//removes the ongoing icon when re-created
            }
        }
    }

    /**
     * Posts the reminder under ID_NOTIFICATION, replacing any earlier one, including one from
     * TestoMemoService; tapping it opens ActivityParam. It is not ongoing here, so the user can
     * dismiss it.
     */
    private void EnvoiNotification(String sMessage)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pContentIntent = PendingIntent.getActivity(this, 0, new Intent( this,ActivityParam.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O )
        {
            notification = new Notification.Builder(this, msChannelID)
                    .setContentTitle(getString(R.string.str_notify_title))
                    .setContentText( sMessage )
                    .setSmallIcon(R.drawable.notificationunie)
                    .setColor(getResources().getColor(android.R.color.holo_purple))
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(false)
                    .setContentIntent(pContentIntent)
                    .setOngoing( false ).build();
        }else{
            notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.str_notify_title))
                    .setContentText(sMessage)
                    .setSmallIcon(R.drawable.notificationunie)
                    .setColor( getResources().getColor(android.R.color.holo_purple) )
                    .setWhen( System.currentTimeMillis() )
                    .setShowWhen(false)
                    .setContentIntent(pContentIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing( false ).build();
        }

        notificationManager.notify(ID_NOTIFICATION, notification);
    }

}
