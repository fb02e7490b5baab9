/*
 * Builds an attachment description from a JSON string and works out how far its local copy has
 * been downloaded. The constructor keeps the progress widgets, lets deserialize fill id, MIME
 * type, name, size and duration from the first entry of the "Attachments" array, and maps the MIME
 * type to an AttachmentType. It then checks the file that LeadersFolderUtility gives for that id
 * and MIME type. A length equal to size means downloaded, any other length means downloading, and
 * no file means not downloaded.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrevan.leadergene.common.utils.DownloadStatus;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadergene.common.utils.PublishProgressListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment
{
	public Guid id = Guid.empty;
	public String mimeType;
	public AttachmentType type;
	public String name;
	public long size;
	public float duration;
	public DownloadStatus status;
	public ProgressBar progressBar;
	public TextView progressText;
	public PublishProgressListener listener;
	
	public Attachment(String jsonString, ProgressBar progressBar, TextView progressText)
	{
		this.progressBar = progressBar;
		this.progressText = progressText;
		// Parsing has to run before the file check, because the path is built from the parsed id
		// and mimeType.
		deserialize(jsonString);
		
		String filePath = LeadersFolderUtility.getFilePath(id, mimeType);
		File file = new File(filePath);
		if (file.exists())
		{
			// A partial file, for example 40 bytes of an expected 100, does not match and is
			// treated as still downloading.
			if (file.length() == size)
			{
				status = DownloadStatus.DOWNLOADED;
			}
			else
			{
				status = DownloadStatus.DOWNLOADING;
			}
		}
		else
		{
			status = DownloadStatus.NOTDOWNLOAD;
		}
	}
	
	private void deserialize(String jsonString)
	{
		if (TextUtils.isEmpty(jsonString))
		{
			return;
		}
		
		try
		{
			JSONObject json = new JSONObject(jsonString);
			
			// Only the first attachment is read. A missing or empty array falls back to an empty
			// object, so every field below gets its opt default.
			JSONArray jsonArray = json.optJSONArray("Attachments");
			JSONObject attachObj;
			if (jsonArray != null && jsonArray.length() > 0)
			{
				attachObj = jsonArray.optJSONObject(0);
			}
			else
			{
				attachObj = new JSONObject();
			}
			
			id = JsonUtility.optGuid(attachObj, "Id");
			mimeType = attachObj.optString("Mime");
			name = attachObj.optString("Name");
			size = attachObj.optLong("Size");
			duration = (float) attachObj.optDouble("Duration", 0);
			
			// The gif test sits inside the image branch so that image/gif becomes GIF rather than
			// IMAGE. The exact audio/leadergene.amr match is tested before the general audio/
			// prefix so that it maps to RECORD.
			if (mimeType.startsWith("image/"))
			{
				if (mimeType.startsWith("image/gif"))
				{
					type = AttachmentType.GIF;
				}
				else
				{
					type = AttachmentType.IMAGE;
				}
			}
			else if (mimeType.equals("audio/leadergene.amr"))
			{
				type = AttachmentType.RECORD;
			}
			else if (mimeType.startsWith("audio/"))
			{
				type = AttachmentType.AUDIO;
			}
			else if (mimeType.startsWith("video/"))
			{
				type = AttachmentType.VIDEO;
			}
			else
			{
				type = AttachmentType.FILE;
			}
		}
		catch (Exception e)
		{
			// A parse failure is only logged, and the fields already read keep their values.
			Logger.error("Attachment", "Deserialize json string failed", e);
		}
	}
}
