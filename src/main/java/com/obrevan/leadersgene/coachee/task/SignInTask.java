/*
 * Runs the sign-in for a LoginActivity as a chain of asynchronous HTTP calls, each started from
 * the success callback of the one before. First the user name is looked up in the global directory
 * to find the corporation and its service endpoints, which are stored. Then this client is
 * installed with the corporation's directory, and then the user logs in to the leader service.
 * After a successful login the access token goes to every engine, the credentials and user id are
 * saved, notification parameters are sent, and the user is taken to the main screens. Failures in
 * the lookup, install, login and user-detail steps call activity.loaded(); the last two do so only
 * for failures that are not from the cache.
 */
package com.obrevan.leadersgene.coachee.task;

import android.common.Guid;
import android.common.PageNotFoundListener;
import android.common.UrlUtility;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.text.TextUtils;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.garmedor.directory.invokeitems.Install;
import com.garmedor.directory.invokeitems.LookupCorporationServices;
import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadergene.common.invokeitems.GetCorporationInformation;
import com.obrevan.leadergene.common.invokeitems.UserLogin;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.GrowthTreeActivity;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.Urls;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.notification.NotificationService;
import com.obrevan.leadersgene.coachee.notification.UpdateNotificationParameters;

import java.util.HashMap;

public class SignInTask {
	
	private LoginActivity activity;
	/**
	 * These values are kept in fields because the private signIn(), showDialog and
	 * getCorpLogoImage run later from callbacks and read them there.
	 */
	private String corpDisplayName;
	private String userName;
	private String pwd;
	
	public SignInTask(LoginActivity fragmentActivity){
		this.activity = fragmentActivity;
	}
	
	public void signIn(String corpDisplayName, final String _userName, final String _pwd){
		
		activity.loading();
		this.corpDisplayName = corpDisplayName;
		userName = _userName;
		pwd = _pwd;
		
		// A page-not-found from the global directory is reported as a wrong user name or password.
		// The listener is replaced on every call, and it posts to the UI thread so the activity
		// can be updated whatever thread the engine calls back on.
		CoacheeApp.getGlobalDirectoryEngine().pageNotFound = new PageNotFoundListener() {
			@Override
			public void onPageNotFound() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.loaded();
						CoacheeApp.showToast(R.string.username_or_pwd_wrong);
					}
				});
			}
		};
		
		// Step one: the user name alone identifies the corporation and its service endpoints.
		CoacheeApp.getGlobalDirectoryEngine().invokeAsync(new LookupCorporationServices(_userName), 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				LookupCorporationServices.Result result = ((LookupCorporationServices)item)
						.getOutput();
				// Store each endpoint the lookup returned. Then point the shared image service at
				// the image root URL combined with the app's image service id.
				DirectoryConfiguration.setCorporationId(activity,
						result.CorporationId);
				DirectoryConfiguration.setDefaultAndroidApnService(activity,
						result.DefaultAndroidApnService);
				DirectoryConfiguration.setDefaultDirectoryService(activity,
						result.DefaultDirectoryService);
				DirectoryConfiguration.setDefaultNotificationHubService(
						activity, result.DefaultNotificationHubService);
				DirectoryConfiguration.setDefaultImageService(activity,
						result.DefaultImageService);
				DirectoryConfiguration.setDefaultAudioService(activity,
						result.DefaultAudioService);
				DirectoryConfiguration.setDefaultTalkTimeService(activity,
						result.DefaultTalkTimeService);
				CoacheeApp.imageService._imageServiceUrl = UrlUtility.combine(
						Urls.getImageRootUrl(activity),
						Guids.imageServiceId.toString());

				// Step two: install this app client for the corporation. Login starts only after
				// this succeeds; UserLogin reads the client installation id back from
				// DirectoryConfiguration.
				Install install = new Install(activity.getApplication(),
						result.CorporationId, Guids.appId,
						Guids.appClientId, R.raw.vendor_id);
				CoacheeApp.getDirectoryEngine().invokeAsync(install, 3,
						true, new HttpEngineCallback() {
							@Override
							public void handleSuccess(
									HttpInvokeItem item, boolean isCache) {
								// 先安装成功,再登陆
								signIn();
							}

							@Override
							public void handleFailure(
									HttpInvokeItem item, boolean isCache) {
								activity.loaded();
							}
						});
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				activity.loaded();
			}
		});
	}

	/**
	 * Step three: log in with the saved credentials. On a non-null result the token is set on all
	 * four engines before showDialog runs, so every request after this one carries it.
	 */
	private void signIn() {
		//登陆
		CoacheeApp
				.getLeaderEngine()
				.invokeAsync(
						new UserLogin(
								userName,
								pwd,
								corpDisplayName,
								DirectoryConfiguration
										.getClientInstallationId(activity),
								CoacheeApp.appCode),
								3,
								true,
								new HttpEngineCallback() {
									@Override
									public void handleSuccess(HttpInvokeItem item,
											boolean isCache) {
										UserLogin.Result result = ((UserLogin) item)
												.getOutput();
										if (result != null) {
											CoacheeApp
													.getDirectoryEngine()
													.setAccessToken(
															result.accessToken);
											CoacheeApp
													.getLeaderEngine()
													.setAccessToken(
															result.accessToken);
											CoacheeApp
													.getNotificationHubEngine()
													.setAccessToken(
															result.accessToken);
											CoacheeApp.getApnEngine().setAccessToken(
													result.accessToken);

											showDialog(result);
										}
									}
	
									@Override
									public void handleFailure(
											HttpInvokeItem item, boolean isCache) {
										// Failures served from the cache are ignored, so only a
										// failure of the live request clears the loading state.
										if (!isCache) {
											activity.loaded();
										}
									}
								});
	}
	
	/**
	 * Branches on result.code rather than showing a dialog. 0 is success, -1 and -2 both mean a
	 * wrong user name or password, and any other code means a wrong corporation.
	 */
	public void showDialog(UserLogin.Result result) {
		if (result.code == 0){
			// The credentials are saved for any code 0, before the user id and token are checked.
			UserConfiguration.setCorporationDisplayName(activity, corpDisplayName);
			UserConfiguration.setAccountName(activity, userName);
			UserConfiguration.setAccountPassword(activity, pwd);
			if (Guid.isNullOrEmpty(result.userId)
					|| TextUtils.isEmpty(result.accessToken)) {
				activity.loaded();
			} else {
				// When a different user signs in, the HTTP cache is cleared so responses cached
				// for the previous user are not reused.
				if(!result.userId.equals(UserConfiguration.getUserId(activity))){
					DirectoryConfiguration.setUserId(activity, result.userId);
					UserConfiguration.setUserId(activity, result.userId);
					HttpCacheDb.clearCacheDb();
				}
				DirectoryConfiguration.setAccessToken(activity,
						result.accessToken);

				UpdateNotificationParameters updateNotificationParameters = new UpdateNotificationParameters(
						DirectoryConfiguration.getCorporationId(activity),
						UserConfiguration.getUserId(activity),
						DirectoryConfiguration
								.getClientInstallationId(activity));
				// The notification hub engine gets a JSON content type header before the
				// parameters are sent. No callback is passed, so the outcome of that call is not
				// observed.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				CoacheeApp.getNotificationHubEngine().setHeaders(headers);
				CoacheeApp.getNotificationHubEngine().invokeAsync(
						updateNotificationParameters, 3, true, null);
				
				NotificationService.clearNotificaiton(activity);
				
				// Reports a user point with both values at zero, also without a callback.
				UserPoint item = new UserPoint(UserConfiguration.getUserId(activity), 0, 0);
				CoacheeApp.getLeaderEngine().invokeAsync(item, 3, false, null);
				// Navigation is skipped if the login activity is already finishing. When a user
				// name is stored, this starts the notification service, opens the main screen with
				// tabId set to idpLiteBtn, opens the growth tree on top of it, and closes the
				// login screen. Otherwise queryUserName fetches the name first and then does the
				// same navigation.
				if (!activity.isFinishing()) {
					if (UserConfiguration.getUserName(activity) != null) {
						Intent i1 = new Intent(activity, NotificationService.class);
						activity.startService(i1);
						Intent i2 = new Intent(activity, MainFragmentActivity.class);
						i2.putExtra("tabId", R.id.idpLiteBtn);
						activity.startActivity(i2);
						Intent i3 = new Intent(activity, GrowthTreeActivity.class);
						activity.startActivity(i3);
						activity.finish();
					} else {
						queryUserName(result.userId);
					}
				}
			}
			
			// Runs for any code 0 result, including when the user id or token check above failed.
			getCorpLogoImage();
		}else if(result.code == -1){
			activity.loaded();
			CoacheeApp.showToast(R.string.username_or_pwd_wrong);
		}else if(result.code == -2){
			activity.loaded();
			CoacheeApp.showToast(R.string.username_or_pwd_wrong);
		}else{
			activity.loaded();
			CoacheeApp.showToast(R.string.corporation_wrong);
		}
	}
	
	/**
	 * Saves the corporation's launch image id. A failure is not reported.
	 */
	public void getCorpLogoImage(){
		CoacheeApp.getLeaderEngine().invokeAsync(
				new GetCorporationInformation(corpDisplayName), 3, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						GetCorporationInformation.Result result = ((GetCorporationInformation) item)
								.getOutput();
						UserConfiguration.setLaunchImageId(activity,
								result.launchImageId);
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
					}

				});
	}

	/**
	 * Fetches the user's details from the directory, stores the name, and then performs the same
	 * navigation as showDialog.
	 */
	private void queryUserName(Guid userId) {
		GetUserDetail item = new GetUserDetail(userId);
		CoacheeApp.getDirectoryEngine().invokeAsync(
				item, 0, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(
							HttpInvokeItem item, boolean isCache) {
						if (!activity.isFinishing()) {
							UserEntity user = ((GetUserDetail) item).getOutput();
							UserConfiguration.setUserName(activity, user.name);
							Intent i1 = new Intent(activity,
									NotificationService.class);
							activity.startService(i1);
							Intent i2 = new Intent(activity,
									MainFragmentActivity.class);
							i2.putExtra("tabId", R.id.idpLiteBtn);
							activity.startActivity(i2);
							Intent i3 = new Intent(activity,
									GrowthTreeActivity.class);
							activity.startActivity(i3);
							activity.finish();
						}
					}

					@Override
					public void handleFailure(
							HttpInvokeItem _item, boolean isCache) {
						if (!isCache) {
							activity.loaded();
						}
					}
				});
	}
}
