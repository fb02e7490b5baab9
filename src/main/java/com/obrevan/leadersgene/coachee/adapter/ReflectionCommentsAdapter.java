/*
 * Binds a task's reflection comments to list rows, showing each comment's send status, author,
 * text with inline emoji images, time, and an optional attachment whose type decides which views
 * appear. getView rebuilds each comment's Attachment from its JSON with the row's progress views
 * and registers this adapter as its PublishProgressListener. Download callbacks therefore update a
 * row only while that row's tagged attachment id still matches. One shared MediaPlayer plays voice
 * records, and _v and playId track the row and attachment now playing until completion, stop or
 * release. Author details are fetched once per user and cached, and failed comments open a dialog
 * to resend or delete them through SendBox.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadergene.common.entity.Attachment;
import com.obrevan.leadergene.common.entity.AttachmentType;
import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.CommentSendStatus;
import com.obrevan.leadergene.common.utils.AttachmentExtension;
import com.obrevan.leadergene.common.utils.DownloadStatus;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadergene.common.utils.PublishProgressListener;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.ImageDetailActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ChooseFileActivity;
import com.obrevan.leadersgene.coachee.activity.settings.PersonalProfileActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.Urls;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnTaskLogSendCompleted;
import com.obrevan.leadersgene.coachee.task.DownloadPool;
import com.obrevan.leadersgene.coachee.task.LoadImage;
import com.obrevan.leadersgene.coachee.utils.Emoji;
import com.obrevan.leadersgene.coachee.utils.SendBox;
import com.obrevan.leadersgene.coachee.view.GifWebView;
import com.obrevan.leadersgene.coachee.view.PlayRecordView;
import com.obrevan.leadersgene.imageservice.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ReflectionCommentsAdapter extends BaseAdapter implements PublishProgressListener{
	
	private Context _context;
	private Activity _activity;
	private LayoutInflater inflater;
	private ArrayList<Comment> comments;
	/**
	 * Kept in a field so the failed-comment menu listener, created before the dialog is shown, can
	 * dismiss it.
	 */
	private Dialog dlg;
	private ListView menus;
	private ImageLoader imageLoader;
	private DownloadPool _downloadPool;
	private Guid _taskId;
	/**
	 * Row view whose playback animation follows the shared player; null when no record is playing.
	 */
	private PlayRecordView _v;
	private MediaPlayer _media;
	/**
	 * Path of the record last started by clickRecord, reused by setMediaEarPiece and
	 * setMediaSpeakerPhone to restart it on another audio stream.
	 */
	private String switchAudioPath = "";
	/**
	 * Attachment id of the record now playing, or Guid.empty after completion or stop; clickRecord
	 * compares against it to toggle playback and initAttachmentImage uses it to resume a recycled
	 * row's animation.
	 */
	private Guid playId;
	/**
	 * Player duration in milliseconds as a float, handed to PlayRecordView.startPlay.
	 */
	private float duration;
	/**
	 * Avatar edge in pixels, also used as both sides of the image preview size.
	 */
	private int width;
	/**
	 * Per-user cache filled by directory lookups and read on every bind; entries are never
	 * removed.
	 */
	private HashMap<Guid, UserEntity> users = new HashMap<Guid, UserEntity>();
	
	public ReflectionCommentsAdapter(Activity activity, Guid taskId, DownloadPool downloadPool, int imageAvatarWidth){
		inflater = LayoutInflater.from(activity);
		_activity = activity;
		_context = activity;
		_taskId = taskId;
		comments = new ArrayList<Comment>();
		_downloadPool = downloadPool;
		width = imageAvatarWidth;
		
		imageLoader = new ImageLoader(activity);
		
		// Same completion handling as initMedia: when a record ends, its row animation stops and
		// no attachment counts as playing.
		_media = new MediaPlayer();
		_media.setOnCompletionListener(new OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				if (_v != null) {
					_v.stopPlay();
				}
				_v = null;
				playId = Guid.empty;
			}
		});
		
		// The avatar image service root is the COIMG_ROOT_URL system property (or its default)
		// combined with the first 16 characters of the corporation id text plus "/dir"; substring
		// throws if that text is shorter than 16.
		String imgRootUrl = UrlUtility.combine(System.getProperty("COIMG_ROOT_URL", "http://coimg.example"), DirectoryConfiguration.getCorporationId(_activity).toString().substring(0, 16) + "/dir");
		// Written into a static service, so this changes the root for every user of
		// avatarImageService, not just this adapter.
		CoacheeApp.avatarImageService._imageServiceUrl = imgRootUrl;
	}
	
	public void addDataEnd(Comment taskLog) {
		comments.add(taskLog);
		notifyDataSetChanged();
	}

	public void addDataListEnd(ArrayList<Comment> moreData) {
		// An empty batch is ignored without a refresh; moreData itself must not be null because
		// its size is read.
		if(comments != null && moreData.size() > 0){
			comments.addAll(moreData);
			notifyDataSetChanged();
		}
	}

	public void addData(ArrayList<Comment> moreData) {
		// Older comments are prepended only when the batch's first item is older than the current
		// last comment. Example: last comment at 5000 ms, batch starting at 3000 ms is prepended;
		// a batch starting at 7000 ms is dropped.
		long date = 0;
		if(comments != null && comments.size() >0){
			date = comments.get(comments.size() - 1).createdTime.getTime();
		}
		else{
			// With an empty list the batch simply becomes the whole list; date stays 0, so the
			// check below passes only for a negative timestamp.
			ArrayList<Comment> taskLogs = new ArrayList<Comment>();
			taskLogs.addAll(moreData);
			taskLogs.addAll(comments);
			comments = taskLogs;
			notifyDataSetChanged();
		}
		
		if(moreData != null && moreData.size() > 0 && moreData.get(0).createdTime.getTime() < date){
			ArrayList<Comment> taskLogs = new ArrayList<Comment>();
			taskLogs.addAll(moreData);
			taskLogs.addAll(comments);
			comments = taskLogs;
			notifyDataSetChanged();
		}
	}

	public void setData(ArrayList<Comment> taskLogs){
		// The caller's list object becomes the backing list; null or empty input leaves the
		// current rows unchanged.
		if(taskLogs != null && taskLogs.size() > 0){
			comments = taskLogs;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return comments.size();
	}

	public Comment getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift whenever comments are prepended or removed.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// Rows are recycled, so every visibility and listener below is set again on each bind;
		// otherwise a row would keep the previous comment's state.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_reflection_comment, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarView);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.contentBackgroud = convertView.findViewById(R.id.tasklog_item_content_bg);
			holder.defaultAttachment = (ImageView)convertView.findViewById(R.id.attachment_type_icon);
			holder.gifAttachment = (GifWebView)convertView.findViewById(R.id.attachment_gif);
			holder.fileName = (TextView)convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView)convertView.findViewById(R.id.file_size);
			holder.fileStatus = (TextView)convertView.findViewById(R.id.file_status);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
			holder.progressText = (TextView)convertView.findViewById(R.id.progress_text);
			holder.statusProgress = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.isFailedMark = (ImageButton) convertView.findViewById(R.id.send_failed);
			holder.attachmentDetail = convertView.findViewById(R.id.attachment_detail);
			holder.attachmentRecord = (PlayRecordView) convertView.findViewById(R.id.attachment_record);
			holder.listItemTimeLine = (ImageView) convertView.findViewById(R.id.list_item_time_line);
			holder.attachment = (RelativeLayout)convertView.findViewById(R.id.attachment);
			
			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
		}
		
		final Comment comment = getItem(position);
		
		//comment status
		switch (comment.status) {
		// SENDING shows a spinner, SENDFAILED shows the tappable failure mark, every other status
		// hides both.
		case SENDING:
			holder.isFailedMark.setVisibility(View.GONE);
			holder.statusProgress.setVisibility(View.VISIBLE);
			break;
		case SENDFAILED:
			holder.statusProgress.setVisibility(View.GONE);
			holder.isFailedMark.setVisibility(View.VISIBLE);
			break;
		default:
			holder.statusProgress.setVisibility(View.GONE);
			holder.isFailedMark.setVisibility(View.GONE);
			break;
		}
		
		// Background depends on whether the signed-in user created the comment.
		if(UserConfiguration.getUserId(_activity).equals(comment.creatorUserId))
		{
			holder.contentBackgroud.setBackgroundResource(R.drawable.reflection_comment_bg_mine);
		}
		else
		{
			holder.contentBackgroud.setBackgroundResource(R.drawable.reflection_comment_bg_others);			
		}
		
		// The comment is stored on the button so the listener finds the row's current comment at
		// click time, not the one bound when the listener was made.
		holder.isFailedMark.setTag(comment);
		holder.isFailedMark.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showActionDialog((Comment)v.getTag());
			}
		});	
		
		//attachment
		comment.attachment = new Attachment(comment.attachmentsJson, holder.progress, holder.progressText);
		
		// comment.attachment was just rebuilt from attachmentsJson, so status set on an earlier
		// instance is lost; images are marked downloaded because they are shown from the image
		// loader or a temp file rather than the download pool.
		if(AttachmentType.IMAGE.equals(comment.attachment.type)){
			comment.attachment.status = DownloadStatus.DOWNLOADED;
		}
		// Each attachment view is tagged with this attachment so matchId and the progress
		// callbacks can check that the row still shows it after recycling.
		holder.defaultAttachment.setTag(comment.attachment);
		holder.gifAttachment.setTag(comment.attachment);
		holder.fileName.setTag(comment.attachment);
		holder.fileSize.setTag(comment.attachment);
		holder.fileStatus.setTag(comment.attachment);
		holder.progressText.setTag(comment.attachment);
		holder.progress.setTag(comment.attachment);		
		holder.progress.setVisibility(View.GONE);
		
		comment.attachment.listener = this;
		
		// only comments with an attachment id show the attachment views
		if(!Guid.isNullOrEmpty(comment.attachment.id)){
			// The progress bar is visible only while the attachment is downloading.
			holder.attachment.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			switch (comment.attachment.status) {
			case NOTDOWNLOAD:
				holder.progress.setVisibility(View.GONE);
				break;
			case DOWNLOADING:
				holder.progress.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADED:
				holder.progress.setVisibility(View.GONE);
				break;
			default:
				Logger.error("TaskLogAdapter", "Unknown AttachmentStatus " + comment.attachment.status);
				break;
			}
			
			initAttachment(comment.attachment, holder.fileName, holder.fileSize, holder.fileStatus, holder.progressText);	
			// The last argument is true for any comment not yet SENT, which makes images and GIFs
			// load from temp files instead of downloaded ones.
			initAttachmentImage(holder.defaultAttachment, holder.gifAttachment, holder.attachmentRecord, holder.attachmentDetail, holder.progressText, comment.attachment, !comment.status.equals(CommentSendStatus.SENT));
		} else {
			holder.attachment.setVisibility(View.GONE);
			holder.attachmentDetail.setVisibility(View.GONE);
		}
		

		printUserInfo(comment.creatorUserId, holder.nameText, holder.avatarView);
		holder.avatarView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				// The creator id is passed as text under "UserId" to the profile screen.
				Intent intent = new Intent(view.getContext(), PersonalProfileActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("UserId", "" + comment.creatorUserId);
				intent.putExtras(bundle);
				
				view.getContext().startActivity(intent);	
			}
		});
		
		holder.defaultAttachment.setOnClickListener(clickAttachment);
		holder.attachmentRecord.setTag(comment.attachment);
		holder.attachmentRecord.setOnClickListener(clickRecord);
		
		if(TextUtils.isEmpty(comment.text)){
			holder.contentText.setVisibility(View.GONE);
		}
		else{
			holder.contentText.setVisibility(View.VISIBLE);
			// Text goes through getSpanned so line breaks and emoji codes render.
			holder.contentText.setText(getSpanned(comment.text));
		}
		// Creation time is stored in UTC and shown in local time.
		holder.timeText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(comment.createdTime)));
		// While a record plays, each bind refreshes the playing view with the player's duration
		// and current position.
		if(_v!= null){
			_v.goOnPlay(_media.getDuration(),_media.getCurrentPosition());
		}
		
		// Only the last row gets the node image that ends the time line.
		if (position==this.getCount()-1) {
			holder.listItemTimeLine.setImageResource(R.drawable.list_time_line_node);
		} else {
			holder.listItemTimeLine.setImageResource(R.drawable.list_time_line);
		}
		return convertView;
	}

	/**
	 * The name view is tagged with the user id before any lookup; printUser later compares that
	 * tag so a reply for a row already rebound to another user is ignored.
	 */
	private void printUserInfo(Guid userId, final TextView nameText, final ImageView avatarView) {
		nameText.setTag(userId);
		if (users.containsKey(userId)) {
			UserEntity user = users.get(userId);
			printUser(user, nameText, avatarView);
		} else {
			// On a cache miss the name is cleared and a lookup started; concurrent misses for the
			// same user each start their own request.
			nameText.setText("");
			GetUserDetail item = new GetUserDetail(userId);
			CoacheeApp.getDirectoryEngine().invokeAsync(item, 1, true, new HttpEngineCallback() {
				
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					GetUserDetail getUserDetail = (GetUserDetail)item;
					UserEntity user = getUserDetail.getOutput();
					users.put(user.id, user);
					printUser(user, nameText, avatarView);
				}
				
				// A failed lookup caches nothing and leaves the name blank, so the next bind of
				// that row tries again.
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
				}
			});
		}
	}
	
	/**
	 * API 11 and later run avatar loads on the thread pool so several rows load in parallel; older
	 * versions use the default execute.
	 */
	@SuppressLint("NewApi")
	private void printUser(UserEntity user, final TextView nameText, final ImageView avatarView) {
		Guid userId = user.id;
		// Skips the update when the row now shows a different user.
		if (userId.equals((Guid) nameText.getTag())){
			nameText.setText(user.name);
			if (Build.VERSION.SDK_INT >= 11) {
				new LoadImage(avatarView, user.portraitId, null).setImageSize(ImageScaleType.FITINSIDE, width, width).setConner(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadImage(avatarView, user.portraitId, null).setImageSize(ImageScaleType.FITINSIDE, width, width).setConner(0).execute();
			}
		}
	}
	
	/**
	 * Replaces the player with a fresh one; needed after releaseMedia, which leaves _media null
	 * while clickRecord dereferences it. _v and playId are not touched here.
	 */
	public void initMedia() {
		if (_media != null) {
			_media.release();
		}
		_media = new MediaPlayer();
		_media.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				if (_v != null) {
					_v.stopPlay();
				}
				_v = null;
				playId = Guid.empty;
			}
		});
	}
	
	public void releaseMedia(){
		if(_media != null){
			// Stopping first ends playback before the player's resources are released.
			if(_media.isPlaying()){
				_media.stop();
			}
			_media.release();
			_media = null;
		}
		
		// Clears playback tracking so rows stop showing progress.
		if(_v != null){
			_v.stopPlay();
			_v = null;
			playId = Guid.empty;
		}
	}
	
	public void stopMedia(){
		// Acts only while something plays; the player is stopped but not reset, and clickRecord
		// resets it before the next use.
		if(_media != null && _media.isPlaying()){
			_media.stop();
			playId = Guid.empty;
			if(_v != null){
				_v.stopPlay();
				_v = null;
			}
		}
	}
	
	/**
	 * Each line is HTML-escaped so user text cannot add markup, then lines are joined with <br>
	 * and the trailing one removed; "a\nb" becomes "a<br>b". Escaping leaves brackets alone, so
	 * decodeEmoji still finds its codes afterwards.
	 */
	private Spanned getSpanned(String text) {
		String description = "";
		if (!TextUtils.isEmpty(text)) {
			String[] lines = text.split("\n");
			for (String line : lines) {
				line = TextUtils.htmlEncode(line) + "<br>";
				description += line;
			}
			
			if (description.endsWith("<br>")) {
				description = description.substring(0, description.length() - "<br>".length());
			}
		}
		
		return Html.fromHtml(decodeEmoji(description), new ImageGetter(), null);
	}
	
	
	/**
	 * Scans for [code] pairs and replaces codes known to Emoji with img tags that ImageGetter
	 * resolves. Unknown codes stay literal, and an unclosed code is appended without a bracket.
	 */
	private String decodeEmoji(String message) {
		boolean hasEmojiStart = false;
		StringBuilder emojiStringBuiler = new StringBuilder();
		StringBuilder newMessage = new StringBuilder();
		for (char c : message.toCharArray()) {
			// A new '[' flushes any pending unclosed text; for "a[b[c]" with c unknown, the output
			// is "a[b[c]".
			if (c == '[') {
				hasEmojiStart = true;
				newMessage.append(emojiStringBuiler);
				newMessage.append(c);
				emojiStringBuiler = new StringBuilder();
			} else {
				if (hasEmojiStart && c != ']') {// emoji start but not end
					emojiStringBuiler.append(c);
				} else if (c == ']' && hasEmojiStart) {
					String emojiString = emojiStringBuiler.toString();
					Emoji emoji = null;
					if (!TextUtils.isEmpty(emojiString)) {
						emoji = Emoji.getEmojiByText(emojiString);
					}

					if (emoji != null) {
						String img = "<img src=\""
								+ emojiStringBuiler.toString() + "\">";
						// Removes the '[' already written so the img tag takes the whole [code].
						newMessage.deleteCharAt(newMessage.length() - 1);
						newMessage.append(img);
					} else {
						// An empty "[]" or unknown code is written back with its closing bracket.
						newMessage.append(emojiString + "]");
					}

					emojiStringBuiler = new StringBuilder();
					hasEmojiStart = false;
				} else {
					newMessage.append(c);
				}
			}
		}

		if (hasEmojiStart) {
			newMessage.append(emojiStringBuiler);
		}
		return newMessage.toString();
	}

	/**
	 * While a record plays, restarts switchAudioPath from the beginning on the voice call stream.
	 */
	public void setMediaEarPiece() {
		if (_media != null && _media.isPlaying()) {
			_media.stop();
			// The player must be reset before a new data source is set; if preparing fails it
			// stays reset and silent.
			_media.reset();
			_media.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				_media.setDataSource(switchAudioPath);
				_media.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			_media.start();
		}
	}

	/**
	 * Mirrors setMediaEarPiece on the music stream; playback restarts from the beginning, so the
	 * earlier position is lost.
	 */
	public void setMediaSpeakerPhone() {
		if (_media != null && _media.isPlaying()) {
			_media.stop();
			_media.reset();
			_media.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				_media.setDataSource(switchAudioPath);
				_media.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			_media.start();
		}
	}
	
	private void showActionDialog(final Comment currentlog) {
		// Only failed comments get the menu: the first entry resends, the second removes the
		// comment from the list and the local database, the third just closes.
		if (currentlog.status.equals(CommentSendStatus.SENDFAILED)) {
			dlg = new Dialog(_activity);
			LayoutInflater li = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.list_dialog, null, false);
			menus = (ListView) view.findViewById(R.id.list_menu);
			String[] texts = {"重发", "删除", "取消"};
			menus.setAdapter(new ArrayAdapter<String>(_activity, R.layout.custom_contenxt_menu_item,
					texts));
			menus.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int menuIndex, long id) {
					
					switch (menuIndex) {
					// Status is set to SENDING before resend so later binds show the spinner.
					case 0:
						// 重发消息
						currentlog.status = CommentSendStatus.SENDING;
						resend(currentlog);
						break;
					case 1:
						// 从列表中删除
						comments.remove(currentlog);
						SendBox.deleteTaskLogFromDb(_activity, currentlog.id);
						notifyDataSetChanged();
						break;
					case 2:
						// 取消
						dlg.dismiss();
						break;
					}

					dlg.dismiss();
				}
			});

			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(view);
			dlg.show();
		}
	}
	
	private void resend(Comment taskLog){
		// Sends the comment again with its attachment's id, type, name and duration under this
		// adapter's task.
		SendBox.sendingTaskLog(_activity, taskLog.attachment.id, taskLog.attachment.mimeType, taskLog.attachment.name, taskLog.attachment.duration, _taskId, taskLog, new OnTaskLogSendCompleted() {
			
			public void onSendCompleted(Guid taskId, Comment taskLog, boolean isFailed) {
				// A failure marks the comment failed and persists that status; success deletes the
				// pending copy from the database and marks it sent. Both refresh the list.
				if(isFailed){
					taskLog.status = CommentSendStatus.SENDFAILED;
					SendBox.updateTaskLogStatusInDb(_activity, taskLog.id, taskLog.status);
				}
				else{
					SendBox.deleteTaskLogFromDb(_activity, taskLog.id);
					taskLog.status = CommentSendStatus.SENT;
				}
				
				notifyDataSetChanged();
			}
		});
		
	}
	
	
	/**
	 * Thresholds are strictly greater than 1024, with at most two decimals: 1024 gives "1024 B",
	 * 1536 gives "1.5 KB", 3145728 gives "3 MB".
	 */
	private static String computFileSize(long size) {
		String numOfFileSize;
		DecimalFormat formater = new DecimalFormat();
		formater.setMaximumFractionDigits(2);
		if (size > 1024) {
			float kbSize = size / 1024.0f;
			if (kbSize > 1024) {
				float mbSize = kbSize / 1024.0f;
				numOfFileSize = String.valueOf(formater.format(mbSize)) + " MB";
			} else {
				numOfFileSize = String.valueOf(formater.format(kbSize)) + " KB";
			}
		} else {
			numOfFileSize = String.valueOf(String.valueOf(size)) + " B";
		}
		return numOfFileSize;
	}
	
	/**
	 * True when the view's tagged attachment has this id; the tag must be an Attachment with a
	 * non-null id.
	 */
	private boolean matchId(Guid id, View view) {
		Attachment att = (Attachment)view.getTag();
		return att.id.equals(id);
	}
	
	private void initAttachment(Attachment attachment, TextView fileNameText, TextView fileSizeText,
			TextView fileStatus, TextView fileNumberText) {
		// getView tags these views with this same attachment just before calling, so these checks
		// pass there.
		fileNameText.setVisibility(matchId(attachment.id, fileNameText) ? View.VISIBLE : View.GONE);
		fileSizeText.setVisibility(matchId(attachment.id, fileSizeText) ? View.VISIBLE : View.GONE);
		fileStatus.setVisibility(matchId(attachment.id, fileStatus) ? View.VISIBLE : View.GONE);
		fileNumberText.setVisibility(matchId(attachment.id, fileStatus) ? View.VISIBLE : View.GONE);
		fileNameText.setText(attachment.name);
		
		// Records show their duration in seconds with a '' mark; other attachments show their byte
		// size.
		if (attachment.duration != 0) {
			fileSizeText.setText(String.valueOf(attachment.duration) + "''");
		} else {
			fileSizeText.setText(computFileSize(attachment.size));
		}
		
		// A local file whose length equals the declared size counts as downloaded; File.length
		// returns 0 for a missing file, so a declared size of 0 also counts.
		if (attachment.size == new File(LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType)).length()
			|| attachment.size == new File(LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType)).length()) {
			attachment.status = DownloadStatus.DOWNLOADED;
		} 
				
		if (attachment.status.equals(DownloadStatus.DOWNLOADED)) {
			fileStatus.setText("已下载");
			fileNumberText.setText("");
		} else if (attachment.status.equals(DownloadStatus.DOWNLOADING)){
			fileStatus.setText("正在下载");
		} else {
			fileStatus.setText("未下载");
			fileNumberText.setText("");
		}
	}
	
	/**
	 * Long-press menu: the first entry mails the downloaded file or shows a not-found toast, the
	 * second opens the file chooser on the attachment folder, and any choice closes the dialog.
	 */
	private void longClickDialog(final Attachment attachment) {
		final Dialog dlg = new Dialog(_activity);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.list_dialog, null, false);
		ListView menus = (ListView) view.findViewById(R.id.list_menu);
		final String[] texts = { "转发", "查看文件", "取消" };
		menus.setAdapter(new ArrayAdapter<String>(_activity, R.layout.custom_contenxt_menu_item, texts));
		menus.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int menuIndex,
					long id) {
				switch (menuIndex) {
				case 0: {
					// 转发
					String file = LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType);
					boolean exists = (new File(file)).exists();
					if (exists) {
						Intent in = SystemUtility.createSendEmailIntent("", "",
								file);
						_context.startActivity(in);
					} else {
						// Duration 1 is Toast.LENGTH_LONG.
						Toast.makeText(_context, "文件未找到", 1).show();
					}
					break;
				}
				case 1: {
					// 查看文件
					String filePath = LeadersFolderUtility.attachmentPath;
					Intent in = new Intent(_context, ChooseFileActivity.class);
					in.putExtra("source", "selectFile");
					in.putExtra("filePath", filePath);
					_context.startActivity(in);
					break;
				}
				}				
				dlg.dismiss();
			}
		});
		dlg.setContentView(view);
		dlg.show();
	}
	
	/**
	 * Sets the row's attachment views by type; isFailed means not yet sent, so local temp files
	 * are used where they exist.
	 */
	private void initAttachmentImage(ImageView attachmentTypeImage, final GifWebView gifView, PlayRecordView recordView, View detail, TextView text, final Attachment attachment, boolean isFailed) {
		attachmentTypeImage.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				longClickDialog(attachment);
				return false;
			}
		});
		
		boolean exists = false;
		// Local file presence picks the type icon variant for audio, video and file attachments.
		exists = (new File(LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType))).exists();
		
		switch (attachment.type) {
		case IMAGE:
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			attachmentTypeImage.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			detail.setVisibility(View.GONE);
			
			// Unsent images read the temp copy; if it is missing, a name that parses as a Guid
			// gives a second temp path, otherwise the first path is kept.
			if(isFailed){
				//未发送成功时从临时文件读取图片
				String path = LeadersFolderUtility.getTempFilePath(attachment.id, attachment.mimeType);
				File file = new File(path);
				if(!file.exists()){
					Guid attachmentId = null;
					try {
						attachmentId = Guid.parse(attachment.name);
					} catch (IllegalArgumentException e) {
						attachmentId = null;
					}
					
					if(attachmentId != null){
						path = LeadersFolderUtility.getTempFilePath(attachmentId, attachment.mimeType);
					}
				}
				
				attachmentTypeImage.setImageBitmap(ImageUtility.getImageWithFilePathAndSize(path, attachmentTypeImage.getWidth(), attachmentTypeImage.getHeight()));
			}
			else{
				// Sent images load a width-by-width preview from the image service.
				imageLoader.DisplayImage(getPreviewImageUrl(attachment.id, width, width), attachmentTypeImage);
			}
			
			break;
		case AUDIO:
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			attachmentTypeImage.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
			break;
		// Records show the play view and only the size text inside the detail block; a record
		// already playing resumes its animation from the player's position, any other is reset to
		// stopped.
		case RECORD:
			recordView.setVisibility(View.VISIBLE);
			attachmentTypeImage.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			detail.setVisibility(View.VISIBLE);
			
			// Each bind of a record queues its download with the pool.
			_downloadPool.addTask(_taskId, attachment);
			if(attachment.id.equals(playId)){
				recordView.goOnPlay(_media.getDuration(),_media.getCurrentPosition());
			}
			else{
				recordView.stopPlay();
			}
			detail.findViewById(R.id.file_name).setVisibility(View.GONE);
			detail.findViewById(R.id.file_status).setVisibility(View.GONE);
			detail.findViewById(R.id.progress_text).setVisibility(View.GONE);
			break;
		case GIF:
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			attachmentTypeImage.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			
			// GIFs play from the temp file until sent, then from the downloaded file queued just
			// below.
			gifView.setGif(isFailed ? LeadersFolderUtility.getTempFilePath(attachment.id, attachment.mimeType)
					: LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType));
			
			_downloadPool.addTask(_taskId, attachment);
			break;
		case VIDEO:
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			attachmentTypeImage.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
			break;
		case FILE:
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			attachmentTypeImage.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
			break;
		default:
			// Unknown types hide every attachment view.
			recordView.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			attachmentTypeImage.setVisibility(View.GONE);
			break;
		}

	}
	
	private String getPreviewImageUrl(Guid attachmentId, int width, int height) {
		// Fills the service id, attachment id, width and height, e.g. width 120 gives "<service
		// id>/<attachment id>_2_120_120.jpg" under the image root URL.
		String patten = "{0}/{1}_2_{2}_{3}.jpg";
		String url = UrlUtility.format(patten, Guids.imageServiceId, attachmentId, String.valueOf(width), String.valueOf(height));
		return UrlUtility.combine(Urls.getImageRootUrl(_activity), url);
	}
	
	private OnClickListener clickRecord = new OnClickListener() {
		
		// Starts the clicked record; clicking the record already playing stops it, and clicking
		// another moves the animation to the new row.
		public void onClick(View v) {
			Attachment att = (Attachment)v.getTag();
			String path =LeadersFolderUtility.getFilePath(att.id, att.mimeType);
			
			// A muted music stream only triggers a warning; playback still proceeds.
			if (getVolumeValue() == 0) {
				Toast.makeText(_context, R.string.volume_too_low,
						Toast.LENGTH_SHORT).show();
			}
			try {
				if (_media.isPlaying()) {
					_media.stop();
				}
				// Reset is required before setting a new data source on a player that has played.
				_media.reset();
				_media.setDataSource(path);
				_media.prepare();
				duration = (float) _media.getDuration();
				_media.start();
				
				// The same record is started then stopped at once, which acts as a toggle off and
				// clears playId.
				if(att.id.equals(playId)){
					((PlayRecordView) v).stopPlay();
					playId = Guid.empty;
					_media.stop();
				}
				else{
					// Remembers the path so speaker and earpiece switching can restart it.
					playId = att.id;
					switchAudioPath = path;
					if(_v != null){
						_v.stopPlay();
						_v = null;
					}
					_v = (PlayRecordView) v;
					_v.startPlay(duration);
				}
			} catch (Exception e) {
				// Any failure while preparing or starting is only logged; tracking state is left
				// as it was.
				Logger.error("TaskLogAdapter", "Play media failed", e);
			}
		}
	};
	
	private OnClickListener clickAttachment = new OnClickListener() {

		// Images open the detail screen; other downloaded files open in an external viewer by MIME
		// type, except GIFs, which already play inline; undownloaded files are queued, and clicks
		// during a download do nothing.
		public void onClick(View v) {
			Attachment attachment = (Attachment)v.getTag();
			if(AttachmentType.IMAGE.equals(attachment.type)) {
				Intent intent = new Intent(_context, ImageDetailActivity.class);
				intent.putExtra("attachmentId", attachment.id);
				_context.startActivity(intent);
			} else {
				if(DownloadStatus.DOWNLOADED.equals(attachment.status)) {
					//downloaded
					String path = LeadersFolderUtility.getFilePath(attachment.id, attachment.mimeType);
					if(!AttachmentType.GIF.equals(attachment.type)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						Uri uri = Uri.fromFile(new File(path));
						intent.setDataAndType(uri, attachment.mimeType);
						try{
							_activity.startActivity(intent);
						}
						catch (Exception e) {
							// No app for this MIME type ends in a short toast instead of a crash.
							Toast.makeText(_activity, R.string.no_app_for_this_file, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if(DownloadStatus.NOTDOWNLOAD.equals(attachment.status)){
					_downloadPool.addTask(_taskId, attachment);			
				}
			}
		}
	};
	
	/**
	 * Caches a row's subviews so binding avoids repeated lookups.
	 */
	class Holder{		
		ImageView avatarView;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		View contentBackgroud;
		ImageView defaultAttachment;
		GifWebView gifAttachment;
		TextView fileName;
		TextView fileSize;
		TextView fileStatus;
		ProgressBar progress;
		TextView progressText;
		ProgressBar statusProgress;
		ImageButton isFailedMark;
		View attachmentDetail;
		PlayRecordView attachmentRecord;
		ImageView listItemTimeLine;
		RelativeLayout attachment;
	}
	
	/**
	 * Resolves the src written by decodeEmoji back to its emoji drawable; only decodeEmoji's tags
	 * reach here because user text was escaped, so every src matches an Emoji.
	 */
	private class ImageGetter implements Html.ImageGetter {
		
		public Drawable getDrawable(String source) {
			int id = Emoji.getEmojiByText(source).resourceId;
			Drawable d = _activity.getResources().getDrawable(id);
			// Emoji are drawn at half their intrinsic size to fit the text line.
			d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
			return d;
		}
	}
	
	/**
	 * Volume of the music stream, which clickRecord checks before playing.
	 */
	private int getVolumeValue(){
		AudioManager mAudioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	
	
	//publishProgressListener
	public void onPublishProgress(final ProgressBar view, final TextView progressText, final int progress, final Guid id) {
		// Updates only if the bar still belongs to this attachment, and posts to the UI thread so
		// the caller may report from any thread; progress is a percent against the max of 100 set
		// in initProgressBar.
		Attachment att = (Attachment)view.getTag();
		if(id.equals(att.id)){
			_activity.runOnUiThread(new Runnable(){
				public void run() {
					view.setVisibility(View.VISIBLE);
					view.setProgress(progress);
					progressText.setText(String.valueOf(progress) + "%");
				}
			});
		}
	}

	public void initProgressBar(final ProgressBar view, final TextView progressText, long fileLength, final Guid id) {
		// Resets the text to 0% and sets the bar's range to 0..100 before progress arrives.
		Attachment att = (Attachment)view.getTag();
		if(id.equals(att.id)){
			_activity.runOnUiThread(new Runnable(){
				public void run() {
					progressText.setText(String.valueOf(0) + "%");
					view.setVisibility(View.VISIBLE);
					view.setMax(100);
				}
			});
		}		
	}

	public void completed(final ProgressBar view, final TextView progressText, final Guid id) {
		// Hides the bar and rebinds all rows so download status text and icons are recomputed from
		// the finished file.
		Attachment attachment = (Attachment)view.getTag();
		if(id.equals(attachment.id)){
			_activity.runOnUiThread(new Runnable(){
				public void run() {
					progressText.setText(R.string.open);
					view.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			});		
		}	
	}
}
