/*
 * Turns the shared event list into system notifications. Verifie registers two channels, one of
 * high and one of low importance, then hands off to EnvoieNotificationsEvenements, which clears
 * earlier notifications and calls EnvoieNotificationEvenement for each event in
 * TMProprietes._tPharmacie. The discreet flag in TMProprietes._tSettings decides the channel,
 * text, icons and tap action of every notification, and it stops the loop after the first one that
 * is sent. Notification IDs come from a static counter, so notifications posted during one process
 * lifetime get distinct IDs and do not replace each other.
 */
package alsara.testomemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class TGestionnaireNotifications
{
    private int _iIntervalleInjection = 0;
    private int _iNextShotDay = 0;
    private int _iNextShotMonth = 0;
    private int _iNextShotYear = 0;
    private int _iAlerteDelay = 0;
    private int _iLastShotDay;
    private int _iLastShotMonth;
    private int _iLastShotYear;
    private int _iLastSideShot = 0;
    public final static int ID_NOTIFICATION = 198845; // Juste pour que ce soit fix
    /**
     * Starts at ID_NOTIFICATION and is increased after each post. Because it is static, it keeps
     * counting across calls for as long as the process lives.
     */
    private static int _iIDderniereNotification = ID_NOTIFICATION;
    /**
     * Both channel IDs are used when the channels are created and when notifications are built on
     * API 26+, so the two uses must stay identical.
     */
    public static final String msChannelID = "alsara.testomemo.CHANNEL_ID_STANDART";
    public static final String msChannelIDdiscret = "alsara.testomemo.CHANNEL_ID_DISCRET";

    /**
     * Channels are registered before anything is posted because on API 26+ a notification aimed at
     * an unregistered channel is not shown.
     */
    public static void Verifie(Context context)
    {
        // Initialisation des canaux de notification
        createNotificationChannel(context);

        EnvoieNotificationsEvenements(context); // on envoie juste les notifs de la liste évènements
    }
    /**
     * Always posts under the fixed ID_NOTIFICATION, so a repeated call replaces the same ongoing
     * notification rather than adding one. Tapping it opens ActivityParam.
     */
    private static void SendDummyNotification(Context context)
    {
        int iReqID = ID_NOTIFICATION;

        Intent LaunchIntent = new Intent(context, ActivityParam.class);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                LaunchIntent,
                PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context)
                .setContentTitle("test notification")
                .setContentText("dummy")
                .setSmallIcon(R.drawable.notification)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true) // La notification ne sera pas clearable
                .build();

        // déclencheur notification
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(iReqID, notification);
        Toast.makeText(context, "TM Dummy notification", Toast.LENGTH_LONG).show();
    }
    /**
     * Both channels take the same name and description strings and differ only in ID and
     * importance. The API check is needed because NotificationChannel exists only from API 26.
     */
    private static void createNotificationChannel(Context context)
    {
        // il faut créer des canaux
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // From API 26
        {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(msChannelID, name, importance);
            notificationChannel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);



            CharSequence nameDiscret = context.getString(R.string.channel_name);
            String descriptionDiscret = context.getString(R.string.channel_description);
            int importanceDiscret = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannelDiscreet = new NotificationChannel(msChannelIDdiscret, nameDiscret, importanceDiscret);
            notificationChannelDiscreet.setDescription(descriptionDiscret);
            notificationManager.createNotificationChannel(notificationChannelDiscreet);
        }
    }
    public static void EnvoieNotificationsEvenements(Context context)
    {
        // --------- Lance les notif de la liste des évènements à venir --------- //

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A SecurityException here is only printed, and the events are still posted afterwards.
        try{ manager.cancelAll(); } // on tente de clearer toutes les anciennes notifs persos
        catch(SecurityException se) { se.printStackTrace(); }

        // Ensures _tPharmacie and _tSettings exist when this runs from the background worker
        // without any activity having initialised them.
        TMProprietes.CheckInitialise(context);
        for(TEvenement E: TMProprietes._tPharmacie._tEvenements)
        {
            // Events that are not flagged return false, so they never end the discreet-mode loop.
            // Only an actually posted notification does.
            boolean bBreak = EnvoieNotificationEvenement(context, E);

            // en mode discret, une seule notification suffit
            if (TMProprietes._tSettings._estDiscret && bBreak) break;
        }
    }
    /**
     * Returns false only for an event without _estANotifier. Every other event is posted and
     * returns true.
     */
    public static boolean EnvoieNotificationEvenement(Context context, TEvenement tE)
    {   // rend true si à bien envoyé
        if (!tE._estANotifier) return false; // il est pas à notifier

        // -------- FAIS LA NOTIF POUR 1 SEUL EVENEMENT -------- //
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays null in discreet mode, so a discreet notification has no content action when
        // tapped.
        PendingIntent pendingIntent = null;
        if (!TMProprietes._tSettings._estDiscret)
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(context, MainActivity2.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        String sMessage = "";
        if (TMProprietes._tSettings._estDiscret)
        {
            // An empty custom discreet text falls back to the default spy message resource.
            if (TMProprietes._tSettings._sNotificationMessageDiscret.equals(""))
                sMessage = context.getString(R.string.str_set_notif_spy_message);
            else
                sMessage = TMProprietes._tSettings._sNotificationMessageDiscret;
        }
        else
        {
            // Builds "delay - detail". The separator is added only when both parts are non-empty:
            // delay "2 days" with detail "x" gives "2 days - x", delay "2 days" with empty detail
            // gives "2 days", and an empty delay with detail "x" gives "x".
            if ( (tE._sDelai != null) && (tE._sDelai.compareTo("") != 0) ) // delai null ou vide, ca flood
            {
                sMessage += tE._sDelai;
                if ((tE._sDetail != null) && (tE._sDetail.compareTo("") != 0)) // si pas detail nul ou vide, ca flood
                    sMessage += " - ";
            }
            if (tE._sDetail != null) sMessage += tE._sDetail;
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // From API 26 (oreo)
        {
            // From API 26 the channel's importance replaces per-notification priority, so no
            // priority is set here. In discreet mode the message becomes the title and the text is
            // empty. Otherwise the title is "product / event message". The timestamp is the event
            // date, or now when the event has none, and it is displayed only outside discreet
            // mode.
            notification = new Notification.Builder(context, TMProprietes._tSettings._estDiscret ? msChannelIDdiscret:msChannelID)
                    .setContentTitle(TMProprietes._tSettings._estDiscret ? sMessage : tE._sNomProduit + " / " + tE._sMessage)
                    .setContentText(TMProprietes._tSettings._estDiscret ? "" : sMessage)
                    .setSmallIcon(TMProprietes._tSettings._estDiscret ? R.drawable.icons8_info_24 : R.drawable.notificationunie)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), TMProprietes._tSettings._estDiscret ? R.drawable.icons8_info_24 : R.drawable.logotransparent2))
                    .setColor(TMProprietes._tSettings._estDiscret ? context.getResources().getColor(android.R.color.black) : context.getResources().getColor(android.R.color.holo_purple))
                    .setWhen(tE._tDateEvenement!=null ? tE._tDateEvenement.getTime() : System.currentTimeMillis())
                    .setShowWhen(!TMProprietes._tSettings._estDiscret)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .build();

            Log.i("TGestNotifications", "Notif envoyée");
        }
        else
        {
            // Without channels, the discreet/normal distinction is carried by an explicit low or
            // high priority, matching the two channel importances. No large icon is set on this
            // path.
            notification = new Notification.Builder(context)
                    .setContentTitle(TMProprietes._tSettings._estDiscret ? sMessage : tE._sNomProduit + " / " + tE._sMessage)
                    .setContentText(TMProprietes._tSettings._estDiscret ? "" : sMessage)
                    .setSmallIcon(TMProprietes._tSettings._estDiscret ? R.drawable.icons8_info_24 : R.drawable.notificationunie)
                    .setColor(TMProprietes._tSettings._estDiscret ? context.getResources().getColor(android.R.color.black) : context.getResources().getColor(android.R.color.holo_purple))
                    .setWhen(tE._tDateEvenement!=null ? tE._tDateEvenement.getTime() : System.currentTimeMillis())
                    .setShowWhen(!TMProprietes._tSettings._estDiscret)
                    .setContentIntent(pendingIntent)
                    .setPriority(TMProprietes._tSettings._estDiscret ? Notification.PRIORITY_LOW : Notification.PRIORITY_HIGH)
                    .setOngoing(false)
                    .build();
        }

        // Post-increment: this notification takes the current value and the next one gets the
        // value after it.
        manager.notify(_iIDderniereNotification++, notification);
        return true;
    }
}
