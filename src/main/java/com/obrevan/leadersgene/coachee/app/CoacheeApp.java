/*
 * Application subclass that publishes itself through a static field when created and offers
 * process-wide helpers: one reusable toast, two image services and lazily built HTTP engines for
 * several service roots. Every engine except the global directory one re-reads the access token
 * from DirectoryConfiguration each time its getter runs. On an authorization failure, the shared
 * listener signs in again with the stored credentials, saves the new token and pushes it to the
 * engines. The static helpers use app, so they work only after onCreate has run.
 */
package com.obrevan.leadersgene.coachee.app;

import android.app.Application;
import android.common.AuthorizationFailedListener;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeContext;
import android.common.http.HttpInvokeItem;
import android.widget.Toast;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadergene.common.invokeitems.UserLogin;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.utils.ImageService;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;

public class CoacheeApp extends Application {

	public static CoacheeApp app;
	
	public static int appCode = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the image services created below and every static helper can use the
		// application context.
		app = this;
		
		avatarImageService = new ImageService(this,
				Urls.AvatarRootUrl);
		
		imageService = new ImageService(this,
				Urls.getImageRootUrl(app), Guids.imageServiceId);
		
		HttpCacheDb.init(this);
	}
	
	/**
	 * One Toast is kept and given new text, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private static Toast toast = null;
	
	public static void showToast(String text){
		
		if(toast == null){
			toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		
		toast.show();
	}
	
	public static void showToast(int resid){
		
		if(toast == null){
			toast = Toast.makeText(app, resid, Toast.LENGTH_SHORT);
		}else{
			toast.setText(resid);
		}
		
		toast.show();
	}
	
	// No access token or AuthorizationFailedListener is set for this engine.
	private static HttpEngine globalDirectoryEngine;
	public static HttpEngine getGlobalDirectoryEngine() {
		if (globalDirectoryEngine == null) {
			globalDirectoryEngine = new HttpEngine(
					Urls.GLOBAL_DIRECTORY_URL, null, null);
		}
		return globalDirectoryEngine;
	}
	
	private static HttpEngine directoryEngine;
	/**
	 * The service address is fixed when the engine is first created; later calls only refresh the
	 * token.
	 */
	public static HttpEngine getDirectoryEngine() {
		if(directoryEngine == null){
			directoryEngine = new HttpEngine(
					DirectoryConfiguration.getDefaultDirectoryService(app),
					DirectoryConfiguration.getAccessToken(app), authorizeFailedListener);
		}else{
			directoryEngine.setAccessToken(DirectoryConfiguration.getAccessToken(app));
		}
		return directoryEngine;
	}
	

	private static HttpEngine leaderEngine;
	public static HttpEngine getLeaderEngine() {
		if(leaderEngine == null){
			leaderEngine = new HttpEngine(
					Urls.LEADER_ROOT_URL,
					DirectoryConfiguration.getAccessToken(app), authorizeFailedListener);
		}else{
			leaderEngine.setAccessToken(DirectoryConfiguration.getAccessToken(app));
		}
		return leaderEngine;
	}
	
	/**
	 * The sign-in callback below does not touch this engine, but it still gets the new token the
	 * next time this getter runs, because the token is re-read from DirectoryConfiguration.
	 */
	private static HttpEngine feedbackEngine;
	public static HttpEngine getFeedbackEngine() {
		if(feedbackEngine == null){
			feedbackEngine = new HttpEngine(
					Urls.FEEDBACK_ROOT_URL,
					DirectoryConfiguration.getAccessToken(app), authorizeFailedListener);
		}else{
			feedbackEngine.setAccessToken(DirectoryConfiguration.getAccessToken(app));
		}
		return feedbackEngine;
	}
	
	private static HttpEngine notificationHubEngine;
	public static HttpEngine getNotificationHubEngine() {
		if(notificationHubEngine == null){
			notificationHubEngine = new HttpEngine(
					Urls.NOTIFICATION_ROOT_URL,
					DirectoryConfiguration.getAccessToken(app), authorizeFailedListener);
		}else{
			notificationHubEngine.setAccessToken(DirectoryConfiguration.getAccessToken(app));
		}
		return notificationHubEngine;
	}
	
	private static HttpEngine apnEngine;
	public static HttpEngine getApnEngine() {
		if(apnEngine == null){
			apnEngine = new HttpEngine(
					Urls.APN_ROOT_URL,
					DirectoryConfiguration.getAccessToken(app), authorizeFailedListener);
		}else{
			apnEngine.setAccessToken(DirectoryConfiguration.getAccessToken(app));
		}
		return apnEngine;
	}

	public static ImageService avatarImageService;
	public static ImageService imageService;
	
	public static boolean isAutoSignIn = true;
	/**
	 * Signs in again with the account name, password and corporation display name from
	 * UserConfiguration, plus the installation id and appCode.
	 */
	public static AuthorizationFailedListener authorizeFailedListener = new AuthorizationFailedListener() {	
		@Override
		public void onAuthorizationFailed(HttpEngine httpEngine,
				HttpInvokeContext context) {
			// auto sign in
			String accountName = UserConfiguration.getAccountName(app);
			String accountPwd = UserConfiguration.getAccountPassword(app);
			String corporationDisplayName = UserConfiguration.getCorporationDisplayName(app);
			
			UserLogin item = new UserLogin(accountName, accountPwd, corporationDisplayName,
					DirectoryConfiguration.getClientInstallationId(app), appCode);
			
			HttpEngineCallback callback = new HttpEngineCallback() {
				
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
					UserLogin.Result userLoginInput = ((UserLogin)item).getOutput();
					// A null output leaves every token unchanged, and handleFailure also does
					// nothing.
					if(userLoginInput != null){
						// Saved first, so any engine obtained through its getter afterwards also
						// reads the fresh token.
						DirectoryConfiguration.setAccessToken(app, userLoginInput.accessToken);
						getDirectoryEngine().setAccessToken(userLoginInput.accessToken);
						getLeaderEngine().setAccessToken(userLoginInput.accessToken);
						getNotificationHubEngine().setAccessToken(userLoginInput.accessToken);
						getApnEngine().setAccessToken(userLoginInput.accessToken);
						
						// After a successful sign-in, sends a UserPoint for the current user with
						// two zero values and no callback, so its outcome is not observed.
						UserPoint userPoint = new UserPoint(UserConfiguration.getUserId(app), 0, 0);
						getLeaderEngine().invokeAsync(userPoint, 3, false, null);
					}
				}
				
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
					
				}
			};
			
			getLeaderEngine().invokeAsync(item, 3, true, callback);
		}
	};

	public static ReflectionDialogueActivity currentActivity;
	public static Guid currentActivityTaskId;
}
