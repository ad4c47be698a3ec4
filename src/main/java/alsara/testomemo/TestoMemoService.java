/*
 * Keeps a started service that re-checks the injection reminder for as long as it lives, next to
 * the job-based checks. Each start calls TGestionnaireNotifications.Verifie and restarts a
 * java.util.Timer. The timer task hands control back to the starting thread through a Handler
 * before calling CheckNotify, so reading the preferences and posting run there and not on the
 * timer thread. CheckNotify and the reminder helpers follow TestoMemoJobService and post under the
 * same ID_NOTIFICATION, so reminders from either class replace one another; the reminder posted
 * here is ongoing.
 */
package alsara.testomemo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that posts event notifications at each start. It then checks the next injection
 * date on an hourly timer, one at a time, until the service is destroyed.
 */
public class TestoMemoService extends Service{
	/**
	 * Action of the broadcast intent that onCreate wraps in mAlarmIntent.
	 */
	public static final String msAlarmString = "alsara.testomemo.ALARM_CHECK";
	private int			_iLastShotYear;
	private int			_iLastShotMonth;
	private int			_iLastShotDay;
	private int		_iIntervalleInjection	= 0;

	private final IBinder mBinder = new MyBinder();
	/**
	 * Set to true by onStartCommand; it is static, so it can be read without a service instance.
	 */
	public static boolean	_isServiceRunning;

	/**
	 * Alarm service and a broadcast PendingIntent for msAlarmString, both prepared in onCreate.
	 */
	AlarmManager mAlarm;
	PendingIntent mAlarmIntent;

	private int		_iNextShotYear	= 0;
	private int		_iNextShotMonth	= 0;
	private int		_iNextShotDay	= 0;
	private int		_iAlerteDelay	= 0;
	private int		_iLastSideShot	= 0;
	/**
	 * Timer that drives CheckNotify; it is replaced on each start and cancelled in onDestroy.
	 */
	private Timer	_tTimer;
	
	@Override
	public void onCreate(){
		mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		mAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(msAlarmString), PendingIntent.FLAG_IMMUTABLE );

		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		// A toast and a 2000 ms vibration signal that the service is being destroyed.
		Toast.makeText(getApplicationContext(), "TM Destroy", Toast.LENGTH_LONG).show();
		Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
		vibrator.vibrate(2000);
		// Cancelling the timer stops the hourly checks; the null test covers a service destroyed
		// before its first start.
		if (_tTimer != null) _tTimer.cancel();

		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent){
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		_isServiceRunning = true;
		CheckNTime();

		// START_STICKY asks the system to recreate the service after it is killed; the restart may
		// pass a null intent, which this method never reads.
		return START_STICKY;
	}

	/**
	 * Test notification under ID 1998, ongoing, followed by a toast.
	 */
	private void SendDummyNotification(){
		PendingIntent pContentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this,ActivityParam.class), PendingIntent.FLAG_UPDATE_CURRENT);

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
	 * Same channel ID and reminder ID as TestoMemoJobService, so both classes share the channel
	 * and replace each other's reminder.
	 */
	public static final String msChannelID = "alsara.testomemo.CHANNEL_ID";
	public static final int ID_NOTIFICATION = 1988;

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


	/**
	 * The notification check runs first, and then the timer is restarted.
	 */
	private void CheckNTime()
	{
		TGestionnaireNotifications.Verifie(this);

		InitialiseCheck();
	}

	/**
	 * Same decision table as TestoMemoJobService.CheckNotify. Here it runs on the thread that
	 * created the Handler in InitialiseCheck.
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
			// The last digit of |n| chooses the plural form: 2 to 4, as for 3 or 22, takes the 234
			// form, and otherwise the 1 form or the 5-and-more form applies.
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
				// Cancelling matters here because the reminder is ongoing and the user cannot
				// dismiss it.
				NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notifyManager.cancel(ID_NOTIFICATION);//removes the ongoing icon when re-created
			}
		}
	}

	/**
	 * Ongoing reminder that stays until CheckNotify cancels it or replaces it with a newer message
	 * under ID_NOTIFICATION.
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
					.setOngoing( true ).build();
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
					.setOngoing( true ).build();
		}

		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	/**
	 * Same nine-byte layout as in the job service: interval, last day, month, year minus 2000,
	 * next day, month, year minus 2000, alert delay and side. Bytes past the end of the file read
	 * as -1.
	 */
	private void ChargeFichierParametres()
	{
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

			editor.commit();

		} catch(Exception e) { /* Chargement fichier indisponible / undetectable */ }
	}

	/**
	 * Missing keys give 0, or 3 for the alert delay; a next year of 0 makes CheckNotify return
	 * early.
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

	private void InitialiseCheck(){
		// A new start replaces the check of the one before.
		if (_tTimer != null) _tTimer.cancel();
		_tTimer = new Timer();
		// Bound to the calling thread, the main thread of onStartCommand, whose Looper it needs;
		// posting to it takes CheckNotify off the Timer's background thread.
		Handler handler = new Handler();

		// premier contrôle après 5 min, puis toutes les heures
		_tTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				handler.post(new Runnable(){
					@Override
					public void run(){
						TestoMemoService.this.CheckNotify();
					}

				});}
		}, 300_000, 3600_000);
	}


	/**
	 * Same day computation as the job service: rounded whole days, with a zero-based month in
	 * Calendar.set.
	 */
	private long CalculeNbJoursAvantInjection()
	{
		Calendar calendrierDate1 = Calendar.getInstance();
		Date date1 = calendrierDate1.getTime();

		Calendar calendrierDate2 = Calendar.getInstance();
		// Only the date fields change; the hour, minute and second of now stay, which keeps the
		// difference close to whole days.
		calendrierDate2.set(_iNextShotYear, _iNextShotMonth, _iNextShotDay);

		Date date2 = calendrierDate2.getTime();

		long millisecondsDate1 = date1.getTime();
		long millisecondsDate2 = date2.getTime();

		long millisecondesDiff = millisecondsDate2 - millisecondsDate1;

		long diferenceDate = Math.round(millisecondesDiff / 86400000.0);

		return diferenceDate;
	}
	
	/**
	 * Gives a bound client direct access to this service instance.
	 */
	public class MyBinder extends Binder {
		TestoMemoService getService()
		{
			return TestoMemoService.this;
		}
	}
}
