/*
 * Background service that polls the server for pending notifications, shows the newest one in the
 * status bar and acknowledges every id it fetched. On creation it registers a repeating alarm that
 * broadcasts to QueryNotificationBroadcastReceiver. It also starts a one-shot Timer that, when it
 * fires, queries the server and re-arms itself, so polling repeats each hour. The static
 * showNotification methods are shared with the receiver and post only when an access token is
 * stored. The service is started rather than bound, since onBind returns null.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	/**
	 * Activity opened when a notification is tapped. It is static, so setActivityName changes it
	 * for all later polls.
	 */
	private static String _activityName = "com.obrevan.leadersgene.coachee.activity.WelcomeActivity";
	/**
	 * 60 * 60 = 3600 seconds, so the timer fires one hour after each scheduling.
	 */
	private int _pollInterval = 60 * 60; // seconds as unit
	private Context _context;
	private QueryServerNotifications notificationQueryItem;
	private Timer timer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Called with this as the context before _context is assigned. Only the context argument
		// is used; the two widget arguments are ignored.
		onUpdate(this, null, null);
		_context = this;
		startTimer();

		super.onCreate();
	}

	public static void setActivityName(String activityName) {
		_activityName = activityName;

	}

	/**
	 * Sets a wake-up alarm that fires now and then every 3600 * 1000 / 4 = 900,000 ms, which is 15
	 * minutes. Because request code 0 with the same intent yields the same PendingIntent, a repeat
	 * call replaces the existing alarm instead of adding a second one.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent intent = new Intent(context,
				QueryNotificationBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				3600 * 1000 / 4, pendingIntent);
	}

	/**
	 * Each call creates a new Timer with a single run after _pollInterval * 1000 = 3,600,000 ms.
	 * Repetition comes only from the task calling this method again.
	 */
	public void startTimer() {
		timer = new Timer();
		timer.schedule(new NotificationTimeTask(), _pollInterval * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Refreshes the context on every start command, so the timer task has one to query with.
		_context = this;

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Cancels the pending run so that no poll fires after the service is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's own thread. It cancels the timer that ran it and starts a fresh one, so
	 * at most one run is scheduled at a time.
	 */
	private class NotificationTimeTask extends TimerTask {

		@Override
		public void run() {
			Logger.info("NotificationService", "I'm alive.");
			if (_context != null)
				getNotification(_context);
			timer.cancel();
			startTimer();
		}
	}

	/**
	 * Fetches the pending notifications for this installation through the app's shared HTTP
	 * engine. On success it shows them and sends an Acknowledge for all returned ids without
	 * waiting for its result.
	 */
	void getNotification(Context context) {
		notificationQueryItem = new QueryServerNotifications(
				DirectoryConfiguration.getClientInstallationId(context));
		CoacheeApp.getApnEngine().invokeAsync(notificationQueryItem, 3, false,
				new HttpEngineCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void handleSuccess(HttpInvokeItem req,
							boolean isFromCache) {

						// getOutput returns the list built by
						// QueryServerNotifications.deserializeResult.
						ArrayList<NotificationInfo> list = ((QueryServerNotifications) req)
								.getOutput();

						// An empty list shows nothing and acknowledges nothing.
						if (list.size() > 0) {
							showNotification(_activityName, list,
									getApplicationContext());
							ArrayList<String> notificationIdsList = new ArrayList<String>();
							for (NotificationInfo notificationInfo : list) {

								notificationIdsList.add(notificationInfo.id
										.toString());

							}
							// After the size check above, this holds one id per notification, so
							// it is non-empty here.
							if (notificationIdsList.size() > 0)
								CoacheeApp.getApnEngine().invokeAsync(
										new Acknowledge(notificationIdsList), 3,
										false, null);
						}
					}

					// Failures are ignored, and the next timer run simply asks again.
					@Override
					public void handleFailure(HttpInvokeItem req,
							boolean isFromCache) {
					}
				});
	}

	/**
	 * Public entry point that passes -1, which the overload turns into FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void showNotification(String activityName,
			ArrayList<NotificationInfo> notifications, Context context) {
		if (!TextUtils.isEmpty(DirectoryConfiguration.getAccessToken(context)))
			showNotification(activityName, -1, notifications, context);
	}

	/**
	 * Posts one notification whose text is the content of the last list item; the earlier items
	 * only make the list non-empty. The fixed id 1 means each post replaces the previous one
	 * instead of stacking.
	 */
	@SuppressWarnings("deprecation")
	protected static void showNotification(String activityName, int intentType,
			ArrayList<NotificationInfo> notifications, Context context) {
		if (!TextUtils.isEmpty(DirectoryConfiguration.getAccessToken(context))) {
			if (notifications.size() > 0) {
				String msg = notifications.get(notifications.size() - 1).content;

				Intent resultIntent = new Intent();
				// -1 selects clear-top. Any other value is used directly as the intent's flags.
				if (intentType == -1)// clear top
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				else
					resultIntent.setFlags(intentType);
				resultIntent.setClassName(context, activityName);
				// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
				// PendingIntent, and the newest intent overwrites its contents.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.ic_logo)
						.setContentTitle(
								context.getResources().getString(
										R.string.app_name)).setContentText(msg)
						.setTicker(msg).setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setContentIntent(resultPendingIntent);

				// Gets an instance of the NotificationManager service
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotificationManager.notify(1, mBuilder.getNotification());
			}
		}
	}

	/**
	 * Removes every notification this app has posted, not only the one with id 1.
	 */
	public static void clearNotificaiton(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
