/*
 * Keeps a local SQLite queue of reflection comments (task logs) and sends each one to the server.
 * A send first inserts the comment as a row, then either posts its text at once or, when an
 * attachment id is given, uploads the attachment, builds the attachment JSON from the upload
 * result and posts the comment with it. The outcome reaches the caller only through the
 * OnTaskLogSendCompleted callback. Rows are updated or removed by logId, and all database access
 * goes through one lazily created helper held in a static field.
 */
package com.obrevan.leadersgene.coachee.utils;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.CommentSendStatus;
import com.obrevan.leadergene.common.entity.CommentType;
import com.obrevan.leadergene.common.invokeitems.ReflectionSendReflectionMsg;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnAttachedListener;
import com.obrevan.leadersgene.coachee.callback.OnTaskLogSendCompleted;
import com.obrevan.leadersgene.coachee.invokeitem.UploadTaskLogAttachment;
import com.obrevan.leadersgene.coachee.task.UploadImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SendBox {
	/**
	 * Used both as the table name and as the database file name passed to SQLiteOpenHelper.
	 */
	static final String DATABASE_TABLE = "sendBox";
	/**
	 * Text-only send: the null attachment id makes sendTaskLog take its text branch, so the empty
	 * mime type, empty name and zero duration are never read.
	 */
	public static void sendingTaskLog(Context context, Guid taskId, Comment log, OnTaskLogSendCompleted sendCompletedListener) {
		sendingTaskLog(context, null, "", "", 0, taskId, log, sendCompletedListener);
	}
	
	public static void sendingTaskLog(Context context, final Guid attachmentId, final String mimeType, final String name, final float duration, final Guid taskId, final Comment log, final OnTaskLogSendCompleted sendCompletedListener) {	
		sendTaskLog(context, attachmentId, mimeType, name, duration, taskId, log, sendCompletedListener);
	}
	
	public boolean sendTaskLogCompleted(){
		
		return true;
	}
	
	/**
	 * Matches rows by logId, so every row with that id gets the new status and an unknown id
	 * changes nothing; the status is stored in the same toString() form that addTaskLogInDb
	 * writes.
	 */
	public static void updateTaskLogStatusInDb(Context context, Guid logId, CommentSendStatus status) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(SendBoxColumns.COLUMN_STATUS, status.toString());
		SQLiteDatabase db = SendBoxDatabaseHelper.getInstanceSendBoxDatabaseHelper(context).getWritableDatabase();
		db.update(DATABASE_TABLE, updateValues, SendBoxColumns.COLUMN_LOGID + "=?", new String[]{logId.toString()});
	}
	
	/**
	 * Maps a Comment onto one row: the type becomes 1 for CommentType.SYSTEM and 0 otherwise, and
	 * createdTime is stored as a DateTimeUtility string so getTaskLogsFromDb can parse it back.
	 * Each call inserts a new row, so queuing the same comment twice leaves two rows with one
	 * logId.
	 */
	private static void addTaskLogInDb(Context context, Comment log) {
		ContentValues values = new ContentValues();
		values.put(SendBoxColumns.COLUMN_LOGID, log.id.toString());
		values.put(SendBoxColumns.COLUMN_TASKID, log.reflectionId.toString());
		values.put(SendBoxColumns.COLUMN_CREATORUSERID, log.creatorUserId.toString());
		values.put(SendBoxColumns.COLUMN_LOGDATE, DateTimeUtility.getDateTimeString(log.createdTime));
		values.put(SendBoxColumns.COLUMN_ISFROMSYSTEM, log.type.equals(CommentType.SYSTEM) ? 1 : 0);
		values.put(SendBoxColumns.COLUMN_TEXT, log.text);
		values.put(SendBoxColumns.COLUMN_ATTACHMENTJSONSTRING, log.attachmentsJson);
		values.put(SendBoxColumns.COLUMN_STATUS, log.status.toString());
		SQLiteDatabase db = SendBoxDatabaseHelper.getInstanceSendBoxDatabaseHelper(context).getWritableDatabase();
		db.insert(DATABASE_TABLE, null, values);
		Log.d("-->>", "add in db -->task id : "+log.reflectionId.toString()+" attachment json : "+log.attachmentsJson+" log.status : "+log.status.toString());
	}
	
	public static void deleteTaskLogFromDb(Context context, Guid logId) {
		SQLiteDatabase db = SendBoxDatabaseHelper.getInstanceSendBoxDatabaseHelper(context).getWritableDatabase();
		db.delete(DATABASE_TABLE, SendBoxColumns.COLUMN_LOGID + "=?", new String[]{logId.toString()});
	}
	
	/**
	 * Rebuilds the queued comments for one task in the order the query returns them. The list is
	 * empty when the database is not open or no row matches; any isFromSystem value other than 0
	 * becomes SYSTEM, and parse errors propagate to the caller.
	 */
	public static ArrayList<Comment> getTaskLogsFromDb(Context context, Guid taskId) throws Exception {
		ArrayList<Comment> taskLogs = new ArrayList<Comment>();
		SQLiteDatabase db = SendBoxDatabaseHelper.getInstanceSendBoxDatabaseHelper(context).getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + SendBoxColumns.COLUMN_TASKID + "=?", new String[]{taskId.toString()});
			if(cursor != null && cursor.moveToFirst()){
				do {
					Comment log = new Comment();
					log.id = Guid.parse(cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_LOGID)));
					log.reflectionId = Guid.parse(cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_TASKID)));
					log.creatorUserId = Guid.parse(cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_CREATORUSERID)));
					log.createdTime = DateTimeUtility.covertStringToDate(cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_LOGDATE)));
					log.type = cursor.getInt(cursor.getColumnIndex(SendBoxColumns.COLUMN_ISFROMSYSTEM)) == 0 ? CommentType.USER : CommentType.SYSTEM;
					log.text =  cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_TEXT));
					log.attachmentsJson =  cursor.getString(cursor.getColumnIndex(SendBoxColumns.COLUMN_ATTACHMENTJSONSTRING));
					taskLogs.add(log);
				} while(cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return taskLogs;
	}
	
	private static void sendTaskLog(final Context context, final Guid attachmentId, final String mimeType, final String name, final float duration, final Guid taskId, final Comment taskLog, final OnTaskLogSendCompleted onTaskLogSendCompleted) {
		// The row is written before any upload, so it holds the comment as passed in; the
		// attachment JSON assigned later is only on the object that gets posted.
		addTaskLogInDb(context, taskLog);
		// A null or empty attachment id means a text-only comment, posted with an empty attachment
		// JSON.
		if(Guid.isNullOrEmpty(attachmentId)){
			taskLog.attachmentsJson = "";
			addTextTaskLog(context, taskId, taskLog, onTaskLogSendCompleted);
		} else {
			// The attachment is read whole from the temp file named by its id and mime type; its
			// byte length becomes the Size in the JSON.
			final String filePath = LeadersFolderUtility.getTempFilePath(attachmentId, mimeType);
			final byte[] bytes = StorageUtility.getFileBytes(filePath);
			try {
				final OnAttachedListener listener = new OnAttachedListener() {
					@Override
					public void onAttached(Guid id, boolean isFailed) {
						// When the upload reports no id, the local attachment id is reused for the
						// JSON and for the stored file name.
						if (Guid.isNullOrEmpty(id)) {
							id =  attachmentId;
							}
						taskLog.attachmentsJson = generateAttachmentJsonByAttachment(id, mimeType, name, bytes.length, duration);
						try {
							// Copies the temp file to the permanent path keyed by the final id; a
							// copy failure is only logged and the comment is still posted.
							StorageUtility.copyFile(new File(filePath), new File(LeadersFolderUtility.getFilePath(id, mimeType)));
						} catch (IOException e) {
							Logger.error("SendBox", "Copy file failed", e);
						}
						addTextTaskLog(context, taskId, taskLog, onTaskLogSendCompleted);
					}
				};
				// Only JPEG and PNG go through UploadImage; any other mime type goes through
				// UploadTaskLogAttachment, which also gets the task id and file name.
				if(mimeType.equals("image/jpeg") || mimeType.equals("image/png")){
					// The limit is 10*1024*1024 = 10485760 bytes; an image at or above it is not
					// uploaded and only a toast is shown.
					if (bytes.length< 10*1024*1024) {
						new UploadImage(context, bytes, listener).execute();
					} else {
						Toast.makeText(context, R.string.attachment_size_too_large, Toast.LENGTH_SHORT).show();
					}
				} else {
					new UploadTaskLogAttachment(taskId, mimeType, name, bytes, context, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wraps one attachment in an object holding an Attachments array; for example id, "image/png",
	 * "a.png", 2048, 0 gives one element with Mime "image/png", Name "a.png", Size 2048 and
	 * Duration 0.
	 */
	public static String generateAttachmentJsonByAttachment(Guid id, String mimeType, String imageName, long fileSize, float duration){
		JsonWriter jw = new JsonWriter();
		jw.beginObject();
		jw.name("Attachments");
		jw.beginArray();
		jw.beginObject();
		jw.name("Id").value(id);
		jw.name("Mime").value(mimeType);
		jw.name("Name").value(imageName);
		jw.name("Size").value(fileSize);
		jw.name("Duration").value(duration);
		jw.endObject();
		jw.endArray();
		jw.endObject();
		return jw.close();
	}
	
	public static void addTextTaskLog(final Context context, final Guid taskId, final Comment taskLog,final OnTaskLogSendCompleted onTaskLogSendCompleted){
		ReflectionSendReflectionMsg item = new ReflectionSendReflectionMsg(taskLog);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem inputItem, boolean result) {
				int taskLogId =((ReflectionSendReflectionMsg)inputItem).getOutput();
				// The server returns the new comment id; 0 is reported as a failed send and any
				// other value as success.
				if (taskLogId == 0)
					onTaskLogSendCompleted.onSendCompleted(taskId, taskLog, false);
				else 
					onTaskLogSendCompleted.onSendCompleted(taskId, taskLog, true);
			}
			@Override
			public void handleFailure(HttpInvokeItem inputItem, boolean result) {
				onTaskLogSendCompleted.onSendCompleted(taskId, taskLog, true);
			}
		});
	}
	
	private static class SendBoxColumns {
		public static final String COLUMN_LOGID = "logId";
		public static final String COLUMN_TASKID = "taskId";
		public static final String COLUMN_CREATORUSERID = "creatorUserId";
		public static final String COLUMN_LOGDATE = "createdDate";
		public static final String COLUMN_ISFROMSYSTEM = "isFromSystem";
		public static final String COLUMN_TEXT = "text";
		public static final String COLUMN_ATTACHMENTJSONSTRING = "attachmentJsonString";
		public static final String COLUMN_STATUS = "status";
	}
	
	private static class SendBoxDatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 2;
		
		private static SendBoxDatabaseHelper helper;
			
		/**
		 * Creates the shared helper on the first call; later calls return that instance and ignore
		 * their context.
		 */
		public static SendBoxDatabaseHelper getInstanceSendBoxDatabaseHelper(Context context){
			if(helper == null){
				helper = new SendBoxDatabaseHelper(context);
			}
			return helper;
		}
		
		public SendBoxDatabaseHelper(Context context) {
			super(context, DATABASE_TABLE, null, DATABASE_VERSION);	
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the only key, so logId is not unique in this table.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY, "
					+ SendBoxColumns.COLUMN_TASKID  + " TEXT, "
					+ SendBoxColumns.COLUMN_LOGID  + " TEXT, "
					+ SendBoxColumns.COLUMN_LOGDATE  + " TEXT, "
					+ SendBoxColumns.COLUMN_CREATORUSERID + " TEXT, "
					+ SendBoxColumns.COLUMN_ISFROMSYSTEM + " INT, "
					+ SendBoxColumns.COLUMN_TEXT + " TEXT, "
					+ SendBoxColumns.COLUMN_ATTACHMENTJSONSTRING + " TEXT, "
					+ SendBoxColumns.COLUMN_STATUS + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, discarding comments still
			// queued.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
		@Override
		public synchronized void close() {
			super.close();
		}
	}
}
