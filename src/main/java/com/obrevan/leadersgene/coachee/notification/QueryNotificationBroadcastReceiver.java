/*
 * Alarm-driven receiver that keeps a WebSocket open to a push server and turns pushed messages
 * into in-app refreshes or status-bar notifications. A broadcast opens a connection only when no
 * client is held, and onClose and onError drop the client so a later broadcast reconnects.
 * Incoming text must start with the app id. The part after the first colon is routed by prefix to
 * the NewMessage, NewIdp or generic feedback handling. Each handler relaunches the matching
 * activity with a refresh extra when it is on top. Otherwise, if the app is not in front, it posts
 * a notification through NotificationService.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrevan.leadergene.common.utils.ActivityTaskUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryNotificationBroadcastReceiver extends BroadcastReceiver {
	private Context _context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored because connection() builds its URL from _context rather than from its parameter.
		_context = context;
		Logger.info("-->>", "hi I receive message every 30 minutes..");

		if (cc == null)
			connection(context);
	}

	/**
	 * The live client, or null. Its own close and error callbacks clear it.
	 */
	WebSocketClient cc;
	private Draft draft;
	String url;
	private String parrten;

	private void connection(final Context context) {
		try {
			draft = new Draft_17();
			parrten = "ws://{0}/Users/{1}/CreateConnection";
			String pushHost = System.getProperty("PUSH_ROOT_URL", "http://notify.example:8099");
			if (pushHost.toLowerCase().startsWith("http://")) {
				pushHost = pushHost.substring(7);
			}
			url = MessageFormat
					.format(parrten, pushHost, UserConfiguration.getUserId(_context));
			cc = new WebSocketClient(new URI(url), draft) {
				@Override
				public void onMessage(String jsonMsg) {
					// Example: "<appId>:NewMessage:{...}". The first substring removes the app id
					// and its colon, leaving "NewMessage:{...}", and the second leaves just the
					// JSON object.
					if (jsonMsg.startsWith(Guids.appId.toString())) {
						String msg = jsonMsg
								.substring(jsonMsg.indexOf(":") + 1);
						if (msg.startsWith("NewMessage")) {
							String jsonSubMessage = msg.substring(msg
									.indexOf(":") + 1);

							onNewMessage(jsonSubMessage);
						} else if (msg.startsWith("NewIdp")) {
							onNewIdp();
						} else {
							onNewFeedbackMessage(msg);
						}
					}
				}

				// Notifies only when the app is not in front. When the app is in front, the
				// message is dropped.
				private void onNewFeedbackMessage(String msg) {
					String appName = "com.obrevan.leadersgene.coachee";
					boolean checkAppTop = ActivityTaskUtils.isTopApp(context,
							appName);
					if (!checkAppTop) {
						ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
						NotificationInfo info = new NotificationInfo();

						info.content = msg;
						list.add(info);
						// Tapping opens the welcome activity, whatever the service's static
						// activity name is set to.
						String _activityName = appName + ".activity.WelcomeActivity";
						NotificationService.showNotification(_activityName,
								list, context);
					}
				}

				private void onNewIdp() {
					String appName = "com.obrevan.leadersgene.coachee";
					boolean checkAppTop = ActivityTaskUtils.isTopApp(context,
							appName);
					boolean checkMainActivityTop = ActivityTaskUtils.isTopActivity(
							context, appName + ".activity.MainFragmentActivity");
					// The main screen on top takes priority and is relaunched with idpRefresh set.
					// NEW_TASK is needed because this context is not an Activity.
					if (checkMainActivityTop) {
						Intent intent = new Intent(context,
								MainFragmentActivity.class);
						intent.putExtra("idpRefresh", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else if (!checkAppTop) {
						ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
						NotificationInfo info = new NotificationInfo();

						info.content = context
								.getString(R.string.notification_idp_modified);
						list.add(info);
						String _activityName = appName + ".activity.WelcomeActivity";
						NotificationService.showNotification(_activityName,
								list, context);
					}
				}

				private void onNewMessage(String jsonSubMessage) {
					try {
						String appName = "com.obrevan.leadersgene.coachee";
						// A body that is not valid JSON goes to the catch below and is only
						// logged.
						JSONObject json = new JSONObject(jsonSubMessage);
						Guid reflectionId = JsonUtility.optGuid(json,
								"ReflectionId");

						boolean checkAppTop = ActivityTaskUtils.isTopApp(
								context, appName);
						boolean checkMainActivityTop = ActivityTaskUtils
								.isTopActivity(context, appName
										+ ".activity.MainFragmentActivity");
						boolean checkReflectionDialogueTop = ActivityTaskUtils.isTopActivity(
								context, appName + ".activity.reflection.ReflectionDialogueActivity");

						// Priority order: first the dialogue screen, which gets the reflection id,
						// then the main screen with reflectionRefresh, and finally a notification,
						// but only when the app is in the background.
						if (checkReflectionDialogueTop) {
							Intent intent = new Intent(context,
									ReflectionDialogueActivity.class);
							intent.putExtra("reflectionId", reflectionId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (checkMainActivityTop) {
							Intent intent = new Intent(context,
									MainFragmentActivity.class);
							intent.putExtra("reflectionRefresh", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						} else if (!checkAppTop) {
							ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
							NotificationInfo info = new NotificationInfo();

							// The text comes from the string resource formatted with a count of 1.
							info.content = UrlUtility
									.format(context
											.getString(R.string.notification_received_msgs),
											1);
							list.add(info);
							String _activityName = appName + ".activity.WelcomeActivity";
							NotificationService.showNotification(_activityName,
									list, context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.error("WebSocketClient",
								"Parse json error.", e);
					}
				}

				@Override
				public void onOpen(ServerHandshake handshake) {
					Logger.error("WebSocketClient",
							"You are connected to ChatServer: " + getURI());
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					// Clearing the client lets the next alarm broadcast open a fresh connection.
					cc = null;
					Logger.error("WebSocketClient",
							"You have been disconnected from: " + getURI()
									+ "; Code: " + code + " " + reason);
				}

				@Override
				public void onError(Exception ex) {
					// Same reset as onClose, so an error also leads to a reconnect on a later
					// broadcast.
					cc = null;
					Logger.error("WebSocketClient", "onError", ex);
				}
			};
			// connect() returns at once. The handshake and all callbacks run on the library's own
			// thread.
			cc.connect();
		} catch (URISyntaxException ex) {
			Logger.error("WebSocketClient",
					url + " is not a valid WebSocket URI", ex);
		}
	}
}
