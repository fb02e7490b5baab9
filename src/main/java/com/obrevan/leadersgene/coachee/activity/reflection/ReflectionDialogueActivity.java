/*
 * Shows a chat-style comment thread for the reflection passed in the launching intent and lets the
 * user post text with emoji markup, built-in GIFs, push-to-talk voice clips, camera photos,
 * gallery images and picked files to it. Every send path ends in the six-argument
 * createTaskLogAndSend, which appends a local comment marked as sending, hands it to SendBox, and
 * on success reloads the first history page through updateLogs. History is paged by startPage,
 * which resets to 1 for a full reload and advances only when a page returns comments. The
 * push-to-talk touch listener, a one-second Timer and a 200 ms Handler loop share the recording,
 * isInside and secondCount fields, and a recording ends on release, cancel, over-duration or
 * onPause. A proximity sensor switches the adapter's playback between earpiece and speaker.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.StorageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.CommentSendStatus;
import com.obrevan.leadergene.common.entity.CommentType;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetCoach;
import com.obrevan.leadergene.common.invokeitems.ReflectionGetReflectionHistory;
import com.obrevan.leadergene.common.utils.AttachmentExtension;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.KitKatImageSelector;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.EmojiAdapter;
import com.obrevan.leadersgene.coachee.adapter.GifAdapter;
import com.obrevan.leadersgene.coachee.adapter.ReflectionCommentsAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.callback.OnTaskLogSendCompleted;
import com.obrevan.leadersgene.coachee.task.DownloadPool;
import com.obrevan.leadersgene.coachee.utils.BuildInGif;
import com.obrevan.leadersgene.coachee.utils.Emoji;
import com.obrevan.leadersgene.coachee.utils.OnBuildInGifSelected;
import com.obrevan.leadersgene.coachee.utils.OnEmojiSelected;
import com.obrevan.leadersgene.coachee.utils.OverMaxDurationListener;
import com.obrevan.leadersgene.coachee.utils.RecordUtility;
import com.obrevan.leadersgene.coachee.utils.SendBox;
import com.obrevan.leadersgene.coachee.view.PushAnimation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ReflectionDialogueActivity extends Activity implements SensorEventListener {

	/**
	 * Volume meter icons indexed 0 to 4; the 200 ms polling loop in onCreate picks an index from
	 * the recorder's level.
	 */
	private static final int[] audioRecordVolumeResource = new int[] { R.drawable.icon_audio_record_volume1, R.drawable.icon_audio_record_volume2,
			R.drawable.icon_audio_record_volume3, R.drawable.icon_audio_record_volume4, R.drawable.icon_audio_record_volume5 };

	/**
	 * Progress view shown when a text message is sent; createTaskLogAndSend and both outcomes of a
	 * history load hide it again.
	 */
	private View loading;

	private EditText sendEdit;
	private PullToRefreshListView pullToRefreshListView;
	private RelativeLayout recodeAudioLogView;
	private ImageView audioRecordVolume;
	private Button sendAudioButton;
	private ImageView addMoreBtn;
	private View actionViews, emojis, actions, showEmojiPanel;
	private ViewPager emojiPager, gifPager;
	private GifAdapter gifAdapter;
	private EmojiAdapter emojiAdapter;
	private LinearLayout indexGroup;
	private Button showEmojis, showGifs;

	private Reflection reflection;

	private DownloadPool downloadPool;

	private ReflectionCommentsAdapter adapter;

	/**
	 * Pixel height of one emoji row (40dp), used only by getEmojiHeight to size the action panel.
	 */
	private int emojiItemHeihgt;

	/**
	 * Pixel height of the emoji/GIF switch buttons (36dp), also only used by getEmojiHeight.
	 */
	private int buttonHeight;

	/**
	 * Points at the most recently created instance until that instance is destroyed.
	 */
	public static ReflectionDialogueActivity CurrentTaskLogActivity;
	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult to choose the
	 * gallery, file or camera branch.
	 */
	private final int CHOOSE_IMAGE_REQUEST_CODE = 110;
	private final int CHOOSE_FILE_REQUEST_CODE = 111;
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 112;
	/**
	 * Page size sent with every history request in updateLogs.
	 */
	private final int COUNT = 10;

	private RecordUtility recorder = new RecordUtility();
	/**
	 * True from finger-down until one of the stop paths (release, cancel, over-duration, onPause)
	 * runs; each stop path checks it first, so the recorder is stopped and the clip sent at most
	 * once.
	 */
	private boolean recording = false;
	/**
	 * One fixed temp file reused for every recording; sendRecordAudio copies it to an id-based
	 * path before upload, so the next recording can overwrite it.
	 */
	private String recoderPath;
	/**
	 * Incremented on the Timer thread once per second. The first tick runs with no delay, so it is
	 * 1 right after the press: releasing after 1.5 s gives ticks at 0 and 1000 ms, so 2, and the
	 * clip is sent with duration 2.
	 */
	private int secondCount;
	private Timer timer;
	private Handler handler = new Handler();
	/**
	 * Bounds of the record button in its parent's coordinates, captured on finger-down and used by
	 * ACTION_MOVE to tell whether the finger has left the button.
	 */
	private Rect rect;
	/**
	 * Whether the finger is still over the record button; when a recording stops, the clip is sent
	 * only if this is true and is dropped otherwise.
	 */
	private boolean isInside = false;

	/**
	 * Requires a Reflection extra under "reflection": the title, the adapter, the call button and
	 * every request read from it. Wires all input controls, then loads the first history page
	 * scrolled to the bottom.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reflection_dialogue);
		reflection = (Reflection) getIntent().getSerializableExtra("reflection");
		initNavigationbar(reflection.subject);

		// The proximity listener is registered here and removed only in onDestroy, so it stays
		// active while the activity is paused.
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor proxSensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sm.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL);

		loading = findViewById(R.id.loading);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		sendAudioButton = (Button) findViewById(R.id.sendAudio);
		recodeAudioLogView = (RelativeLayout) findViewById(R.id.recode_view);
		audioRecordVolume = (ImageView) findViewById(R.id.audio_record_volume);
		showEmojis = (Button) findViewById(R.id.emoji_switch);
		showGifs = (Button) findViewById(R.id.gif_switch);

		emojiPager = (ViewPager) findViewById(R.id.emoji_list);
		gifPager = (ViewPager) findViewById(R.id.gif_list);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		addMoreBtn = (ImageView) findViewById(R.id.addMoreBtn);
		actionViews = findViewById(R.id.action_views);
		actions = findViewById(R.id.actions);
		emojis = findViewById(R.id.emojis);
		showEmojiPanel = findViewById(R.id.action_show_emoji_panel);
		sendEdit = (EditText) findViewById(R.id.editText);
		emojiItemHeihgt = DensityUtils.dp2Px(this, 40);
		buttonHeight = DensityUtils.dp2Px(this, 36);
		recodeAudioLogView.setVisibility(View.GONE);
		downloadPool = new DownloadPool(this, 1);
		actions.setVisibility(View.VISIBLE);
		emojis.setVisibility(View.GONE);

		// Publishes this instance through the static field; onDestroy clears it only if it still
		// points here.
		CurrentTaskLogActivity = this;
		adapter = new ReflectionCommentsAdapter(this, reflection.id, downloadPool, DensityUtils.dp2Px(this, 100));
		pullToRefreshListView.setAdapter(adapter);
		initCallBtn();

		// Recording target inside the shared temp folder; see the field comment on reuse.
		recoderPath = StorageUtility.combinePath(LeadersFolderUtility.tempPath, "record.amr");
		sendAudioButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Finger-down stops any playback in the list, starts a new recording and records
				// the button bounds. The in-view overlay means "release to send".
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					adapter.stopMedia();
					recording = true;
					isInside = true;
					sendAudioButton.setBackgroundResource(R.drawable.talk_detail_talk_btn_pressed);
					// The bounds come from getLeft/getTop, which are parent coordinates, so
					// ACTION_MOVE adds the same offsets to the event's view-local x/y before
					// testing containment.
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					recodeAudioLogView.setVisibility(View.VISIBLE);
					// Called when the recorder reaches its maximum length. It runs the same stop
					// steps as a release, but sends without the one-second minimum check whenever
					// the finger is still inside.
					recorder.newRecord(recoderPath, new OverMaxDurationListener() {

						@Override
						public void overDuration() {
							if (recording) {
								timer.cancel();
								Toast.makeText(ReflectionDialogueActivity.this, R.string.over_record_duration, Toast.LENGTH_LONG).show();
								sendAudioButton.setBackgroundResource(R.drawable.talk_detail_talk_btn_normal);
								recodeAudioLogView.setVisibility(View.GONE);
								recorder.stopAndReleaseRecord();
								recording = false;
								if (isInside) {
									sendRecordAudio(recoderPath, secondCount);
								}
								secondCount = 0;
							}
						}
					});
					/*******计时********/
					recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
					recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
					// The period is 1000 ms with no initial delay; see secondCount for how ticks
					// map to the sent duration.
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							secondCount++;
						}
					}, 0, 1000);

				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// Outside the button the overlay switches to the out-view and the button shows
					// its normal state; a release there discards the clip.
					if (!rect.contains((view.getLeft() + (int) motionEvent.getX()), (view.getTop() + (int) motionEvent.getY()))) {
						isInside = false;
						recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.VISIBLE);
						recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.GONE);
						sendAudioButton.setBackgroundResource(R.drawable.talk_detail_talk_btn_normal);
					} else {
						isInside = true;
						recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
						recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
						sendAudioButton.setBackgroundResource(R.drawable.talk_detail_talk_btn_pressed);
					}

				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					// Release and cancel are handled alike. A secondCount of 0 or 1 (released
					// within about a second) shows a "too short" toast instead of sending.
					sendAudioButton.setBackgroundResource(R.drawable.talk_detail_talk_btn_normal);
					if (recording) {
						timer.cancel();
						recodeAudioLogView.setVisibility(View.GONE);
						recorder.stopAndReleaseRecord();
						recording = false;
						if (isInside) {
							if (secondCount <= 1) {
								Toast.makeText(ReflectionDialogueActivity.this, R.string.record_too_short, Toast.LENGTH_LONG).show();
							} else {
								sendRecordAudio(recoderPath, secondCount);
							}
						}
						secondCount = 0;
					}
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		/** emoji adapter initialize **/
		emojiAdapter = new EmojiAdapter(this, new OnEmojiSelected() {

			@Override
			public void onEmojiSelected(Emoji emoji) {
				// Inserts " [text] " at the cursor and moves the cursor past it. For "hi" with the
				// cursor at 2 and emoji text "smile", the result is "hi [smile] " with the cursor
				// at 2 + 9 = 11.
				if (!TextUtils.isEmpty(emoji.text)) {
					int index = sendEdit.getSelectionStart();
					String text = sendEdit.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = " [" + emoji.text + "] ";
					sendEdit.setText(startString + emojiText + endString);
					sendEdit.setSelection(index + emojiText.length());
				}
			}

			@Override
			public void onEmojiDeleted() {
				// Removes one character before the cursor, not the whole bracketed emoji token:
				// "ab|c" becomes "a|c". With the cursor at the start, nothing changes.
				int index = sendEdit.getSelectionStart();
				String text = sendEdit.getText().toString();
				String startString = text.substring(0, index);
				String endString = text.substring(index, text.length());
				if (TextUtils.isEmpty(startString)) {
					return;
				}
				startString = startString.substring(0, startString.length() - 1);
				index--;
				sendEdit.setText(startString + endString);
				sendEdit.setSelection(index);
			}
		});
		emojiPager.setAdapter(emojiAdapter);

		/** emoji listener **/
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Rebuilds the page dots for the emoji pager (type 0) whenever its page changes.
				showIndexMark(arg0, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Starts on the emoji tab, matching the emoji button's selected background and the dots
		// for the current emoji page.
		switchEmojiGif(0);
		showEmojis.setBackgroundResource(R.drawable.btn_choose_emoji_selected);
		showGifs.setBackgroundResource(R.drawable.btn_choose_gif);
		showIndexMark(emojiPager.getCurrentItem(), 0);

		gifAdapter = new GifAdapter(ReflectionDialogueActivity.this, new OnBuildInGifSelected() {

			@Override
			public void onBuildInGifSelected(BuildInGif buildInGif) {

				// Tapping a built-in GIF sends it at once; no confirmation step.
				sendGifAttachment(buildInGif.resourceId);

			}
		});
		gifPager.setAdapter(gifAdapter);

		/** gif listener **/
		gifPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Same dot rebuild as the emoji pager, but counting GIF pages (type 1).
				showIndexMark(arg0, 1);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		/**** 录音声音 ***/

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Maps the recorder level to an icon as t / 5000 clamped to 4: 12000 gives index
				// 2, 30000 gives 4, anything below 5000 gives 0. A level of 0 leaves the current
				// icon unchanged.
				if (recording) {
					int t = recorder.getVisualizer();
					int temp = 1;
					if (t != 0) {
						temp = t / 5000;
						if (temp > 4) {
							temp = 4;
						}
						audioRecordVolume.setImageResource(audioRecordVolumeResource[temp]);
					}

				}
				// Reposts itself every 200 ms whether or not a recording is running; only
				// onDestroy's removeCallbacksAndMessages stops the loop.
				handler.postDelayed(this, 200);
			}
		}, 200);

		// Add actions button onclick listener.
		addMoreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With the voice button showing, this button only switches back to the text box
				// and restores its own icon. Otherwise it toggles the action panel, or replaces
				// the emoji panel with the actions panel.
				if (sendAudioButton.getVisibility() == View.VISIBLE) {
					sendEdit.setVisibility(View.VISIBLE);
					sendAudioButton.setVisibility(View.GONE);
					addMoreBtn.setImageResource(R.drawable.add_more_selector);
					return;
				}

				if (actions.getVisibility() == View.VISIBLE) {
					// status is replaced by hideViewAnimation's return value, so consecutive taps
					// alternate between its two animations.
					status = hideViewAnimation(status);
					scrollToEnd();
				} else {

					actions.setVisibility(View.VISIBLE);
					emojis.setVisibility(View.GONE);
				}

			}
		});

		// Add listener to collapse the action view when user touches the edit box.
		sendEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Touching the text box collapses the panel to zero height without animation and
				// resets status to true, so the next toggle takes the first branch of
				// hideViewAnimation.
				actionViews.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
				status = true;
				scrollToEnd();

				return false;
			}
		});

		// Send Button
		findViewById(R.id.send_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored; the trimmed text is what gets sent.
				String msg = sendEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(msg)) {
					loading.setVisibility(View.VISIBLE);
					createTaskLogAndSend(reflection.id, msg);
				}
			}
		});

		// Pick file
		findViewById(R.id.action_pick_file).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReflectionDialogueActivity.this, ChooseFileActivity.class);
				startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
			}
		});

		// Record
		findViewById(R.id.action_voice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the actions panel is visible. It swaps the text box for the
				// hold-to-talk button and hides the keyboard; status is forced back to true
				// regardless of what the animation call returned.
				if (actions.getVisibility() == View.VISIBLE) {
					status = hideViewAnimation(status);
					sendEdit.setVisibility(View.GONE);
					sendAudioButton.setVisibility(View.VISIBLE);
					addMoreBtn.setImageResource(R.drawable.keyboard_selector);
					hideSoftKeyboard();
					status = true;
				}
			}
		});

		// Select image
		findViewById(R.id.action_pick_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Item 0 asks a camera app to write take.jpg in the temp folder; item 1 opens a
				// chooser for any image content. Both results arrive in onActivityResult.
				final Builder builder = new AlertDialog.Builder(ReflectionDialogueActivity.this);
				builder.setItems(R.array.select_image, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Photo camera
							String path = StorageUtility.combinePath(LeadersFolderUtility.tempPath, "take.jpg");
							File file = new File(path);
							Uri outputfileUri = Uri.fromFile(file);
							Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputfileUri);
							startActivityForResult(takePhotoIntent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
							break;
						case 1:
							// show select image, choose system album.
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)),
									CHOOSE_IMAGE_REQUEST_CODE);
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Refresh task logs.
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes false so the list is not scrolled to the bottom. startPage has already
				// moved past the pages loaded so far, so this fetches the next page of history.
				updateLogs(false, reflection.id);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		showEmojiPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actions.setVisibility(View.GONE);
				emojis.setVisibility(View.VISIBLE);
				sendEdit.setVisibility(View.VISIBLE);
				sendAudioButton.setVisibility(View.GONE);
			}
		});

		showEmojis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchEmojiGif(0);
				showEmojis.setBackgroundResource(R.drawable.btn_choose_emoji_selected);
				showGifs.setBackgroundResource(R.drawable.btn_choose_gif);
				showIndexMark(emojiPager.getCurrentItem(), 0);
			}
		});
		showGifs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchEmojiGif(1);
				showEmojis.setBackgroundResource(R.drawable.btn_choose_emoji);
				showGifs.setBackgroundResource(R.drawable.btn_choose_gif_selected);
				showIndexMark(gifPager.getCurrentItem(), 1);
			}
		});

		// Resets paging so the initial load replaces the adapter data instead of adding to it.
		startPage = 1;
		updateLogs(true, reflection.id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent refreshes from page 1 only when its "reflectionId" matches the reflection
		// shown. A missing id, or a different one, is ignored, and the activity keeps showing its
		// original reflection.
		Guid taskId = (Guid) intent.getSerializableExtra("reflectionId");
		if (Guid.isNullOrEmpty(taskId) || reflection == null) {
			return;
		}

		if (taskId.equals(reflection.id)) {
			startPage = 1;
			updateLogs(true, taskId);
		}
	}

	// Send recorder audio
	private void sendRecordAudio(String recoderPath, float duration) {

		File file = new File(recoderPath);
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (IOException e) {
			Logger.error("TaskLogActicity", "covert file stream to bytes error", e);
		}

		Guid id = Guid.newGuid();
		String tempPath = LeadersFolderUtility.getTempFilePath(id, "audio/leadergene.amr");
		try {
			StorageUtility.copyFile(file, new File(tempPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		createTaskLogAndSend(reflection.id, id, "audio/leadergene.amr", id.toString(), duration);
	}

	private void sendImage(Uri url) {
		// Runs on a background thread started by onActivityResult when no file path could be
		// resolved for the picked image. It copies the URI's bytes to an id-based JPEG temp file,
		// then sends on the UI thread because createTaskLogAndSend touches views.
		final Guid id = Guid.newGuid();
		File f = new File(LeadersFolderUtility.getTempFilePath(id, "image/jpeg"));
		try {

			InputStream is;
			// Content URIs are opened through the content resolver. Every other URI is
			// opened as a java.net.URL.
			if ("content".equals(url.getScheme())) {
				is = getContentResolver().openInputStream(url);
			} else {
				is = new URL(url.toString()).openStream();
			}

			OutputStream os = new FileOutputStream(f);

			StorageUtility.copyStream(is, os);
			os.close();

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					createTaskLogAndSend(reflection.id, id, "image/jpeg", id.toString());
				}
			});

		} catch (Exception ex) {
			// Any failure to open or copy the stream is only logged, so nothing is added to the
			// list.
			Logger.error("TaskLogActivity", "get picasa image failed.", ex);
		}
	}

	// Send gif messages.
	private void sendGifAttachment(int resourceId) {
		// Copies the raw GIF resource to an id-based temp file in 1024-byte chunks. It then sends
		// it under the name "<id>.gif" with type "image/gif".
		final Guid id = Guid.newGuid();
		String fileName = id.toString() + ".gif";
		String tempFilePath = LeadersFolderUtility.getTempFilePath(id, "image/gif");
		try {

			InputStream is = getResources().openRawResource(resourceId);
			FileOutputStream fos = new FileOutputStream(tempFilePath);

			int count = 0;
			byte[] temp = new byte[1024];
			while ((count = is.read(temp, 0, 1024)) != -1) {
				fos.write(temp, 0, count);
			}

			is.close();
			fos.close();

			this.createTaskLogAndSend(reflection.id, id, "image/gif", fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error("TaskLogActivity", "Send gif attachment failed", e);
			e.printStackTrace();
		}
	}

	// Add text item into data and sending to server.
	public void createTaskLogAndSend(Guid taskId, String text) {
		// Text-only message: the null attachment id means no attachment JSON is built.
		createTaskLogAndSend(taskId, text, null, "", "", 0f);
	}

	// Add Image or Doc item into data and sending to server.
	public void createTaskLogAndSend(Guid taskId, Guid attachmentId, String contentType, String attachmentName) {
		// Attachment without text or duration. The caller must already have written the file to
		// getTempFilePath(attachmentId, contentType), because its size is read from there.
		createTaskLogAndSend(taskId, "", attachmentId, contentType, attachmentName, 0f);
	}

	/**
	 * Same as the four-argument form but carries a duration, used for voice clips.
	 */
	public void createTaskLogAndSend(Guid taskId, Guid attachmentId, String contentType, String attachmentName, float duration) {
		createTaskLogAndSend(taskId, "", attachmentId, contentType, attachmentName, duration);
	}

	// Add Text&Image Or Doc item into data and sending to server.
	public void createTaskLogAndSend(Guid taskId, String text, Guid attachmentId, String contentType, String attachmentName, float duration) {

		final Comment comment = new Comment();
		comment.id = Guid.newGuid();
		comment.reflectionId = taskId;
		comment.status = CommentSendStatus.SENDING;
		comment.text = text;
		comment.type = CommentType.USER;
		// The creation time is stored as UTC.
		comment.createdTime = DateTimeUtility.convertLocalToUtc(new Date(System.currentTimeMillis()));
		comment.creatorUserId = UserConfiguration.getUserId(this);

		// Clears the text box only for text messages, so sending an attachment keeps any draft.
		if (!TextUtils.isEmpty(comment.text)) {
			sendEdit.setText("");
		}
		loading.setVisibility(View.GONE);

		// The attachment JSON records the size of the temp file at the path derived from the id
		// and content type. If nothing was written there, the size comes from a missing file.
		if (!Guid.isNullOrEmpty(attachmentId)) {
			File file = new File(LeadersFolderUtility.getTempFilePath(attachmentId, contentType));
			comment.attachmentsJson = SendBox.generateAttachmentJsonByAttachment(attachmentId, contentType, attachmentName, file.length(),
					duration);
		}

		// Appended before the send completes; the list shows it with its sending status until the
		// callback updates it.
		adapter.addDataEnd(comment);

		scrollToEnd();
		adapter.notifyDataSetChanged();

		SendBox.sendingTaskLog(this, attachmentId, contentType, attachmentName, duration, reflection.id, comment, new OnTaskLogSendCompleted() {

			@Override
			public void onSendCompleted(Guid taskId, Comment taskLog, boolean isFailed) {

				// On failure the comment stays in the list and in the database marked as failed.
				// On success its database row is deleted and, unless the activity is finishing,
				// page 1 is reloaded so server data replaces the local entry.
				if (isFailed) {
					comment.status = CommentSendStatus.SENDFAILED;
					SendBox.updateTaskLogStatusInDb(ReflectionDialogueActivity.this, comment.id, comment.status);
					CoacheeApp.showToast(R.string.submit_failed);
				} else {
					SendBox.deleteTaskLogFromDb(ReflectionDialogueActivity.this, comment.id);
					comment.status = CommentSendStatus.SENT;

					CoacheeApp.showToast(R.string.submit_succeed);
					// The reload targets this instance. updateLogs ignores it unless the
					// reflection id matches.
					if (!isFinishing()) {
						startPage = 1;
						updateLogs(true, taskLog.reflectionId);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initCallBtn() {
		final View callBtn = findViewById(R.id.callBtn);
		// Reflections of type 2 never show the call button. For other types, two chained requests
		// fetch the coach id and then the coach's details. The button appears only when both
		// succeed and the mobile number is non-empty; failures leave it in its layout state.
		if (reflection.type == 2) {
			callBtn.setVisibility(View.GONE);
		} else {
			CoacheeGetCoach item = new CoacheeGetCoach(UserConfiguration.getUserId(this));
			CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					final Guid coachId = ((CoacheeGetCoach) item).getOutput();
					// The callback may arrive after the activity started finishing; in that case,
					// or with no coach id, nothing more is requested.
					if (isFinishing() || Guid.isNullOrEmpty(coachId)) {
						return;
					}

					GetUserDetail item2 = new GetUserDetail(coachId);

					CoacheeApp.getDirectoryEngine().invokeAsync(item2, 0, true, new HttpEngineCallback() {
						@Override
						public void handleSuccess(HttpInvokeItem item, boolean isCache) {
							final UserEntity coach = ((GetUserDetail) item).getOutput();
							if (coach == null || isFinishing() || TextUtils.isEmpty(coach.mobile)) {
								return;
							}
							final String phoneNum = coach.mobile;
							callBtn.setVisibility(View.VISIBLE);
							callBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									DialogUtils.showAlertDialog(arg0.getContext(), R.string.forgot_pwd_tel_msg, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// After the user confirms the dialog, the number is
											// dialed directly with ACTION_CALL. Any exception from
											// starting the call shows a "phone client not found"
											// toast instead.
											Uri uri = Uri.parse("tel:" + phoneNum);
											Intent intent = new Intent(Intent.ACTION_CALL, uri);
											try {
												startActivity(intent);
											} catch (Exception e) {
												CoacheeApp.showToast(R.string.phone_client_not_found);
											}
										}
									});
								}

							});
						}

						@Override
						public void handleFailure(HttpInvokeItem item, boolean isCache) {
						}
					});
				}

				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
				}
			});
		}
	}

	/**
	 * Sets the title to the reflection subject. Wires back to finish the activity and the info
	 * button to open ReflectionDetailActivity with the same reflection.
	 */
	private void initNavigationbar(String title) {
		TextView titleText = (TextView) findViewById(R.id.activity_title);
		titleText.setText(title);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);

		ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.action_info);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), ReflectionDetailActivity.class);
				intent.putExtra("reflection", reflection);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (adapter != null) {
			// A reading of exactly 0 routes playback to the earpiece; any other reading routes it
			// to the speaker. Events before the adapter exists are ignored.
			if (event.values[0] == 0.0f) {
				adapter.setMediaEarPiece();
			} else {
				adapter.setMediaSpeakerPhone();
			}
		}

	}

	@Override
	protected void onPause() {
		// Leaving the screen mid-recording ends it like a release. The clip is sent if the finger
		// was inside and at least two ticks were counted, otherwise a "too short" toast is shown.
		if (recording) {
			timer.cancel();
			recodeAudioLogView.setVisibility(View.GONE);
			recorder.stopAndReleaseRecord();
			recording = false;
			if (isInside) {
				if (secondCount <= 1) {
					Toast.makeText(ReflectionDialogueActivity.this, R.string.record_too_short, Toast.LENGTH_LONG).show();
				} else {
					sendRecordAudio(recoderPath, secondCount);
				}
			}
			secondCount = 0;
		}

		// Media is released on every pause and set up again in onResume.
		adapter.releaseMedia();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-creates media before the list redraws, pairing with releaseMedia in onPause.
		adapter.initMedia();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		// Stops the 200 ms volume polling loop, which would otherwise keep reposting itself.
		handler.removeCallbacksAndMessages(null);
		// Cleared only if no newer instance has replaced it in the static field.
		if (CurrentTaskLogActivity == this) {
			CurrentTaskLogActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Toggle state for the action panel, passed to hideViewAnimation and replaced by its return
	 * value. Touching the text box and the voice action set it back to true.
	 */
	private boolean status = true;

	/**
	 * show view animation
	 *
	 * @param flag
	 *            {@code true} hidde the view,else show the view
	 * @return {@code false} if the view was hidden, otherwise {@code true}
	 */
	private boolean hideViewAnimation(boolean flag) {
		// The true branch sets the panel height to 0, animates it with PushAnimation between 1.0f
		// and getEmojiHeight(), hides the keyboard and scrolls once the animation ends. The false
		// branch animates from getEmojiHeight() to 0.
		if (flag) {
			PushAnimation animation = new PushAnimation(actionViews, 1.0f, getEmojiHeight());
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					scrollToEnd();
				}
			});
			actionViews.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			actionViews.startAnimation(animation);
			hideSoftKeyboard();
		} else {
			actionViews.startAnimation(new PushAnimation(actionViews, getEmojiHeight(), 0));
		}

		return !flag;
	}

	private int getEmojiHeight() {
		// Panel height in pixels: four emoji rows, the switch buttons and a fixed 37 px. Where
		// 40dp is 80 px and 36dp is 72 px, this is 320 + 72 + 37 = 429.
		return emojiItemHeihgt * 4 + buttonHeight + 37;
	}

	/**
	 * Next history page to request. It is set to 1 before a full reload and incremented only after
	 * a page that returned comments.
	 */
	private int startPage = 1;

	// Get history tasklogs for the task.
	public void updateLogs(final boolean srollToBottom, Guid taskId) {

		// Responses or intents for another reflection are ignored, so callers can pass any id
		// safely.
		if (!reflection.id.equals(taskId)) {
			return;
		}

		ReflectionGetReflectionHistory item = new ReflectionGetReflectionHistory(reflection.id, startPage, COUNT);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The list and loading view are updated only while the activity is not finishing.
				// An empty or null page leaves the data and startPage unchanged, so pulling again
				// asks for the same page.
				if (!isFinishing()) {
					pullToRefreshListView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					final ArrayList<Comment> comments = ((ReflectionGetReflectionHistory) item).getOutput();
					if (comments != null && comments.size() > 0) {
						// Each page is reversed before it reaches the adapter.
						Collections.reverse(comments);
						// Page 1 replaces all data. Later pages are added, then row
						// comments.size() is selected after 100 ms so the view lands at the edge
						// of the new page.
						if (startPage == 1) {
							adapter.setData(comments);
						} else {
							adapter.addData(comments);
							pullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									pullToRefreshListView.getRefreshableView().setSelection(comments.size());
								}
							}, 100L);
						}

						if (srollToBottom) {
							scrollToEnd();
						}
						startPage++;
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem arg0, boolean isCache) {
				// Failure only clears the loading and refresh indicators; startPage keeps its
				// value, so a retry requests the same page.
				loading.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * show the emoji or gif index mark
	 *
	 * @param position
	 *            currentItem
	 * @param type
	 *            0:emoji,1:gif
	 */
	private void showIndexMark(int position, int type) {
		// Draws one dot per page of the chosen adapter, with the current page using
		// R.drawable.point and the rest R.drawable.point_selected. A type other than 0 or 1 leaves
		// size at 0, so all dots are removed.
		int size = 0;
		switch (type) {
		case 0:
			size = emojiAdapter.getCount();
			break;
		case 1:
			size = gifAdapter.getCount();
			break;
		}
		indexGroup.removeAllViews();

		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;

			if (position == i) {
				image.setImageResource(R.drawable.point);
			} else {
				image.setImageResource(R.drawable.point_selected);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}

	}

	private void switchEmojiGif(int emojiType) {

		// Values 2 and 3 both hide the emoji and GIF pagers. Any other value outside 0 to 3 is
		// only logged and leaves visibility unchanged.
		switch (emojiType) {
		case 0:
			emojiPager.setVisibility(View.VISIBLE);
			gifPager.setVisibility(View.GONE);
			break;
		case 1:
			gifPager.setVisibility(View.VISIBLE);
			emojiPager.setVisibility(View.GONE);
			break;
		case 2:
			gifPager.setVisibility(View.GONE);
			emojiPager.setVisibility(View.GONE);
			break;
		case 3:
			gifPager.setVisibility(View.GONE);
			emojiPager.setVisibility(View.GONE);
			break;
		default:
			Logger.error("MessageListActivity", "Unknown emojiType " + emojiType);
			break;
		}
	}

	private void hideSoftKeyboard() {
		// Uses the text box's window token, which is valid even while the box is hidden in voice
		// mode.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
				// Choose selected image.
				final Uri selectedImageUri = data.getData();
				String selectedImagePath;
				// On KitKat and later, document URIs are resolved through KitKatImageSelector;
				// other URIs are looked up through the MediaStore DATA column.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& DocumentsContract.isDocumentUri(this, selectedImageUri)) {
					selectedImagePath = KitKatImageSelector.getPath(this, selectedImageUri);
				} else {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedImagePath = cursor.getString(columnIndex);
					cursor.close();
				}

				// With no resolvable file path, the image is streamed from its URI on a new thread
				// (see sendImage) instead of being decoded here.
				if (selectedImagePath == null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							sendImage(selectedImageUri);
						}
					}).start();

				} else {
					// Converts the EXIF orientation tag to a clockwise angle; an unreadable tag
					// leaves 0, so the image is sent unrotated.
					int angle = 0;
					try {
						ExifInterface exif = new ExifInterface(selectedImagePath);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							angle = 90;
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							angle = 180;
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							angle = 270;
						}
					} catch (IOException e) {
						Logger.error("MessageListActivity", "Failed to get image file exif interface.");
					}
					// Decodes the image bounded by the screen size, rotates it upright when
					// needed, and re-encodes it as JPEG at quality 100 before saveFileInTempPath
					// stores and sends it.
					Bitmap yourSelectedImage = ImageUtility.getImageWithFilePathAndSize(selectedImagePath, DensityUtils.getScreenWidth(this),
							DensityUtils.getScreenHeight(this));

					if (angle != 0) {
						Matrix mat = new Matrix();
						mat.postRotate(angle);
						yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(),
								yourSelectedImage.getHeight(), mat, true);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					yourSelectedImage.compress(CompressFormat.JPEG, 100, baos);
					byte[] bytes = baos.toByteArray();

					saveFileInTempPath(bytes);
				}

			} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				// The camera app wrote the photo to take.jpg in the temp folder (see the image
				// dialog). It is copied to an id-based path whose EXIF orientation drives
				// rotation, then decoded, re-encoded and sent like a gallery image.
				String path = StorageUtility.combinePath(LeadersFolderUtility.tempPath, "take.jpg");
				File file = new File(path);

				Guid id = Guid.newGuid();
				String tempFilePath = LeadersFolderUtility.getTempFilePath(id, AttachmentExtension.getMimeType(file.getName()));
				try {
					StorageUtility.copyFile(file, new File(tempFilePath));

					int angle = 0;
					ExifInterface exif = new ExifInterface(tempFilePath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						angle = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						angle = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						angle = 270;
					}

					Bitmap yourSelectedImage = ImageUtility.getImageWithFilePathAndSize(tempFilePath, DensityUtils.getScreenWidth(this),
							DensityUtils.getScreenHeight(this));

					if (angle != 0) {
						Matrix mat = new Matrix();
						mat.postRotate(angle);
						yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(),
								yourSelectedImage.getHeight(), mat, true);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					yourSelectedImage.compress(CompressFormat.JPEG, 100, baos);
					byte[] bytes = baos.toByteArray();

					saveFileInTempPath(bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
				// ChooseFileActivity returns the chosen path in the "filePath" extra. The file is
				// copied to an id-based temp path keyed by its MIME type and sent under its
				// original file name.
				String path = data.getStringExtra("filePath");
				File file = new File(path);
				int size = (int) file.length();
				byte[] bytes = new byte[size];
				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					buf.read(bytes, 0, bytes.length);
					buf.close();
				} catch (IOException e) {
					Logger.error("TaskLogActicity", "covert file stream to bytes error", e);
				}

				Guid id = Guid.newGuid();
				String tempPath = LeadersFolderUtility.getTempFilePath(id, AttachmentExtension.getMimeType(path));
				try {
					StorageUtility.copyFile(file, new File(tempPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				createTaskLogAndSend(reflection.id, id, AttachmentExtension.getMimeType(file.getAbsolutePath()), file.getName());
			}
		}
	}

	private void saveFileInTempPath(byte[] bytes) {
		// Writes the bytes to a fresh id-based JPEG temp path and sends them with the id string as
		// the attachment name. A write failure is only printed, and the send still goes ahead.
		Guid id = Guid.newGuid();
		String tempFilePath = LeadersFolderUtility.getTempFilePath(id, "image/jpeg");

		File tempFile = new File(tempFilePath);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			bos.write(bytes);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		createTaskLogAndSend(reflection.id, id, "image/jpeg", id.toString());
	}

	/* Scroll main area to bottom. */
	public void scrollToEnd() {
		// Runs after a 500 ms delay so pending adapter changes and panel animations have been
		// applied before the list is moved.
		pullToRefreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				ListView listView = pullToRefreshListView.getRefreshableView();
				listView.setSelection(listView.getBottom());
			}
		}, 500L);
	}
}
