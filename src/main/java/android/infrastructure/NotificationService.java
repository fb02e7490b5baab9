/*
 * Runs as a background service that polls for notifications on a fixed interval, acknowledges them
 * and shows the last one in the status bar. A one-shot Timer posts a message to a Handler, which
 * polls and arms a new timer, so polls repeat every interval; the interval is read in seconds from
 * shared preferences. initialize must first supply the activity name and notification id, and
 * until then each poll returns without a request. An authorization failure fetches a new access
 * token in the background and replays the failed call.
 */
package android.infrastructure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.common.AuthorizationFailedListener;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeContext;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NotificationService extends Service {

	public static String apn = "apn.example";
	
	/**
	 * Set by initialize; null and -1 mean not initialized.
	 */
	private static String _activityName;
	private static int _ticketTextId = -1;
	
	private int _pollInterval;
	private HttpEngineCallback _notificationQueryCallback;
	private NotificationQueryInvokeItem _notificationQueryItem;
	/**
	 * Replaced by each successful query and read by showNotification.
	 */
	private ArrayList<NotificationInfo> _notificationPushList = new ArrayList<NotificationInfo>();
	
	private SharedPreferences _setting;
	private static final String NOTIFICATION_LAST_POLL_TIME_KEY = "NotificationLastPollTime";
	private static final String NOTIFICATION_POLL_INTERVAL_KEY = "NotificationPollInterval";
	private static final String CONFIG_FILE_NAME = "NotificationConfig";
	/**
	 * Seconds: 3 * 60 * 60 = 10800, three hours.
	 */
	private static final int DEFAULT_POLL_INTERVAL = 3 * 60 * 60;

	private Timer _timer = null;
	
	@Override
	public void onCreate() {
		
		_setting = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		_pollInterval = getNotificationPollInterval();
		
		startTimer();
		super.onCreate();
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Reloading here lets an interval saved by setNotificationPollInterval take effect on the
		// next start command. startTimer discards the pending poll, so the wait starts over.
		_setting = getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		_pollInterval = getNotificationPollInterval();
		
		startTimer();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void initialize(String activityName, int ticketTextId)
	{
		_activityName = activityName;
		_ticketTextId = ticketTextId;
	}

	@Override
	public void onDestroy() {
		if (_timer != null)
			_timer.cancel();
		// Drops a poll message that was already posted but not yet handled.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Created with the service instance, so it runs on the looper of the thread that constructs
	 * the service, not on the Timer thread.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	         case 1:
	        	 getNotification();
	        	 // The timer is one-shot, so it is re-armed after each poll.
	        	 _timer.cancel();
	        	 startTimer();
	            break;
	        }
	        super.handleMessage(msg);
	    }

	};
	
	public void startTimer() {

		if (_timer != null)
			_timer.cancel();
		_timer = new Timer();
		// Converts seconds to milliseconds in int arithmetic, which holds for intervals up to
		// 2,147,483 seconds; the default gives 10,800,000 ms.
		_timer.schedule(new NotificationTimeTask(), _pollInterval * 1000);
	}
	
	private class NotificationTimeTask extends TimerTask {
		 @Override
		 public void run() {
			 // Runs on the Timer thread and only hands the work to the handler.
			 Message message = new Message();
			 message.what = 1;
			 handler.sendMessage(message);
		 }
	}
	
	private void getNotification() {
		
		boolean connected = DeviceUtility.isNetWorkAvailable(getBaseContext());
		if (connected)
		{
			// Without initialize there is no activity to open and no id to notify with, so nothing
			// is requested.
			if(_ticketTextId == -1 || TextUtils.isEmpty(_activityName))
				return;
			else
			{
				_notificationQueryItem = new NotificationQueryInvokeItem();
				final HttpEngine engine = new HttpEngine(PlanetService.planetRootUrl, PlanetConfiguration.getAccessToken(),
						new AuthorizationFailedListener() {

							@Override
							public void onAuthorizationFailed(
									HttpEngine httpEngine,
									HttpInvokeContext invokeInfo) {

								// Refreshes the token and replays the failed call with its saved
								// context.
								new GetAccessTokenTask(httpEngine, invokeInfo).execute();
							}
						});
						
				_notificationQueryCallback = new HttpEngineCallback() {
			
					@Override
					public void handleSuccess(HttpInvokeItem invokeItem, boolean isCached) {
						// Reads the list produced by
						// NotificationQueryInvokeItem.deserializeResult.
						_notificationPushList = _notificationQueryItem.getOutput();
						ArrayList<Guid> notificationIds = new ArrayList<Guid>();
						for(NotificationInfo notification : _notificationPushList)
							notificationIds.add(notification.getId());
						
						// acknowledge the GET operation
						if (notificationIds.size() > 0)
						{
							NotificationAcknowledgeInvokeItem acknowledgeInvokeItem = new NotificationAcknowledgeInvokeItem(notificationIds);
							// Sent with no callback, so its result is not checked and the
							// notification is shown without waiting for it.
							engine.invokeAsync(acknowledgeInvokeItem, 3, false, null);
						}
						
						showNotification();
					}
			
					@Override
					public void handleFailure(HttpInvokeItem invokeItem, boolean isCached) {
						Logger.info("NotificationService", "getNotification failed");
					}
				};
				engine.invokeAsync(_notificationQueryItem, 3, false, _notificationQueryCallback);
			}
		}
	}
	
	private void showNotification()
	{	
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence from = "";
		int pushSum = _notificationPushList.size();
		if(pushSum > 0)
		{	
			// Only the last entry of the list is shown.
			NotificationInfo notification = _notificationPushList.get(pushSum - 1);
			JSONObject jContent =JsonUtility.parseToJsonObject(notification.getContent());
			// Content is JSON text; a missing TicketText gives an empty string.
			String ticketText = jContent.optString("TicketText");	
			
			Context context = getApplicationContext();
			Intent notificationIntent =new Intent();
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.setClassName(context, _activityName);
		    PendingIntent contentIntent =PendingIntent.getActivity( context,0,notificationIntent, 0);
		    
			Notification n = new Notification(R.drawable.ic_launcher, ticketText, System.currentTimeMillis());
			n.flags =Notification.FLAG_AUTO_CANCEL;
			n.setLatestEventInfo(this, from, ticketText,contentIntent);
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			// Uses a fixed id, so each new notification replaces the previous one.
			nm.notify(_ticketTextId, n);	
		}
	}
	
	public void setNotificationLastPollTime(long lastPollTime)
	{
		SharedPreferences.Editor editor = _setting.edit();
		editor.putLong(NOTIFICATION_LAST_POLL_TIME_KEY, lastPollTime);
		editor.commit();
	}
	
	public long getNotificationLastPollTime()
	{
		// Returns 0 when no poll time has been stored.
		return _setting.getLong(NOTIFICATION_LAST_POLL_TIME_KEY, 0);
	}
	
	/**
	 * Only persists the value; the running timer keeps the old one until onCreate or
	 * onStartCommand reloads it.
	 */
	public void setNotificationPollInterval(int pollIntervalSec)
	{
		SharedPreferences.Editor editor = _setting.edit();
		editor.putInt(NOTIFICATION_POLL_INTERVAL_KEY, pollIntervalSec);
		editor.commit();
	}
	
	private int getNotificationPollInterval()
	{
		return _setting.getInt(NOTIFICATION_POLL_INTERVAL_KEY, DEFAULT_POLL_INTERVAL);
	}
	
	public static String getFullApnUrl(String url) {
		
		// For example, "Notifications/Acknowledge" is joined to apn.
		return UrlUtility.combine(apn, url);
	}
	
	/**
	 * Static, so it holds only the engine and the call context needed for the replay.
	 */
	private static class GetAccessTokenTask extends AsyncTask<Void, Void, Boolean>
	{		
		private HttpEngine _engine;
		private HttpInvokeContext _context;

		public GetAccessTokenTask(HttpEngine engine, HttpInvokeContext context)
    	{
    		this._engine = engine;
    		this._context = context;
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{
				_engine.setAccessToken(PlanetService.getAccessToken(null));
			}
			catch (Exception e)
			{
				Logger.error("NotificationService", "Get AccessToken failed", e);
				// Returning false skips the replay in onPostExecute.
				return false;
			}
			return true;
		}
		
		@Override
        protected void onPostExecute(Boolean gotAccessToken)
		{
			if (gotAccessToken) {
                // Runs on the UI thread after the token is set and repeats the original call with
                // its saved parameters and callback.
                _engine.invokeAsync(_context.item, _context.invokeType, _context.isCallbackOnUIThread,  _context.callback);
            }
			super.onPostExecute(gotAccessToken);
		}
		
	}
}
